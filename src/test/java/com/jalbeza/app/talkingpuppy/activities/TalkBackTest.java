/*
 * Robolectric tests of VideoApp's talk-back. A scripted microphone feeds ShadowAudioRecord, and
 * the tests wait in real time for the recorder thread while idling the main looper to follow the
 * video the activity switches to. The recording tests must call greetThenListen first: it grants
 * permissions, creates the surface and ends the greeting so the recorder starts. Reflection reads
 * the private fields currentVideo, soundRecorder and mediaPlayer. Other tests check the engine's
 * allowed state transitions, playback of a saved recording and the microphone permission request.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;

import com.camocode.android.common.soundfx.MediaUtil;
import com.camocode.android.common.soundfx.MediaUtil.RECORDING_STATE;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.TestClock;
import com.jalbeza.app.talkingpuppy.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Talk back: VideoApp's recorder hears the microphone, records a voice and plays it back faster. */
@RunWith(RobolectricTestRunner.class)
public class TalkBackTest {

    /** The engine reads 50 ms of 22050 Hz at a time. */
    private static final int CHUNK = 1102;

    /**
     * Saved before any test runs so tearDown can put the default zone back if a test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<VideoApp> controller;
    private VideoApp app;
    private File wav;
    /**
     * Written and read inside the source provider on the recording side; volatile so each call
     * sees the latest record.
     */
    private volatile AudioRecord heard;
    /**
     * Volatile because the test thread reads microphone.read in await while the recorder thread
     * advances it.
     */
    private volatile Microphone microphone;

    /** Microphone samples by index: a voice-like tone between from and to, quiet elsewhere. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Sample indexes bounding the tone, counted from this record's first read; from == to
         * gives silence throughout.
         */
        final int from, to;
        volatile int read;

