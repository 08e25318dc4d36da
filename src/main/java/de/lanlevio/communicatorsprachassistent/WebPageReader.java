/*
 * Shows web pages in a WebView and reads the current page aloud through a TextToSpeech engine.
 * Reading fetches the page's HTML again on an AsyncTask into the static out, then filterNachAbsatz
 * takes it in 3999-character chunks from anfangdesStrings, keeps only paragraph markup, strips the
 * tags with Html.fromHtml and speaks the text. Handlers polling on the main thread link the steps:
 * one waits for the download flag, and two per chunk watch the engine's speaking state to move to
 * the next chunk or skip an empty one. The fields in, in2, out, javascript and lesedurchgang are
 * shared by all of these steps, and two further polls apply the language and speech rate stored in
 * SharedPreferences.
 */
package de.lanlevio.communicatorsprachassistent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity is its own OnInitListener, so the engine created in initializeVariables calls
 * onInit once it is ready.
 */
public class WebPageReader extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Its current URL is the address that the read button downloads.
     */
    WebView wv;
    int SCREEN_HEIGHT;
    /**
     * This flag is shared by the filters. In the paragraph filters it is true while inside a <p>
     * element and carries that state from one chunk into the next; in filterJavaScript it is true
     * while inside a script element.
     */
    boolean javascript=false;
    /**
     * These strings are static, so every instance shares them. out holds the downloaded HTML, in2
     * holds the raw chunk and later its spoken text, and in collects the kept paragraph markup.
     */
    static String in="";
    static String in2="";
    static String out="";
    String urlPrefix="";
    /**
     * onPostExecute sets this, and the poll in startReading waits on it.
     */
    boolean downloadfinished=false;
    /**
     * This starts true, and no shown code sets it false, so the second wait in startReading passes
     * on its first run.
     */
    boolean filterfinished=true;
    TextToSpeech tts;
    Animation abc_slide_in_top;
    Animation abc_slide_out_top;
    EditText ed;
    RelativeLayout urllayout;
    /**
     * This is the language index last given to the engine, and the 500 ms poll in onCreate
     * compares it with the stored setting.
     */
    int appliedLanguage;
    /**
     * It becomes true once a chunk's speech has been seen running. It gates moving to the next
     * chunk and chooses between the two end messages.
     */
    boolean hatschongesprochen=false;
    AdRequest adRequest;
    /**
     * This is the character offset in out where the next chunk begins. It moves by 3999 per chunk
     * and by 500 per skip.
     */
    public int anfangdesStrings;
    public int clicks;
    /**
     * stopReading sets this. The next filterNachAbsatz call then takes its end branch, which
     * clears the flag again.
     */
    boolean stop=false;
    // Counts the readings and chunks started. A wait loop ends once a newer one has started.
    int lesedurchgang;
    /**
     * This sets up the view and engine, starts the language poll and wires every button; most
     * buttons either load an address or start, stop or move the reading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_reader);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // tts is created in initializeVariables, and the handler below runs only after onCreate
        // returns, so the engine exists when it first reads tts.
        initializeWebView();
        initializeVariables();
        getSupportActionBar().hide();
        final Handler h= new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without this check the loop would keep rescheduling itself after the activity is
                // gone.
                if (isDestroyed()) return;
                // A changed language setting is applied only while the engine is silent, so a
                // chunk in progress is not switched part way.
                if(!tts.isSpeaking() && appliedLanguage!=getSharedPreferences("Language", MODE_PRIVATE).getInt("Language", 0)){
                    chooseLanguage();
                }
                h.postDelayed(this,500);
            }
        },0);
        ImageView read = findViewById(R.id.read);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read button stops any speech, rewinds to position 0 and downloads the page
                // anew.
                tts.stop();
                anfangdesStrings=0;
                startReading();
            }
        });
        Button wiki = findViewById(R.id.wiki);
        wiki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.loadUrl("http://www.wikipedia.com");
            }
        });
        Button google = findViewById(R.id.Google);
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.loadUrl("http://www.google.com");
            }
        });
        Button Url = findViewById(R.id.url);
        Url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urllayout.setVisibility(View.VISIBLE);
                urllayout.startAnimation(abc_slide_in_top);
            }
        });
        Button go = findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local ed hides the field of the same name and reads the text box at the
                // moment of the click.
                EditText ed = findViewById(R.id.lol);
                String xy = ed.getText().toString();
                // The address is loaded as typed, with the http:// scheme before it.
                wv.loadUrl("http://" + xy);
                // The slide-out takes 300 ms, as set in initializeVariables, so the bar is set to
                // GONE only after that delay; setting it at once would cut the animation off.
                urllayout.startAnimation(abc_slide_out_top);
                Handler h= new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        urllayout.setVisibility(View.GONE);
                    }
                },300);
            }
        });
        ImageView stopread = findViewById(R.id.stopreading);
        stopread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopReading();
            }
        });

        ImageView Return =findViewById(R.id.returnback);
        Return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.stop();
                finish();
            }
        });
        ImageView skipback=findViewById(R.id.skipback);
        skipback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at the start, so a position of 300 becomes 0, and starts reading there
                // at once.
                if(anfangdesStrings-500<0){
                    anfangdesStrings=0;
                }else {
                    anfangdesStrings = anfangdesStrings - 500;
                }
                // Skipping reuses the text already in out and does no new download.
                filterNachAbsatz();
            }
        });
        ImageView skipforward=findViewById(R.id.skipforward);
        skipforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound here. With out 1200 characters long and the position at
                // 800, a skip gives 1300, and filterNachAbsatz shows the end message and resets to
                // 0.
                anfangdesStrings=anfangdesStrings + 500;
                filterNachAbsatz();
            }
        });
    }

    /**
     * This only silences the engine and raises the flag; the chunk's wait loop then sees the
     * silence and calls filterNachAbsatz, which ends the reading.
     */
    private void stopReading() {
        tts.stop();
        stop=true;
    }

    /**
     * The index is stored before the locale is set, so the poll in onCreate sees it as applied.
     * Index 0 and any value outside 1 to 9 use the device's default locale.
     */
    private void chooseLanguage() {
        appliedLanguage =getSharedPreferences("Language", MODE_PRIVATE).getInt("Language", 0);
        switch (getSharedPreferences("Language", MODE_PRIVATE).getInt("Language", 0)){
            case 0:
                tts.setLanguage(Locale.getDefault());
                break;
            case 1:
                tts.setLanguage(Locale.GERMAN);
                break;
            case 2:
                tts.setLanguage(Locale.ENGLISH);
                break;
            case 3:
                tts.setLanguage(Locale.FRENCH);
                break;
            case 4:
                tts.setLanguage(Locale.CANADA_FRENCH);
                break;
            case 5:
                tts.setLanguage(Locale.CHINESE);
                break;
            case 6:
                tts.setLanguage(Locale.ITALIAN);
                break;
            case 7:
                tts.setLanguage(Locale.JAPANESE);
                break;
            case 8:
                tts.setLanguage(Locale.KOREAN);
                break;
            case 9:
                tts.setLanguage(Locale.TRADITIONAL_CHINESE);
                break;
            default:
                tts.setLanguage(Locale.getDefault());
                break;
        }
    }



    /**
     * Links open inside the WebView because a WebViewClient is set. Page data is cached in the app
     * cache folder, and when no network is connected at creation the view reads only from that
     * cache.
     */
    private void initializeWebView() {
        wv=findViewById(R.id.webView);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if ( !isNetworkAvailable())
        {
            wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        wv.loadUrl("http://www.google.com");
    }
    //DownloadWebpage and Listen to it
    private void startReading() {
        // Starts the download, then polls every 10 ms on the main thread. It waits first for
        // downloadfinished, then for filterfinished, before reading from position 0. A reading
        // before this one ends here, and its flags start clean, so its page is not read again.
        final int durchgang = ++lesedurchgang;
        // downloadfinished must be false so the poll below waits for this download and not an
        // earlier one. With javascript false the filter starts outside any paragraph, and clearing
        // stop keeps an earlier stop from ending this reading.
        downloadfinished=false;
        hatschongesprochen=false;
        javascript=false;
        stop=false;
        if(isNetworkAvailable()) {
            // The current URL is fetched again over HTTP, separately from what the WebView
            // rendered.
            readWebpage(wv.getUrl());
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (durchgang != lesedurchgang) return;
                    if (downloadfinished) {
                        final Handler h2= new Handler();
                        h2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (filterfinished) {
                                    // Each new download is read from its first character.
                                    anfangdesStrings=0;
                                    filterNachAbsatz();
                                    Toast.makeText(WebPageReader.this, "Search for readable Text", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(WebPageReader.this, "Filter HTML", Toast.LENGTH_SHORT).show();
                                    h2.postDelayed(this, 10);
                                }
                            }
                        },0);
                    } else {
                        Toast.makeText(WebPageReader.this, "       DOWNLOADING \n this may take a moment", Toast.LENGTH_LONG).show();
                        h.postDelayed(this, 10);
                    }
                }
            }, 0);
        }else{
            Toast.makeText(this,"Check your Internet connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the engine, starts the speech-rate poll and loads the two 300 ms slide animations
     * for the URL bar.
     */
    private void initializeVariables() {
        tts= new TextToSpeech(this,this);
        SCREEN_HEIGHT = this.getResources().getDisplayMetrics().heightPixels;
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                // The rate is read from the "Speed" preference, with 1.0 as the default, once a
                // second, so a changed setting applies within about a second.
                float speed= getSharedPreferences("Speed", MODE_PRIVATE).getFloat("Speed", 1);
                tts.setSpeechRate(speed);
                h.postDelayed(this,1000);
            }
        },1000);
        abc_slide_in_top= AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top);
        abc_slide_in_top.setDuration(300);
        abc_slide_out_top= AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top);
        abc_slide_out_top.setDuration(300);
        urllayout=findViewById(R.id.urllayout);
        // The URL bar stays hidden until the URL button slides it in.
        urllayout.setVisibility(View.GONE);
    }

    /**
     * Runs the script filter over the whole downloaded page, appending to in.
     */
    private void filterStringout() {
        filterJavaScript(out);
    }

    /**
     * Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    public void onInit(int i) {
        chooseLanguage();
    }


    //Download the web page as a string
    public void readWebpage(String website) {
        // Each call runs a new task; its result reaches out on the main thread through
        // onPostExecute.
        DownloadWebPageTask task = new DownloadWebPageTask();
        task.execute(website);
    }
    /**
     * Fetches each URL and joins all lines, keeping a line break between them. If an exception
     * occurs, it returns whatever was read before it, which may be an empty string.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            String response = "";
            for (String url : urls) {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                try {
                    HttpResponse execute = client.execute(httpGet);
                    InputStream content = execute.getEntity().getContent();

                    BufferedReader buffer = new BufferedReader(
                            new InputStreamReader(content));
                    String s = "";
                    while ((s = buffer.readLine()) != null) {
                        // readLine drops line endings, so "\n" is added back after each line.
                        response += s + "\n";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, the same thread as the polls that read out
            // and downloadfinished.
            out=result;
            downloadfinished=true;
        }
    }

    //FILTER STRING FROM HTML CODE AND READ it CHUNK BY CHUNK

    public void tts(){
        if(out.length()>anfangdesStrings) {
            // i runs from the start to the start plus 3998, so a chunk at 0 covers characters 0 to
            // 3998; the length test stops it at the end of out.
            for(int i=anfangdesStrings;i<(anfangdesStrings+3999);i++) {
            if (out.length() > i) {
                in2 = in2 + out.charAt(i);
            }
        }
        tts.speak(in2, TextToSpeech.QUEUE_FLUSH, null);
            final Handler h2 = new Handler();
            h2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!tts.isSpeaking()){
                    in2 =" ";
                    in =" ";
                    anfangdesStrings=anfangdesStrings+3999;
                        tts();
                    }else{
                        h2.postDelayed(this,100);
                    }
                }
            },2000);
    }else{
            if(hatschongesprochen){
                Toast.makeText(this,"Reading finished.",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "Nothing to read.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Copies every character outside an exact lowercase <script> and </script> pair into in. With
     * "a<script>x</script>b", in gains "ab": the opening tag sets the flag, the closing tag clears
     * it, and i += 8 with the loop's i++ moves past the closing '>'.
     */
    public void filterJavaScript(String x){

        for(int i=0;i<x.length();i++){
            if  (x.charAt(i) == '<' && x.charAt(i + 1) == 's' && x.charAt(i + 2) == 'c' && x.charAt(i + 3) == 'r' && x.charAt(i + 4) == 'i' && x.charAt(i + 5) == 'p' && x.charAt(i + 6) == 't' && x.charAt(i + 7) == '>'||javascript) {
                if (x.charAt(i) == '<' && x.charAt(i + 1) == '/' && x.charAt(i + 2) == 's' && x.charAt(i + 3) == 'c' && x.charAt(i + 4) == 'r' && x.charAt(i + 5) == 'i' && x.charAt(i + 6) == 'p' && x.charAt(i + 7) == 't' && x.charAt(i + 8) == '>') {
                    javascript = false;
                    i += 8;
                } else {
                    javascript = true;
                }
            } else {
                in = in + x.charAt(i);
            }

        }
        filterfinished=true;
    }

    /**
     * Reads one chunk of out. It cuts 3999 characters at the position, keeps the paragraph markup,
     * speaks the plain text, and starts two polls that either move to the next chunk or skip an
     * empty one.
     */
    public void filterNachAbsatz(){

        if(out.length()>anfangdesStrings&&!stop) {
            // Each chunk starts from empty text, whether the read button, a skip or the handler
            // below moves to it, so nothing read before is spoken again.
            in = "";
            in2 = "";
            // The wait loops of an earlier chunk end here, so a skip or a chunk skipped below
            // moves the position only once.
            final int durchgang = ++lesedurchgang;
            for (int i = anfangdesStrings; i < (anfangdesStrings + 3999); i++) {
                if (out.length() > i) {
                    in2 = in2 + out.charAt(i);
                }
            }

            // If the last chunk ended inside a paragraph, the variant that opens with "<p>" is
            // used, so that the carried-over text is still inside a tag.
            if(javascript){
                filterabsatzwirklichJavaScriptCase(in2);
            }else {
                filterabsatzwirklich(in2);
            }
            // Html.fromHtml removes the tags and decodes entities. in2 now holds the spoken text,
            // which the empty-chunk test below also checks.
            in2= Html.fromHtml(in).toString();
            // QUEUE_FLUSH drops anything still queued, so only this chunk is spoken.
            tts.speak(in2, TextToSpeech.QUEUE_FLUSH, null);
            final Handler h2 = new Handler();
            h2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (durchgang != lesedurchgang) return;
                    // speak returns before speech starts, so silence alone is not enough. The
                    // chunk advances only after hatschongesprochen shows that speech began and
                    // then ended.
                    if (!tts.isSpeaking()&&hatschongesprochen) {
                        in2 = "";
                        in = "";
                        anfangdesStrings = anfangdesStrings + 3999;
                        filterNachAbsatz();
                    } else {
                        h2.postDelayed(this, 10);
                    }
                }
            }, 0);
            // This poll stops rescheduling once it sees speech, after it has set
            // hatschongesprochen. While the engine is silent it checks every 100 ms and skips the
            // chunk if nothing readable remains.
            final Handler h = new Handler();
            h.postDelayed(new Runnable(){
                @Override
                public void run(){
                    if (durchgang != lesedurchgang) return;
                    if(tts.isSpeaking()){
                        hatschongesprochen=true;
                    } else {
                        // A chunk with no paragraph text is skipped by 3999 characters, for
                        // example from 3999 to 7998.
                        if(StringNichtLesbar(in2)){
                            anfangdesStrings=anfangdesStrings+3999;
                            filterNachAbsatz();
                        }
                        h.postDelayed(this,100);
                    }
                }
            },0);
        } else {
            // Runs at the end of the text or after a stop. It resets every flag and the position,
            // and ends the last chunk's wait loops, so the next startReading begins from a clean
            // state.
            if(hatschongesprochen){
                Toast.makeText(this,"Reading finished.", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "Nothing to read.", Toast.LENGTH_SHORT).show();
            }
            hatschongesprochen=false;
            downloadfinished=false;
            javascript=false;
            filterfinished=true;
            anfangdesStrings=0;
            stop = false;
            lesedurchgang++;
        }
    }
    /**
     * Same as filterabsatzwirklich, but it first writes "<p>" so a paragraph that ran over from the
     * previous chunk is still wrapped in a tag.
     */
    private void filterabsatzwirklichJavaScriptCase(String x) {
        in=in + "<p>";
        for(int i=0; i<x.length();i++){
                    // && binds tighter than ||, so a character is kept if it is a '<' followed by
                    // 'p', or if the flag shows a paragraph is open.
                    if( x.charAt(i)=='<'&& i + 1 < x.length() && x.charAt(i + 1) == 'p' ||javascript){
                        // On "</p>" the full closing tag is written at once and the flag is
                        // cleared. The '/', 'p' and '>' that follow are then dropped, since the
                        // flag is off.
                        if(x.charAt(i)=='<' && i + 3 < x.length() && x.charAt(i+1)=='/' && x.charAt(i + 2) == 'p' && x.charAt(i+3) == '>'){
                            javascript=false;
                            in=in + x.charAt(i)+ "/p>";
                        } else {
                            in=in+x.charAt(i);
                            javascript=true;
                        }
                    }
        }
        filterfinished=true;

    }
    /**
     * Only an exactly empty string counts as unreadable. A single space, as left by tts(), is
     * treated as readable.
     */
    private boolean StringNichtLesbar(String in2) {
        String bsp = "";
        if(in2.compareTo(bsp) == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Keeps only text from a '<' followed by 'p' up to the matching "</p>", tags included. For
     * "a<p>Hi</p>b", in gains "<p>Hi</p>", and 'a' and 'b' are dropped because the flag is off at
     * those characters.
     */
    public void  filterabsatzwirklich(String x){
        for(int i=0; i<x.length();i++){
            if( x.charAt(i)=='<'&& i + 1 < x.length() && x.charAt(i + 1) == 'p' ||javascript){
                if(x.charAt(i)=='<' && i + 3 < x.length() && x.charAt(i+1)=='/' && x.charAt(i + 2) == 'p' && x.charAt(i+3) == '>'){
                    javascript=false;
                    in=in + x.charAt(i)+ "/p>";
                } else {
                    in=in+x.charAt(i);
                    javascript=true;
                }
            }
        }
        filterfinished=true;
    }

    void goBacktoHomeScreenIfNotGoogleInWV() {
        String xy = wv.getUrl();
        for (int i = 0; i<=17; i++) {
            urlPrefix = urlPrefix + xy.charAt(i);
        }
        // On a page whose URL starts with that prefix, the main activity opens; on any other page,
        // the Google home page loads.
        if (!urlPrefix.equals("https://www.google")) {
            wv.loadUrl("http://www.google.com");
            // urlPrefix is reset on both paths so the next call builds the prefix from empty.
            urlPrefix = "";
        } else {
            startActivity(new Intent(this, MainActivity.class));
            urlPrefix = "";
        }
    }

    void ifTTSSpeaksStop() {
        // Stops only if the engine is speaking, so the stop flag is not raised while nothing is
        // being read.
        if (tts.isSpeaking()) {
            stopReading();
        }
    }
    @Override
    public void onBackPressed() {
        tts.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ends the reading loops and releases the engine. The other polls end at their next run.
        lesedurchgang++;
        tts.shutdown();
        super.onDestroy();
    }
}
