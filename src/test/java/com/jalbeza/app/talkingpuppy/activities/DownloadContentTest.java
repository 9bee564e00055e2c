/*
 * Runs the video screen against a local HTTPS server to check content downloads from start to
 * finish. Tapping a clip starts an AsyncTask download, the progress dialog closes when it ends,
 * and the file ends up in the content folder and plays. The server answers every path with a body
 * built from that path and counts requests, so tests can compare saved text with what was served
 * and see whether a replay used the network. setUp swaps the process-wide default socket factory;
 * tearDown restores it and deletes both download folders.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.TestMedia;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content host of VideoApp's URLs resolves to 127.0.0.1 through the hosts file that the pom
 * gives the JVM (jdk.net.hosts.file); this test serves placeholder files there over HTTPS with a
 * certificate for that name made by keytool, and trusts it as the default of HttpsURLConnection.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {
    /**
     * Content id of the kitchen drink clip; it appears in both the served path and the saved file
     * name.
     */
    private static final String DRINK = "-LAmMhcrq_ZSOxozO0L8";
    /**
     * Content id of the music guitar clip, whose video comes with a separate mp3 sound.
     */
    private static final String GUITAR = "-LAHvcHH5gOZuB-gHyWH";
    /**
     * Static, so keytool runs once for all tests in the JVM and client and server share one
     * context.
     */
    private static SSLContext tls;

    /**
     * Incremented on the server's thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpsServer server;
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        TestMedia.provideMediaInfo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Kept for tearDown, since the default is global and later tests would otherwise trust
        // only this key.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(contentServerTls().getSocketFactory());
        // A backlog of 0 selects the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(contentServerTls()));
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Any path gets a 200, so whatever URL the app builds succeeds, and served() lets a
            // test recompute the exact body.
            byte[] body = served(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The declared length equals the body, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        // Deleting the downloads makes the next test fetch again instead of finding the file
        // already saved.
        FileUtils.delete(Const.VIDEO_CONTENT_DIRECTORY);
        FileUtils.delete(Const.VIDEO_TEMP_CACHE_DIRECTORY);
    }

    @Test
    public void kitchenVideoIsDownloadedOnceThenPlayedFromTheContentFolder() throws Exception {
        VideoApp app = startPuppy();
        app.findViewById(R.id.button_kitchen).performClick();
        app.findViewById(R.id.button19Drink).performClick();
        // The latest dialog is the download's progress dialog, and it must hold the progress
        // image.
        Dialog progress = awaitDownload();
        assertNotNull(progress.findViewById(R.id.imageViewProgress));

        // The video is saved as the content id plus ".mp4" and must equal what was served for its
        // movie720 path.
        String saved = Const.VIDEO_CONTENT_DIRECTORY + DRINK + ".mp4";
        assertEquals(served("/cmmanager/" + DRINK + "/movie720.mp4"), FileIOUtils.readFile2String(saved));
        // Once the file is in the content folder, nothing may be left in the temp cache.
        assertEquals(0, new File(Const.VIDEO_TEMP_CACHE_DIRECTORY).list().length);
        MediaPlayer first = assertPlays(app, "mediaPlayer", saved);

        // A second tap must reuse the saved file: no new request and no new dialog, but a fresh
        // MediaPlayer on the same path.
        int requestCount = requests.get();
        app.findViewById(R.id.button19Drink).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertNotSame(first, assertPlays(app, "mediaPlayer", saved));
        assertEquals(requestCount, requests.get());
    }

    @Test
    public void musicVideoComesWithItsSoundAndItsEndReturnsToTheMusicLoop() throws Exception {
        VideoApp app = startPuppy();
        app.findViewById(R.id.button_music).performClick();
        app.findViewById(R.id.button26Guitar).performClick();
        awaitDownload();

        String mp3 = Const.VIDEO_CONTENT_DIRECTORY + GUITAR + ".mp3";
        // The sound is fetched from its own path under the package name and saved beside the video
        // as the content id plus ".mp3".
        assertEquals(served("/cmmanager/com.jalbeza.app.talkingpuppy/" + GUITAR + "/dzwiek_19_gitara1523970395538.mp3"),
                FileIOUtils.readFile2String(mp3));
        assertEquals(0, new File(Const.VIDEO_TEMP_CACHE_DIRECTORY).list().length);
        assertPlays(app, "mediaPlayer", Const.VIDEO_CONTENT_DIRECTORY + GUITAR + ".mp4");
        assertPlays(app, "mediaPlayerSound", mp3);
        // The guitar button stays hidden while its clip plays.
        assertEquals(View.INVISIBLE, app.findViewById(R.id.button26Guitar).getVisibility());

        // Moving the clock by the media length, 1000 ms, ends the clip, and its completion shows
        // the button again.
        ShadowLooper.idleMainLooper(TestMedia.DURATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, app.findViewById(R.id.button26Guitar).getVisibility());
    }

    @Test
    public void unreachableServerShowsTheErrorAndSavesNothing() throws Exception {
        // Stopping the server before the tap makes the download's connection fail.
        server.stop(0);
        VideoApp app = startPuppy();
        app.findViewById(R.id.button_kitchen).performClick();
        app.findViewById(R.id.button19Drink).performClick();
        awaitDownload();

        assertEquals("Error! Try again, check your internet connection!", ShadowToast.getTextOfLatestToast());
        // A failed download leaves no file behind, so a later tap does not play a broken one.
        assertFalse(new File(Const.VIDEO_CONTENT_DIRECTORY + DRINK + ".mp4").exists());
    }

    private static String served(String path) {
        return "placeholder " + path;
    }

    private static VideoApp startPuppy() {
        VideoApp app = Robolectric.buildActivity(VideoApp.class).setup().get();
        // Runs the screen's delayed start-up posts before any button is clicked.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        return app;
    }

    /** The download runs on AsyncTask's background thread; its end dismisses the progress dialog. */
    private static Dialog awaitDownload() throws InterruptedException {
        // The dialog shown by the tap must already be showing, or no download started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A 20 s cap makes a stuck download fail the test instead of hanging it; each pass idles
        // the looper for main-thread posts, then sleeps briefly to let the background thread work.
        long deadline = System.currentTimeMillis() + 20000;
        while (progress.isShowing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(progress.isShowing());
        return progress;
    }

    private static MediaPlayer assertPlays(VideoApp app, String field, String path) {
        // Reads the private player field by name; the video and sound players are separate fields.
        MediaPlayer player = ReflectionHelpers.getField(app, field);
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return player;
    }

    /** A key pair for the content host, made once by keytool; it is both key and trust store. */
    private static SSLContext contentServerTls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("content-server", ".p12");
            // createTempFile only reserves a unique name; the empty file is removed so keytool
            // creates the store itself.
            store.delete();
            // The subject and SAN name the content host, so the client's hostname check on its
            // https URLs passes; the RSA key is valid for two days.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "cdn", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=media-cdn.example",
                    "-ext", "SAN=dns:media-cdn.example", "-keystore", store.getPath(), "-storetype", "PKCS12",
                    "-storepass", "changeit").inheritIO().start();
            // Exit code 0 confirms the store was written before it is loaded.
            assertEquals(0, keytool.waitFor());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "changeit".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store serves as trust store, so the client accepts exactly the self-signed
            // certificate the server presents.
            trust.init(keyStore);
            tls = SSLContext.getInstance("TLS");
            // A null random source makes the context use the default SecureRandom.
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        }
        return tls;
    }
}
