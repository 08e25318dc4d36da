/*
 * Runs the main screen, which speaks typed text and four saved phrases through one TextToSpeech
 * engine. Phrases go into one of four slots, each kept in its own shared preferences file. The
 * activity is the engine's init listener. Once the engine is ready, onInit applies the language
 * index stored by Einstellungen. After that, two Handler loops keep re-reading the "Language" and
 * "Speed" preferences, so changes made on the settings screen take effect here. Image buttons form
 * a custom action bar that opens the other screens.
 */
package de.lanlevio.communicatorsprachassistent;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener{
    /**
     * Assigned in save(), which must run before the click listeners that use them are attached.
     */
    TextView txt1, txt2, txt3, txt4;
    Spinner dropdown;
    boolean hi;
    RelativeLayout layout;
    TextToSpeech tts;
    /**
     * Index of the locale last passed to the engine. The language poll compares it to the stored
     * index to decide whether to switch.
     */
    int appliedLanguage;
    public int clicks;
    EditText ed;
    LinearLayout container;
    AdRequest adRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main22);
	// The default action bar is hidden; initializeOwnActionBar wires image views that stand in for
	// it.
	getSupportActionBar().hide();
	// This activity is the init listener: onInit applies the stored language once the engine
	// is bound.
	tts = new TextToSpeech(this, this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBanner();
        layout = findViewById(R.id.layout);

     initializeOwnActionBar();

      ImageView read = findViewById(R.id.read);
      read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText ed = findViewById(R.id.editText3);
                // Empty input is not spoken; a prompt toast is shown instead.
                if (!(ed.getText().toString().equals(""))) {
                    // QUEUE_FLUSH drops anything already queued or being spoken, so each tap
                    // restarts speech with the new text.
                    tts.speak(ed.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    Toast.makeText(MainActivity.this, "Write sth...", Toast.LENGTH_SHORT).show();
                }
                clicks++;

            }
        });
    // Assigns txt1 to txt4, ed and the slot spinner. It has to come before the txt listeners
    // below, or those calls would hit null fields.
    save();
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tts.speak(txt1.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tts.speak(txt2.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tts.speak(txt3.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tts.speak(txt4.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        // Polls the language preference every 500 ms, starting at once. It switches only while
        // nothing is spoken, so a change never interrupts an utterance. appliedLanguage holds the
        // last applied index. It starts at 0, so a stored 0 never calls chooseLanguage.
        final Handler languageHandler = new Handler();
	languageHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (isDestroyed()) return;
		if(!(tts.isSpeaking())) {
                    if (appliedLanguage != getSharedPreferences("Language", MODE_PRIVATE).
                            getInt("Language", 0)){
		        chooseLanguage();
		    }
		}
	languageHandler.postDelayed(this, 500);
	    }
		}, 0);

        // Pushes the stored speed (default 1.0) to the engine every 100 ms after a 1 s delay, so
        // slider changes reach the next utterance. Both polls end once the screen is destroyed.
        final Handler speedHandler = new Handler();
        speedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                float speed = getSharedPreferences("Speed", MODE_PRIVATE).getFloat("Speed", 1);
                tts.setSpeechRate(speed);
                speedHandler.postDelayed(this, 100);
            }
        },1000);
    }

    /**
     * Creates a banner AdView in code, adds it to the advertisement container and starts one ad
     * request.
     */
    private void setBanner() {
        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = findViewById(R.id.advertisment);
        layout.addView(adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    private void chooseLanguage(){
        // Records the index before switching locale, so the poll treats it as applied whatever
        // setLanguage returns.
        appliedLanguage =   getSharedPreferences("Language", MODE_PRIVATE).
                getInt("Language", 0);
	// Indices follow the item order of the Einstellungen spinner. Any value outside 0 to 9 falls
	// back to the device default locale, the same as 0.
	switch(getSharedPreferences("Language", MODE_PRIVATE).
                getInt("Language", 0)){
		    case 0: tts.setLanguage(Locale.getDefault()); break;
		    case 1: tts.setLanguage(Locale.GERMAN); break;
		    case 2: tts.setLanguage(Locale.ENGLISH); break;
		    case 3: tts.setLanguage(Locale.FRENCH); break;
                    case 4: tts.setLanguage(Locale.CANADA_FRENCH);break;
                    case 5: tts.setLanguage(Locale.CHINESE);  break;
                    case 6: tts.setLanguage(Locale.ITALIAN); break;
                    case 7: tts.setLanguage(Locale.JAPANESE); break;
                    case 8: tts.setLanguage(Locale.KOREAN); break;
                    case 9: tts.setLanguage(Locale.TRADITIONAL_CHINESE); break;

            default: tts.setLanguage(Locale.getDefault());

	}
    }
    /**
     * Shows each slot's saved phrase, or a built-in example phrase when the slot is empty. It then
     * fills the slot spinner with "1" to "4" and wires the save button.
     */
    private void save(){

	txt1 = findViewById(R.id.textView4);
	txt1.setText(getSharedPreferences("SAVE1", MODE_PRIVATE).
                getString("SAVE1", "This is an example!"));
	txt2 = findViewById(R.id.textView6);
	txt2.setText(getSharedPreferences("SAVE2", MODE_PRIVATE).
                getString("SAVE2", "Dies ist ein Beispiel!"));
	txt3 = findViewById(R.id.textView7);
	txt3.setText(getSharedPreferences("SAVE3", MODE_PRIVATE).
                getString("SAVE3", "Este es un ejemplo!"));
	txt4 = findViewById(R.id.textView8);
	txt4.setText(getSharedPreferences("SAVE4", MODE_PRIVATE).
                getString("SAVE4", "这是一个例子"));

	ed = findViewById(R.id.editText3);

	dropdown = findViewById(R.id.savespinner);
	String[] items = new String[]{"1", "2", "3", "4"};
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
	dropdown.setAdapter(adapter);

	ImageView SaveButton = findViewById(R.id.save);
	SaveButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    // Empty input is never saved; the user gets a prompt toast instead.
		    if(!(ed.getText().toString().equals(""))){
			// Spinner position 0 to 3 selects slot file SAVE1 to SAVE4, each holding a key of the
			// same name. commit() writes synchronously, then the matching label shows the new text
			// so a tap on it speaks it.
			switch(dropdown.getSelectedItemPosition()){
			    case 0:
				ed = findViewById(R.id.editText3);
				getSharedPreferences("SAVE1", MODE_PRIVATE).edit().
                                        putString("SAVE1", ed.getText().toString()).commit();
				txt1.setText(ed.getText().toString());
				break;
			    case 1:
				ed = findViewById(R.id.editText3);
                                getSharedPreferences("SAVE2", MODE_PRIVATE).edit().
                                        putString("SAVE2", ed.getText().toString()).commit();
				txt2.setText(ed.getText().toString());
				break;
			    case 2:
				ed = findViewById(R.id.editText3);

				getSharedPreferences("SAVE3", MODE_PRIVATE).edit().
                                        putString("SAVE3", ed.getText().toString()).commit();
				txt3.setText(ed.getText().toString());
				break;
			    case 3:
				ed = findViewById(R.id.editText3);

				getSharedPreferences("SAVE4", MODE_PRIVATE).edit().
                                        putString("SAVE4", ed.getText().toString()).commit();
				txt4.setText(ed.getText().toString());
				break;
                            // The adapter holds four items, so only a position outside 0 to 3
                            // reaches this error toast.
                            default: Toast.makeText(MainActivity.this,
                                    "Sth. went wrong. Contact Developer!",
                                    Toast.LENGTH_SHORT).show(); break;
			}
		    }
		    else{
			Toast.makeText(MainActivity.this, "Write sth...", Toast.LENGTH_SHORT).show();
		    }
		}
	    });

    }
    private void initializeOwnActionBar(){
        ImageView webPageReader = findViewById(R.id.webpagereader);
        webPageReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebPageReader.class));
            }
        });

        ImageView einstellungen = findViewById(R.id.einstellungen);
        einstellungen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Einstellungen.class));
            }
        });

        ImageView Main = findViewById(R.id.main);
        Main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks a fixed phrase in English, then chooseLanguage sets the stored locale
                // again and refreshes appliedLanguage.
                tts.setLanguage(Locale.ENGLISH);
                tts.speak("powered by Example Studio", TextToSpeech
                        .QUEUE_FLUSH, null);
                chooseLanguage();

            }
        });
        ImageView Overlay = findViewById(R.id.overlay);
        Overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only shows a toast; no screen is opened.
               Toast.makeText(MainActivity.this, "Message Reader - Available soon!", Toast
                       .LENGTH_SHORT).show();

            }
        });
        ImageView textDateien = findViewById(R.id.txtDateien);
        textDateien.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startActivity(new Intent(MainActivity.this, DokumentReader.class));

            }
        });

    }
    @Override
    public void onInit(int i) {
        // Applies the stored language as soon as the engine calls back, whatever status value i
        // carries.
        chooseLanguage();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine. The two polls check isDestroyed and stop re-posting after this.
        tts.shutdown();
        super.onDestroy();
    }
}