        Microphone(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, read++) {
                // The envelope swings between 0.4 and 1.0, so the peak stays at or below 9000,
                // well inside the short range.
                double envelope = 0.4 + 0.6 * Math.abs(Math.sin(read * 0.00085));
                data[offset + i] = read >= from && read < to ? (short) (9000 * envelope * Math.sin(read * 0.057)) : 0;
            }
            // Always fills the whole request, so the recorder never sees a short read.
            return size;
        }
    }

    @Before
    public void setUp() {
        TestMedia.provideMediaInfo();
        // Noon in the default time zone, so the day videos play.
        TestClock.setLocalTime(12, 0);
        // pref_do_not_show_again keeps the rate screen from opening after an animation and
        // disturbing the video checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("Rate", 0).edit()
                .putBoolean("pref_do_not_show_again", true).commit();
        // The recording file the tests measure, or expect to be absent.
        wav = new File(Environment.getExternalStorageDirectory(), "Fluffy/fluffyRecord.wav");
    }

    @After
    public void tearDown() {
        // controller stays null when a test never builds the activity, as in engineTransitions.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TimeZone.setDefault(zone);
    }

    /** Starts VideoApp with the microphone allowed and lets the greeting end. */
    private void greetThenListen(int from, int to) {
        // Robolectric asks at every read; each new AudioRecord hears from the start.
        ShadowAudioRecord.setSourceProvider(record -> {
            // Compared by identity: a new AudioRecord instance gets a fresh Microphone whose read
            // count starts at 0.
            if (record != heard) {
                heard = record;
                microphone = new Microphone(from, to);
            }
            return microphone;
        });
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Setup alone does not create the surface, so surfaceCreated is called directly to let
        // video playback begin.
        controller = Robolectric.buildActivity(VideoApp.class).setup();
        app = controller.get();
        SurfaceView surface = app.findViewById(R.id.surfaceViewVideo);
        app.surfaceCreated(surface.getHolder());
        // The greeting sound is chosen at runtime into soundNumber, so its raw id is looked up by
        // the name sound_<number>.
        int greeting = app.getResources().getIdentifier("sound_" + getField(app, "soundNumber"), "raw",
                app.getPackageName());
        // The greeting's sounds have no stored length here, so it ends at once and the idle
        // loop starts the recorder.
        shadowOf((SoundPool) getField(app, "soundPool")).notifyResourceLoaded(greeting, true);
        // animation_2 is the idle loop under which the recorder listens.
        assertEquals(R.raw.animation_2, video());
    }

    private int video() {
        return getField(app, "currentVideo");
    }

    /** Lets the recorder's thread run in real time while the main looper takes its reports. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s; each pass sleeps 20 ms so the recorder thread can advance, then
        // runs whatever it posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void repeatsAVoiceFasterWithTheTalkingVideo() throws Exception {
        // Tone from chunk 4 to chunk 24: 20 chunks of voice after 4 chunks of silence.
        greetThenListen(4 * CHUNK, 24 * CHUNK);

        // animation_5 must appear first, and then animation_1, the talking video that goes with
        // the playback.
        await(() -> video() == R.raw.animation_5);

        await(() -> video() == R.raw.animation_1);
        // The voice alone, 20 chunks of 16-bit mono, after a 44-byte header.
        assertEquals(44 + 20 * CHUNK * 2, wav.length());
        AudioTrack track = getField(getField(getField(app, "soundRecorder"), "recorderUtil"), "track");
        // 33075 Hz is 1.5 × the 22050 Hz capture rate, which is what makes the voice play back
        // faster.
        assertEquals(33075, track.getSampleRate());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

        // 22040 samples at 33075 Hz last 666 ms; then the idle loop comes back.
        ShadowLooper.idleMainLooper(660, TimeUnit.MILLISECONDS);
        // At 660 ms the track is still playing; by 670 ms it is past 666 ms, so the idle video
        // animation_2 is back and the track has stopped.
        assertEquals(R.raw.animation_1, video());
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(R.raw.animation_2, video());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());

        // Kitchen mode drops the recorder; the first pass of its loop starts one that hears anew.
        app.findViewById(R.id.button_kitchen).performClick();
        assertNull(getField(app, "soundRecorder"));
        // The 1000 ms lets kitchen mode's loop start its recorder. Its new AudioRecord gets a
        // fresh Microphone that replays the tone from index 0, so the kitchen videos mp4_24n and
        // then mp4_25n follow.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        await(() -> video() == R.raw.mp4_24n);
        await(() -> video() == R.raw.mp4_25n);
    }

    @Test
    public void eachRecordingCompletedPlaysTheSavedVoiceOnAFreshTrack() throws Exception {
        // Copy-on-write list because the listener and await may run on different threads.
        List<Integer> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Only writes to tracks at 14000 Hz are counted, each by its byte length.
            if (track.getSampleRate() == 14000) {
                played.add(data.length);
            }
        });
        // Writes 2800 zero bytes as fluffyRecord.wav in the app's files directory; this is the
        // recording that recordComplete plays.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("fluffyRecord.wav", 0)) {
            out.write(new byte[2800]);
        }
        // from == to keeps the microphone silent, so no recording of its own interferes.
        greetThenListen(0, 0);

        // Each playback releases the track at its end.
        app.recordComplete();
        await(() -> played.size() == 1);
        app.recordComplete();
        await(() -> played.size() == 2);
        // The second playback runs on a new track and must carry all 2800 bytes of the file.
        assertEquals(2800, (int) played.get(1));
    }

    @Test
    public void silenceAndAShortNoiseRecordNothing() throws Exception {
        // Only 4 chunks (200 ms) of tone, after 20 chunks of silence.
        greetThenListen(20 * CHUNK, 24 * CHUNK);
        Object idle = getField(app, "mediaPlayer");

        // Once more than 20 chunks have been read the noise has begun, yet the player must still
        // be the same object.
        await(() -> microphone != null && microphone.read > 20 * CHUNK);
        assertSame(idle, getField(app, "mediaPlayer"));

        // When the player is later replaced, the video is animation_2 again and no WAV file was
        // written.
        await(() -> getField(app, "mediaPlayer") != idle);
        assertEquals(R.raw.animation_2, video());
        assertFalse(wav.exists());
    }

    @Test
    public void engineTransitions() {
        // A full cycle: paused, init, recording, writing, playing, init; contains(a, b) must
        // accept each step.
        RECORDING_STATE[] path = {RECORDING_STATE.STATE_PAUSED, RECORDING_STATE.STATE_INIT,
                RECORDING_STATE.STATE_RECORDING, RECORDING_STATE.STATE_WRITING,
                RECORDING_STATE.STATE_PLAYING, RECORDING_STATE.STATE_INIT};
        for (int i = 1; i < path.length; i++) {
            assertTrue(MediaUtil.contains(path[i - 1], path[i]));
        }
        // Recording may also fall back to init and writing to paused. Rejected: init to writing,
        // writing to init, paused to recording, and init to itself.
        assertTrue(MediaUtil.contains(RECORDING_STATE.STATE_RECORDING, RECORDING_STATE.STATE_INIT));
        assertTrue(MediaUtil.contains(RECORDING_STATE.STATE_WRITING, RECORDING_STATE.STATE_PAUSED));
        assertFalse(MediaUtil.contains(RECORDING_STATE.STATE_INIT, RECORDING_STATE.STATE_WRITING));
        assertFalse(MediaUtil.contains(RECORDING_STATE.STATE_WRITING, RECORDING_STATE.STATE_INIT));
        assertFalse(MediaUtil.contains(RECORDING_STATE.STATE_PAUSED, RECORDING_STATE.STATE_RECORDING));
        assertFalse(MediaUtil.contains(RECORDING_STATE.STATE_INIT, RECORDING_STATE.STATE_INIT));
    }

    @Test
    public void asksForTheMicrophoneAndToastsARefusal() {
        // No permissions are granted here, so setup must request RECORD_AUDIO alone, with code
        // 1123.
        controller = Robolectric.buildActivity(VideoApp.class).setup();
        app = controller.get();
        assertEquals(1123, shadowOf(app).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(app).getLastRequestedPermission().requestedPermissions);

        // A denial fed back through onRequestPermissionsResult must show the refusal toast.
        app.onRequestPermissionsResult(1123, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot use microphone without permission", ShadowToast.getTextOfLatestToast());
    }
}
