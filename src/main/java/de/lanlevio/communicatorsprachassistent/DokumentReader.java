/*
 * Lets the user pick a plain-text document as soon as the screen is created, then shows its text
 * and speaks it aloud. The engine is created before the picker is launched, so it already exists
 * when the result arrives and `onActivityResult` calls `read()`. The read button also calls
 * `read()`, so both paths speak whatever the text view currently shows. Language and rate come
 * from the "Language" and "Speed" preferences on every call, because `onInit` applies nothing.
 * Back stops speech before finishing, and `onDestroy` releases the engine.
 */
package de.lanlevio.communicatorsprachassistent;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Document reader. It asks for a text file, shows its text and reads it aloud with the language
 * and speed that Einstellungen stores.
 */
public class DokumentReader extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Request code for the file picker; `onActivityResult` ignores any result that carries another
     * code.
     */
    static final int PICK_DOCUMENT = 1;
    TextToSpeech tts;
    TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dokument_reader);
        // The second argument registers this activity as the init listener.
        tts = new TextToSpeech(this, this);
        text = findViewById(R.id.text);
        ImageView read = findViewById(R.id.read);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read();
            }
        });
        ImageView stopread = findViewById(R.id.stopreading);
        stopread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.stop();
            }
        });
        // A new pick request is sent on every creation. The picked file arrives in
        // `onActivityResult` under `PICK_DOCUMENT`.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/plain");
        startActivityForResult(intent, PICK_DOCUMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_DOCUMENT) {
            return;
        }
        // Cancelling, a null intent or a null URI only shows a toast and leaves the text view as
        // it was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            Toast.makeText(this, "No document chosen.", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder document = new StringBuilder();
        // Try-with-resources closes the stream even when reading fails. Any exception, such as a
        // URI that points to a missing file, ends in the toast and nothing is shown.
        try (InputStream content = getContentResolver().openInputStream(data.getData())) {
            BufferedReader buffer = new BufferedReader(new InputStreamReader(content, "UTF-8"));
            String s;
            // `readLine` strips each line ending, and the loop appends '\n' instead. So "a\r\nb"
            // becomes "a\nb\n".
            while ((s = buffer.readLine()) != null) {
                document.append(s).append('\n');
            }
        } catch (Exception e) {
            Toast.makeText(this, "The document can't be read.", Toast.LENGTH_SHORT).show();
            return;
        }
        // `trim` drops the trailing '\n' added by the loop, for example "a\nb\n" becomes "a\nb". A
        // file holding only "\n" becomes "", so `read()` answers with "Nothing to read.".
        text.setText(document.toString().trim());
        read();
    }

    /**
     * Speaks the shown text. The stored language index maps to the same locales as in the other
     * screens; an unknown one falls back to the device locale.
     */
    private void read() {
        // Reads from the view rather than the loaded document, so pressing read again speaks the
        // current contents.
        String shown = text.getText().toString();
        if (shown.isEmpty()) {
            Toast.makeText(this, "Nothing to read.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The index order matters: 0 is the device locale, 2 gives `Locale.ENGLISH` and 3 gives
        // `Locale.FRENCH`.
        Locale[] locales = {Locale.getDefault(), Locale.GERMAN, Locale.ENGLISH, Locale.FRENCH,
                Locale.CANADA_FRENCH, Locale.CHINESE, Locale.ITALIAN, Locale.JAPANESE,
                Locale.KOREAN, Locale.TRADITIONAL_CHINESE};
        // With nothing stored, the default 0 selects the device locale.
        int language = getSharedPreferences("Language", MODE_PRIVATE).getInt("Language", 0);
        // The bounds check sends an out-of-range value, such as -1 or 10, to the device locale
        // instead of throwing `ArrayIndexOutOfBoundsException`.
        tts.setLanguage(language >= 0 && language < locales.length ? locales[language]
                : Locale.getDefault());
        // A default of 1 is the normal rate; a stored 1.6 speaks 1.6 times as fast.
        tts.setSpeechRate(getSharedPreferences("Speed", MODE_PRIVATE).getFloat("Speed", 1));
        // `QUEUE_FLUSH` drops any utterance still playing or queued, so each press restarts from
        // the beginning.
        tts.speak(shown, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onInit(int i) {

    }

    @Override
    public void onBackPressed() {
        // Stops speech first; otherwise it could keep playing after the screen is gone.
        tts.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        // After `shutdown` the engine must not be used again.
        tts.shutdown();
        super.onDestroy();
    }
}
