/*
 * Robolectric tests of VideoApp's main screen, driven through start and greet. start fixes the
 * local time and fires the surface callbacks, and greet completes the greeting sound's load so the
 * screen becomes interactive. setUp maps each raw resource's file offset to its name and makes
 * MediaPlayer data sources carry that offset, so video() can name the clip in the private
 * mediaPlayer field. Virtual time on the main looper then drives sound and clip lengths, with
 * every stored sound length set to SOUND_MS. The tests cover the greeting, night mode, click
 * debouncing, the kitchen and music modes, the daily rate screen and the bottom buttons.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.TestClock;
import com.jalbeza.app.talkingpuppy.TestMedia;
import com.jalbeza.app.talkingpuppy.helpers.HelperSharedPreferences;
import com.jalbeza.app.talkingpuppy.mini_games.activities.AndroidLauncher;
import com.jalbeza.app.talkingpuppy.mini_games.activities.ChooseGameActivity;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The puppy screen as the launcher's Start opens it; the surface is created as Android would. */
@RunWith(RobolectricTestRunner.class)
public class VideoAppTest {
    /**
     * Length stored for each of sound_1 to sound_18, so idling this long ends a sound's animation.
     */
    private static final long SOUND_MS = 2000;
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Offset string to raw resource name; filled in setUp and read by video().
     */
    private final Map<String, String> videoByOffset = new HashMap<>();
    private ActivityController<VideoApp> controller;
    private VideoApp app;

    @Before
    public void setUp() throws Exception {
        TestMedia.provideMediaInfo();
        // ButterKnife drops clicks until its re-enable runnable runs; a test that ended before it ran leaves it off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Raw videos lie at their own offsets in the resource package: name each by its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        // Opens every raw resource once to read its start offset into videoByOffset.
        for (Field f : R.raw.class.getFields()) {
            try (AssetFileDescriptor d = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(f.getInt(null))) {
                videoByOffset.put(String.valueOf(d.getStartOffset()), f.getName());
            }
        }
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Stores a 2000 ms length under the keys sound_1 to sound_18.
        for (int i = 1; i <= 18; i++) {
            HelperSharedPreferences.putSharedPreferencesLong(RuntimeEnvironment.getApplication(), "sound_" + i, SOUND_MS);
        }
        ReflectionHelpers.setStaticField(VideoApp.class, "wasOpeningAnimationPlayed", false); // a new process
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // controller is null if the test failed before start.
        if (controller != null) {
            controller.pause(); // stops the recorder
        }
    }

    @Test
    public void greetsThenPlaysAButtonAndReturnsToTheIdleLoop() throws Exception {
        // 7:30 counts as daytime, so the day videos play.
        start(7, 30);
        // Marks the rate screen as shown today so it does not open when the button's animation
        // ends.
        app.getSharedPreferences("Rate", Activity.MODE_PRIVATE).edit().putInt("pref_last_opened_day", today()).commit();
        // The left buttons stay hidden until the greeting sound loads; greet() then starts
        // animation_1 and shows them.
        assertEquals(View.INVISIBLE, app.layoutLeftButtons.getVisibility());
        assertTrue(soundPool().wasResourcePlayed(greet()));
        assertEquals("animation_1", video());
        assertEquals(View.VISIBLE, app.layoutLeftButtons.getVisibility());

        // After SOUND_MS the greeting ends and the idle loop animation_2 begins; the opening
        // animation starts no activity.
        idle(SOUND_MS);
        assertEquals("animation_2", video());
        assertNull(shadowOf(app).getNextStartedActivity());

        // button1 plays animation_7 with sound_8 on the separate mediaPlayerSound player, hides
        // the left buttons and shows button9, the close button.
        app.button1.performClick();
        idle(100);
        assertEquals("animation_7", video());
        assertEquals(R.raw.sound_8, shadowOf((MediaPlayer) ReflectionHelpers.getField(app, "mediaPlayerSound")).getSourceResId());
        assertEquals(View.GONE, app.layoutLeftButtons.getVisibility());
        assertEquals(View.VISIBLE, app.button9.getVisibility());

        idle(TestMedia.DURATION_MS); // the sound ends; the rate screen was seen today
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("animation_2", video());
        assertEquals(View.VISIBLE, app.layoutLeftButtons.getVisibility());
        assertEquals(View.GONE, app.button9.getVisibility());
    }

