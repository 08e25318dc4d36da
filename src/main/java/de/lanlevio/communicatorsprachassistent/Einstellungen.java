/*
 * Provides a settings screen that stores a speech language index and a speech rate in private
 * shared preferences named "Language" and "Speed". Each file holds one key of the same name, which
 * MainActivity polls and applies to its text-to-speech engine. The language spinner and the speed
 * seek bar both start from the stored values and write back on change. Three buttons open a store
 * page, a form page and a mail chooser. Each of them first checks for network access and shows a
 * toast when there is none.
 */
package de.lanlevio.communicatorsprachassistent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

public class Einstellungen extends Activity{
    /**
     * Only dropdown is assigned in the shown code; it holds the language spinner.
     */
    Spinner dropdown, dropdown2;
    public boolean notification;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Sets the content view first, then makes the window fullscreen.
        setContentView(R.layout.einstellungen);getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dropdown = findViewById(R.id.spinner);
        // The position of each entry is the stored language index, so this order must match the
        // switch in MainActivity.chooseLanguage, where 1 maps to German and 9 to traditional
        // Chinese. Reordering or inserting here changes which locale the engine gets.
        String[] items = new String[]{"Default", "German", "English", "French", "Canada-French", "中国", "Italian",
        "日本", "韩语", "繁体中文"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        // Restores the stored index, or 0 ("Default") when nothing is saved yet, before the
        // listener is attached.
        dropdown.setSelection(getSharedPreferences("Language", MODE_PRIVATE).getInt("Language", 0));
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Writes only when the chosen position differs from the stored one. Selecting the
                // index that is already saved, such as the restored selection, stores nothing and
                // shows no toast.
                if(dropdown.getSelectedItemPosition() != getSharedPreferences("Language", MODE_PRIVATE).getInt("Language", 0)){
                    // Each case stores its own position and announces a reload; apply() writes
                    // asynchronously. MainActivity's 500 ms poll then sees the new index and
                    // switches the locale once nothing is being spoken. Positions 0 to 9 match the
                    // ten items.
                    switch(dropdown.getSelectedItemPosition()){
                        case 0 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 0).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show();
                            break;
                        case 1 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 1).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show(); break;
                        case 2 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 2).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show(); break;
                        case 3 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 3).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show();break;
                        case 4 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 4).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show();break;
                        case 5 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 5).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show();break;
                        case 6 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 6).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show(); break;
                        case 7 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 7).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show();break;
                        case 8 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 8).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show();break;
                        case 9 : getSharedPreferences("Language", MODE_PRIVATE).edit().
                                putInt("Language", 9).apply();
                            Toast.makeText(Einstellungen.this, "Loading Text to Speech Engine." +
                                    " This may take a moment!", Toast.LENGTH_LONG).show();break;
                    }
                }


            }



            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button rate = findViewById(R.id.button2);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is opened only when a network is connected or connecting; otherwise a
                // toast is shown instead.
                if(isOnline()){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play." +
                            "google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(intent);
                }
                else{
                    showToastNetworkNotAvailable();
                }


            }
        });
        Button Newsletter = findViewById(R.id.button3);
        Newsletter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOnline()){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google." +
                            "com/forms/d/e/FORM_ID/viewform"));
                    startActivity(intent);
                }
                else{
                    showToastNetworkNotAvailable();
                }

            }
        });
        Button contactDeveloper = findViewById(R.id.button4);
        contactDeveloper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOnline()){
                    // The message/rfc822 type asks the chooser for mail apps. Recipient, subject
                    // and opening text are prefilled through the standard extras.
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setType("message/rfc822");
                    it.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                    it.putExtra(Intent.EXTRA_SUBJECT, "ALOUD READER");
                   it.putExtra(Intent.EXTRA_TEXT, "Dear Developer,");
                // If no activity can take the chooser intent, the ActivityNotFoundException is
                // caught and the user is told to install a mail app.
                try{
                    startActivity(Intent.createChooser(it, "Send mail..."));
                }catch(ActivityNotFoundException e){
                    Toast.makeText(Einstellungen.this, "There are no email clients installed. Install an E-Mail application!",
                            Toast.LENGTH_SHORT).show();
                }
                }
                else {
                    showToastNetworkNotAvailable();
                }
    }
        });
        final SeekBar sk=findViewById(R.id.seekBar);
        // A stored speed of exactly 1, which is also the default when none is saved, puts the
        // slider at 5.
        if(1 == getSharedPreferences("Speed", MODE_PRIVATE).getFloat("Speed", 1)){
            sk.setProgress(5);
        }
        else{

            float x;
            x = getSharedPreferences("Speed", MODE_PRIVATE).getFloat("Speed", 1);

            int y;

            // inverse of the progress-to-speed mapping below
            y= (int)(x/2 * 10);
            sk.setProgress(y);
        }
        sk.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        float x = i;
                        if (x != 0) {
                            // Speed is progress / 5. Example: progress 7 gives 7 / 10 * 2 = 1.4,
                            // and progress 5 gives 1.0.
                            x = x / 10 * 2;
                        } else {
                            // progress 0 is treated like progress 1
                            x = 1;
                            x = x / 10 * 2;
                        }

                        // commit() writes synchronously on every slider move. MainActivity reads
                        // this value every 100 ms and passes it to setSpeechRate.
                        getSharedPreferences("Speed", MODE_PRIVATE).edit().
                                putFloat("Speed", x).commit();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

    }
    /**
     * Returns false when there is no active network, and true while one is connected or still
     * connecting.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Shows a short "Network not available" toast on the application context; it is shared by all
     * three online buttons.
     */
    private void showToastNetworkNotAvailable()
    {
        Context context = getApplicationContext();
        CharSequence text = "Network not available";
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    /**
     * Finishing the activity returns to whatever screen started it, typically MainActivity.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

}
