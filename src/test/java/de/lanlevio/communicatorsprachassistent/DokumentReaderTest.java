/*
 * Robolectric tests that reach the document reader the way a user does, through the main screen's
 * files button. They check the picker request it sends, feed it a result and then inspect the
 * shown text, the spoken text, the language, stopping and closing. A second test drives the three
 * paths that end in a toast instead of speech.
 */
package de.lanlevio.communicatorsprachassistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DokumentReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the reader from the main screen's button and answers its file request. */
    private DokumentReader open(int result, Intent data) {
        // `setup()` runs create, start and resume, so the main screen's buttons are live.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txtDateien).performClick();
        // The reader is built from the intent the main screen actually started, so the test fails
        // if the files button stops opening this screen.
        DokumentReader reader = Robolectric.buildActivity(DokumentReader.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // `onCreate` has already issued the pick request. Taking it from the shadow lets the test
        // check its action and MIME type.
        ShadowActivity.IntentForResult pick = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("text/plain", pick.intent.getType());
        // Delivers the result under the same request code, so the reader's `onActivityResult`
        // handles it.
        shadowOf(reader).receiveResult(pick.intent, result, data);
        return reader;
    }

    private Intent file(String name, String text) throws Exception {
        // `TemporaryFolder` deletes the file after each test.
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // A file URI, which the content resolver opens directly.
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void chosenDocumentIsShownAndReadAloud() throws Exception {
        Intent document = file("brief.txt", "Liebe Anna,\nbis morgen.\n");
        DokumentReader reader = open(Activity.RESULT_OK, document);
        // The trailing newline of the file is gone because the reader trims the text.
        String text = "Liebe Anna,\nbis morgen.";
        assertEquals(text, ((TextView) reader.findViewById(R.id.text)).getText().toString());
        assertEquals(text, shadowOf(reader.tts).getLastSpokenText());

        // `commit()` writes synchronously, so the next read sees language index 2.
        reader.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putInt("Language", 2).commit();
        // Clearing first proves that the button press, not the earlier automatic read, produced
        // the next spoken text.
        shadowOf(reader.tts).clearLastSpokenText();
        reader.findViewById(R.id.read).performClick();
        assertEquals(text, shadowOf(reader.tts).getLastSpokenText());
        assertEquals(Locale.ENGLISH, shadowOf(reader.tts).getCurrentLanguage());

        reader.findViewById(R.id.stopreading).performClick();
        assertTrue(shadowOf(reader.tts).isStopped());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void cancelledEmptyOrUnreadableDocumentIsNotRead() throws Exception {
        // Each `open` builds a fresh main screen and reader, so each toast check only depends on
        // that open.
        open(Activity.RESULT_CANCELED, null);
        assertEquals("No document chosen.", ShadowToast.getTextOfLatestToast());
        // "\n" trims to an empty text, so the reader refuses to speak.
        open(Activity.RESULT_OK, file("leer.txt", "\n"));
        assertEquals("Nothing to read.", ShadowToast.getTextOfLatestToast());
        // The file is never created, so opening the stream throws and the read-error toast
        // appears.
        open(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "weg.txt"))));
        assertEquals("The document can't be read.", ShadowToast.getTextOfLatestToast());
    }
}