    @Test
    public void sleepsAtNightAndUsesTheNightVideos() throws Exception {
        // At 22:30 the sleeping sound_14 loops forever (loop -1) with animation_13, and the left
        // buttons stay visible.
        start(22, 30);
        soundPool().notifyResourceLoaded(R.raw.sound_14, true);
        assertEquals(-1, soundPool().getResourcePlaybacks(R.raw.sound_14).get(0).loop);
        assertEquals("animation_13", video());
        assertEquals(View.VISIBLE, app.layoutLeftButtons.getVisibility());

        // A touch on the body plays sound_6 with animation_3_night, then returns to the night idle
        // loop.
        app.viewBody.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        soundPool().notifyResourceLoaded(R.raw.sound_6, true);
        assertTrue(soundPool().wasResourcePlayed(R.raw.sound_6));
        assertEquals("animation_3_night", video());
        idle(SOUND_MS);
        assertEquals("animation_2_night", video());
    }

    @Test
    public void buttonsWaitForTheGreetingAndCountOncePerSecond() throws Exception {
        start(12, 0);
        // 1500 ms is short of SOUND_MS, and the greeting has not even loaded, so the click must
        // change nothing.
        idle(1500);
        app.button1.performClick(); // before the greeting
        assertEquals(View.GONE, app.button9.getVisibility());
        greet();
        idle(SOUND_MS);
        assertEquals("animation_2", video());

        app.button1.performClick();
        idle(100);
        assertEquals("animation_7", video());
        app.button9.performClick(); // close ends the animation
        idle(100);
        assertEquals("animation_2", video());
        app.button2.performClick(); // within 1000 ms of button1
        idle(100);
        assertEquals("animation_2", video());

        // After another 1000 ms the debounce window has passed, so button2 plays animation_8 with
        // sound_9.
        idle(1000);
        app.button2.performClick();
        idle(100);
        assertEquals("animation_8", video());
        assertEquals(R.raw.sound_9, shadowOf((MediaPlayer) ReflectionHelpers.getField(app, "mediaPlayerSound")).getSourceResId());
    }

    @Test
    public void kitchenAndMusicGoBackToMainAndMainLeaves() throws Exception {
        start(12, 0);
        greet();
        idle(SOUND_MS);

        // Kitchen mode plays mp4_22n, shows the burger button and hides the left buttons; button9
        // brings main back with animation_2.
        app.button_kitchen.performClick();
        idle(100);
        assertEquals("mp4_22n", video());
        assertEquals(View.VISIBLE, app.button18Burger.getVisibility());
        assertEquals(View.GONE, app.layoutLeftButtons.getVisibility());
        app.button9.performClick();
        idle(100);
        assertEquals("animation_2", video());
        assertEquals(View.INVISIBLE, app.button18Burger.getVisibility());
        assertEquals(View.VISIBLE, app.layoutLeftButtons.getVisibility());

        // Music mode plays mp4_33n and shows the cymbals; Back returns to main without finishing
        // the activity.
        app.button_music.performClick();
        idle(100);
        assertEquals("mp4_33n", video());
        assertEquals(View.VISIBLE, app.button25Cymbals.getVisibility());
        app.onBackPressed();
        idle(100);
        assertEquals("animation_2", video());
        assertEquals(View.INVISIBLE, app.button25Cymbals.getVisibility());
        assertFalse(app.isFinishing());

        // Back on main finishes the activity; on a freshly started screen, button9 does the same
        // before the greeting.
        app.onBackPressed();
        assertTrue(app.isFinishing());
        start(12, 0);
        app.button9.performClick();
        assertTrue(app.isFinishing());
    }

