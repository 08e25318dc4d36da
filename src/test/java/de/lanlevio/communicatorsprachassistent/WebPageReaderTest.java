/*
 * Robolectric tests for the web page reader, backed by a local HTTP server that serves whatever
 * `page` holds when each request arrives. `go()` types the server address into the screen, and
 * `read()` presses read and pumps the main looper until the screen flags the download as finished.
 * The tests check which page text is spoken, how text is handled at the 3999-character border,
 * downloading again, the empty case and skipping. They also check the language on init, offline
 * behaviour, and closing the screen. A shadow engine whose `isSpeaking` follows a static flag lets
 * a test decide when speech counts as finished.
 */
package de.lanlevio.communicatorsprachassistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers `Engine` so that every `TextToSpeech` in these tests answers `isSpeaking` from the
 * flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageReaderTest.Engine.class)
public class WebPageReaderTest {
    /** An engine that is speaking while the test says so. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Static, so it is shared by all engines. `setUp` clears it, so one test's value never
         * carries into the next.
         */
        static boolean speaking;

        @Implementation
        protected boolean isSpeaking() {
            return speaking;
        }
    }

    private HttpServer server;
    private String page;
    private ActivityController<WebPageReader> controller;
    private WebPageReader reader;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads `page` on each request, so a test may change it between downloads. The
        // length header is the UTF-8 byte count, not the character count.
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Engine.speaking = false;
        // The controller is kept so a test can later run pause, stop and destroy.
        controller = Robolectric.buildActivity(WebPageReader.class).setup();
        reader = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Types the server's address as a user types it, without a scheme, and presses Go. */
    private void go() {
        // The url button must reveal the address layout before anything can be typed.
        reader.findViewById(R.id.url).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.urllayout).getVisibility());
        ((EditText) reader.findViewById(R.id.lol))
                .setText("127.0.0.1:" + server.getAddress().getPort() + "/page.html");
        reader.findViewById(R.id.go).performClick();
        // After 300 ms of looper time, Go must have hidden the address layout again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, reader.findViewById(R.id.urllayout).getVisibility());
    }

    /** Presses read and runs the screen until the page is downloaded and filtered. */
    private void read() throws InterruptedException {
        reader.findViewById(R.id.read).performClick();
        // The download runs off the main thread. The real sleep lets it progress, while idling
        // runs its main-looper callbacks, for at most 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !reader.downloadfinished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Extra looper time for the filtering and speaking that follow the finished flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String spoken() {
        return shadowOf(reader.tts).getLastSpokenText();
    }

    @Test
    public void readsTheParagraphsOfATypedAddress() throws Exception {
        // Only the two `p` elements should be spoken. The title, script, `h1` and `div` are
        // dropped, the newline inside a paragraph becomes a space, and the inline `b` tag
        // disappears.
        page = "<html><head><title>Titel</title><script>var x = 1;</script></head><body>\n"
                + "<h1>Kopf</h1><p>Ein Absatz mit\nzwei Zeilen.</p><div>Menu</div>\n"
                + "<p>Noch ein <b>Absatz</b>.</p></body></html>";
        go();
        read();
        assertTrue(spoken(), spoken().contains("Ein Absatz mit zwei Zeilen."));
        assertTrue(spoken(), spoken().contains("Noch ein Absatz."));
        // Checking for "<" catches any tag left in the spoken text.
        for (String markup : new String[]{"Titel", "var x", "Kopf", "Menu", "<"}) {
            assertFalse(spoken(), spoken().contains(markup));
        }
    }

    @Test
    public void aChunkWithoutParagraphIsSkipped() throws Exception {
        // The first chunk (3999 characters) holds no paragraph; the next one starts with one.
        String head = "<html><body><div>";
        // The 17-character head plus 3982 x characters fill exactly 3999 characters, so `<p>`
        // begins the second chunk and the first chunk holds no paragraph.
        page = head + "x".repeat(3999 - head.length()) + "<p>Am Rand.</p></body></html>";
        go();
        read();
        assertEquals("Am Rand.", spoken().trim());
    }

    @Test
    public void aParagraphAcrossTheChunkBorderIsReadOnBothSides() throws Exception {
        String head = "<html><body><p>Vor der Grenze,";
        // The 30-character head plus 3969 spaces reach 3999, so the paragraph opens in the first
        // chunk and closes in the second; trimming removes the padding.
        page = head + " ".repeat(3999 - head.length()) + "hinter der Grenze.</p></body></html>";
        go();
        read();
        assertEquals("Vor der Grenze,", spoken().trim());
        // The second chunk must wait while the engine reports speaking, and be spoken within 10 ms
        // of it reporting silence.
        Engine.speaking = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Engine.speaking = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("hinter der Grenze.", spoken().trim());
    }

    @Test
    public void readingAgainReadsTheNewDownload() throws Exception {
        page = "<p>Alt.</p>";
        go();
        read();
        assertEquals("Alt.", spoken().trim());
        page = "<p>Neu.</p>";
        // A second read must download again, so the changed page replaces the old text.
        read();
        assertEquals("Neu.", spoken().trim());
    }

    @Test
    public void aPageWithoutParagraphHasNothingToRead() throws Exception {
        page = "<html><body><div>Nur Navigation</div></body></html>";
        go();
        read();
        assertEquals("Nothing to read.", ShadowToast.getTextOfLatestToast());
        // After clearing, a further second of looper time must show no new toast, so the message
        // appears only once.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("said once", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void skipsStartReadingAtTheNewPosition() throws Exception {
        StringBuilder paragraphs = new StringBuilder("<html><body>");
        // Sixty short paragraphs give the skip buttons a position to move through.
        for (int i = 1; i <= 60; i++) {
            paragraphs.append("<p>Absatz ").append(i).append(".</p>\n");
        }
        page = paragraphs + "</body></html>";
        go();
        read();
        assertTrue(spoken().startsWith("Absatz 1."));

        // Skipping forward must drop the first paragraph and still reach the last.
        reader.findViewById(R.id.skipforward).performClick();
        assertFalse(spoken(), spoken().contains("Absatz 1."));
        assertTrue(spoken(), spoken().contains("Absatz 60."));

        // Cleared so that skipping back must itself speak again from the first paragraph.
        shadowOf(reader.tts).clearLastSpokenText();
        reader.findViewById(R.id.skipback).performClick();
        assertTrue(spoken(), spoken().startsWith("Absatz 1."));

        reader.findViewById(R.id.stopreading).performClick();
        assertTrue(shadowOf(reader.tts).isStopped());
    }

    @Test
    public void engineGetsTheStoredLanguageWhenReady() {
        reader.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putInt("Language", 3).commit();
        // Index 3 must be applied as `Locale.FRENCH` as soon as init reports success.
        shadowOf(reader.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRENCH, shadowOf(reader.tts).getCurrentLanguage());
    }

    @Test
    public void offlineReadingAsksForAConnection() {
        // With no active network, read only shows a toast.
        shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        reader.findViewById(R.id.read).performClick();
        assertEquals("Check your Internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsBrowseAndReturnCloses() {
        WebView web = reader.findViewById(R.id.webView);
        // The web view opens at a start address, and the two buttons each load their own fixed
        // address.
        assertEquals("http://www.google.com", shadowOf(web).getLastLoadedUrl());
        reader.findViewById(R.id.wiki).performClick();
        assertEquals("http://www.wikipedia.com", shadowOf(web).getLastLoadedUrl());
        reader.findViewById(R.id.Google).performClick();
        assertEquals("http://www.google.com", shadowOf(web).getLastLoadedUrl());

        // Return must both stop speech and finish the screen.
        reader.findViewById(R.id.returnback).performClick();
        assertTrue(reader.isFinishing());
        assertTrue(shadowOf(reader.tts).isStopped());

        // Once closed, the engine is released and the language poll no longer runs.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(reader.tts).isShutdown());
        reader.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putInt("Language", 3).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(Locale.FRENCH, shadowOf(reader.tts).getCurrentLanguage());
    }
}
