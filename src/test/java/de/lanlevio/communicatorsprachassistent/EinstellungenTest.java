/*
 * Robolectric tests for the settings screen. They check that a spinner choice is stored under
 * "Language" and restored by a new instance, and that the slider stores a rate under "Speed" and
 * is restored too. They also check that the three link buttons start view or send intents while a
 * network is present, and only show a toast when it is not.
 */
package de.lanlevio.communicatorsprachassistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EinstellungenTest {
    private Einstellungen open() {
        Einstellungen settings = Robolectric.buildActivity(Einstellungen.class).setup().get();
        // Runs work posted to the main looper during setup, so the screen is settled before a test
        // acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void pickedLanguageIsStoredAndShownAgain() {
        Einstellungen settings = open();
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(3);
        // The spinner reports its selection through the looper, so the preference is only written
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, settings.getSharedPreferences("Language", Context.MODE_PRIVATE).getInt("Language", 0));
        assertEquals("Loading Text to Speech Engine. This may take a moment!",
                ShadowToast.getTextOfLatestToast());
        // A second, fresh instance must show position 3 again, read back from the stored value.
        assertEquals(3, ((Spinner) open().findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void sliderStoresSpeedAndIsShownAgain() {
        Einstellungen settings = open();
        // Progress 5 is expected when nothing has been stored yet.
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.seekBar)).getProgress());
        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(8);
        // Progress 8 is expected to store 1.6. Floats are compared with a 0.001 tolerance.
        assertEquals(1.6f, settings.getSharedPreferences("Speed", Context.MODE_PRIVATE).getFloat("Speed", 1), 0.001f);
        // No idle is needed here, because the slider listener writes at once.
        assertEquals(8, ((SeekBar) open().findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void linksOpenWhenOnlineAndWarnOffline() {
        Einstellungen settings = open();
        settings.findViewById(R.id.button2).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", rate.getDataString());
        settings.findViewById(R.id.button3).performClick();
        assertEquals("https://docs.google.com/forms/d/e/FORM_ID/viewform",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.button4).performClick();
        // The mail button starts an intent that carries the send intent in `EXTRA_INTENT`, so the
        // test unwraps it before checking action and recipient.
        Intent mail = shadowOf(settings).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A null active network makes the screen see no connection.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.button2, R.id.button3, R.id.button4}) {
            // Resetting before each click means each button must show the toast itself.
            ShadowToast.reset();
            settings.findViewById(button).performClick();
            assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        }
        // The three online intents were already taken from the queue above, so null proves nothing
        // was started while offline.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
