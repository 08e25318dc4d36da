/*
 * Robolectric tests for the main screen. They cover speaking typed text, saving a phrase into a
 * chosen slot, and the stored language and rate reaching the engine. They check the engine both on
 * its periodic re-read and at once on init. They also cover the own action bar buttons, and that
 * destroying the screen shuts the engine down and stops the periodic re-reads.
 */
package de.lanlevio.communicatorsprachassistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity start() {
        // `setup()` drives create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void readsTypedTextAloudAndRejectsEmptyText() {
        MainActivity main = start();
        EditText text = main.findViewById(R.id.editText3);
        text.setText("Guten Morgen");
        main.findViewById(R.id.read).performClick();
        assertEquals("Guten Morgen", shadowOf(main.tts).getLastSpokenText());

        text.setText("");
        main.findViewById(R.id.read).performClick();
        // Empty input shows this toast instead of speaking.
        assertEquals("Write sth...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesPhraseIntoChosenSlotAndSpeaksIt() {
        MainActivity main = start();
        ((Spinner) main.findViewById(R.id.savespinner)).setSelection(2);
        ((EditText) main.findViewById(R.id.editText3)).setText("Bis bald");
        // Spinner position 2 selects the third slot, so the phrase lands in `txt3` and the "SAVE3"
        // preference.
        main.findViewById(R.id.save).performClick();

        assertEquals("Bis bald", main.txt3.getText().toString());
        assertEquals("Bis bald", main.getSharedPreferences("SAVE3", Context.MODE_PRIVATE).getString("SAVE3", null));
        // The first slot keeps its default text, so only the chosen slot changed.
        assertEquals("This is an example!", main.txt1.getText().toString());
        // Tapping a slot speaks its phrase.
        main.txt3.performClick();
        assertEquals("Bis bald", shadowOf(main.tts).getLastSpokenText());
        // A fresh instance reloads the slot from preferences.
        assertEquals("Bis bald", start().txt3.getText().toString());
    }

    @Test
    public void storedLanguageAndSpeedReachTheEngine() {
        MainActivity main = start();
        main.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putInt("Language", 1).commit();
        main.getSharedPreferences("Speed", Context.MODE_PRIVATE).edit().putFloat("Speed", 1.6f).commit();
        // Two seconds of looper time is expected to cover at least one re-read of the stored
        // language and rate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowTextToSpeech engine = shadowOf(main.tts);
        assertEquals(Locale.GERMAN, engine.getCurrentLanguage());
        // The rate is taken from the engine's `mParams` bundle by reflection.
        // `setSpeechRate(1.6f)` is kept there as rate × 100, giving 160.
        Bundle params = ReflectionHelpers.getField(main.tts, "mParams");
        assertEquals(160, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        // The engine, once bound, gets the stored language at once, before the next poll.
        main.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putInt("Language", 3).commit();
        // Calling `onInit` directly stands for the engine finishing its binding; index 3 must give
        // `Locale.FRENCH`.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRENCH, engine.getCurrentLanguage());
    }

    @Test
    public void ownActionBarOpensScreensAndSpeaks() {
        MainActivity main = start();
        // Each own action bar button must start the named screen, checked by class name.
        main.findViewById(R.id.einstellungen).performClick();
        assertEquals(Einstellungen.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.webpagereader).performClick();
        assertEquals(WebPageReader.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stored language 1 must be current again after the credit line has been spoken.
        main.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putInt("Language", 1).commit();
        main.findViewById(R.id.main).performClick();
        assertEquals("powered by Example Studio", shadowOf(main.tts).getLastSpokenText());
        assertEquals("the chosen language is back", Locale.GERMAN,
                shadowOf(main.tts).getCurrentLanguage());
        main.findViewById(R.id.overlay).performClick();
        // The overlay button is checked only for its toast.
        assertEquals("Message Reader - Available soon!", ShadowToast.getTextOfLatestToast());
        // The ad container is expected to hold an `AdView` as its first child.
        assertTrue(((LinearLayout) main.findViewById(R.id.advertisment)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void closingTheScreenReleasesTheEngineAndEndsThePolls() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the full teardown, so `onDestroy` executes.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(main.tts).isShutdown());
        // Changing the language after destruction and advancing two seconds must leave the engine
        // unchanged, which shows the re-reads were removed.
        main.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putInt("Language", 1).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(Locale.GERMAN, shadowOf(main.tts).getCurrentLanguage());
    }
}