    @Test
    public void burgerAndCymbalsPlayOnceThenTheirLoopReturnsAndTheHeadStillResponds() throws Exception {
        start(12, 0);
        app.getSharedPreferences("Rate", Activity.MODE_PRIVATE).edit().putInt("pref_last_opened_day", today()).commit();
        greet();
        idle(SOUND_MS);
        app.button_kitchen.performClick();
        // The burger plays mp4_26n once with its button hidden, then the kitchen loop mp4_22n and
        // the button come back.
        app.button18Burger.performClick();
        idle(100);
        assertEquals("mp4_26n", video());
        assertEquals(View.INVISIBLE, app.button18Burger.getVisibility());
        idle(TestMedia.DURATION_MS);
        assertEquals("mp4_22n", video());
        assertEquals(View.VISIBLE, app.button18Burger.getVisibility());

        app.onBackPressed();
        app.button_music.performClick();
        // The cymbals play mp4_37n with dzwiek_18_cymbalki, then the music loop mp4_33n returns.
        app.button25Cymbals.performClick();
        idle(100);
        assertEquals("mp4_37n", video());
        assertEquals(R.raw.dzwiek_18_cymbalki, shadowOf((MediaPlayer) ReflectionHelpers.getField(app, "mediaPlayerSound")).getSourceResId());
        idle(TestMedia.DURATION_MS); // the sound ends; the rate screen was seen today
        assertEquals("mp4_33n", video());
        assertEquals(View.VISIBLE, app.button25Cymbals.getVisibility());

        app.onBackPressed(); // to main: a stroke over the idle video plays again
        // A DOWN at (10, 10) then a MOVE to (200, 200) is a stroke on the head, which plays
        // sound_7 with animation_4.
        app.viewHead.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        app.viewHead.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 200, 0));
        soundPool().notifyResourceLoaded(R.raw.sound_7, true);
        assertTrue(soundPool().wasResourcePlayed(R.raw.sound_7));
        assertEquals("animation_4", video());
    }

    @Test
    public void rateScreenOpensOncePerDayAfterAnAnimation() throws Exception {
        start(12, 0);
        greet();
        idle(SOUND_MS); // the opening animation never offers it
        assertNull(shadowOf(app).getNextStartedActivity());

        // The first animation after the greeting, a body poke, opens AndroidLauncher with
        // GAME_TYPE 17 as the rate screen.
        pokeBody();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), rate.getComponent().getClassName());
        assertEquals(17, rate.getIntExtra(AndroidLauncher.GAME_TYPE, 0));
        // The day is marked before the result comes back; RESULT_OK then restores main with the
        // idle loop.
        app.getSharedPreferences("Rate", Activity.MODE_PRIVATE).edit().putInt("pref_last_opened_day", today()).commit();
        shadowOf(app).receiveResult(rate, Activity.RESULT_OK, null);
        idle(100);
        assertEquals("animation_2", video());
        assertEquals(View.VISIBLE, app.layoutLeftButtons.getVisibility());

        pokeBody(); // already shown today
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("animation_2", video());

        // Day 0 never matches DAY_OF_MONTH, which runs from 1 to 31, so only the do-not-show flag
        // keeps the screen closed here.
        app.getSharedPreferences("Rate", Activity.MODE_PRIVATE).edit()
                .putInt("pref_last_opened_day", 0).putBoolean("pref_do_not_show_again", true).commit();
        pokeBody();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bottomButtonsShareBuyAndOpenMoreAppsAndGames() throws Exception {
        start(12, 0);
        // Share, button7 and button8 start activities at once: a send intent whose text begins
        // "Great app", AdsViewActivity, and ChooseGameActivity.
        app.buttonShare.performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Great app"));
        app.button7.performClick();
        assertEquals(AdsViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.button8.performClick();
        assertEquals(ChooseGameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        idle(100); // the share tap is handled
        // Logs are cleared so that only the no-ads click's purchase-flow message can match.
        ShadowLog.clear();
        app.buttonNoAds.performClick();
        idle(100);
        assertTrue(ShadowLog.getLogsForTag("BillingManager").stream()
                .anyMatch(l -> l.msg.startsWith("Purchase flow of " + Const.SKU_noAds_10 + " ")));
    }

    /** Opens VideoApp at the given local time of day, with its surface created. */
    private void start(int hour, int minute) throws Exception {
        TestClock.setLocalTime(hour, minute);
        controller = Robolectric.buildActivity(VideoApp.class).setup();
        app = controller.get();
        // The fake holder only records callbacks, so each one is handed surfaceCreated here, as
        // Android would do once the surface exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(app.surfaceViewVideo).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The sound loaded for the greeting finishes loading; returns it. */
    private int greet() throws Exception {
        // soundNumber is chosen by the activity, so the raw id is found by the name
        // sound_<number>.
        int number = ReflectionHelpers.getField(app, "soundNumber");
        int sound = app.getResources().getIdentifier("sound_" + number, "raw", app.getPackageName());
        soundPool().notifyResourceLoaded(sound, true);
        return sound;
    }

    private void pokeBody() throws Exception {
        // Touches the body, completes sound_6's load, checks for animation_3, then lets it end
        // after SOUND_MS; any activity started at the end is left for the caller to check.
        app.viewBody.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        soundPool().notifyResourceLoaded(R.raw.sound_6, true);
        assertEquals("animation_3", video());
        idle(SOUND_MS);
    }

    private static int today() {
        // Day of month, 1 to 31, in the default zone; this is the value the tests store as
        // pref_last_opened_day.
        return Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DAY_OF_MONTH);
    }

    private ShadowSoundPool soundPool() throws Exception {
        return shadowOf((SoundPool) ReflectionHelpers.getField(app, "soundPool"));
    }

    /**
     * Returns null when there is no player, or when its data source matches no raw resource
     * offset.
     */
    private String video() throws Exception {
        MediaPlayer player = (MediaPlayer) ReflectionHelpers.getField(app, "mediaPlayer");
        if (player == null) {
            return null;
        }
        for (Map.Entry<String, String> e : videoByOffset.entrySet()) {
            // toDataSource on the offset string builds the same value the transform gave the
            // player, so equals identifies the clip.
            if (DataSource.toDataSource(e.getKey()).equals(shadowOf(player).getDataSource())) {
                return e.getValue();
            }
        }
        return null;
    }

    private static void idle(long ms) {
        // Runs everything due on the main looper within ms of virtual time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
