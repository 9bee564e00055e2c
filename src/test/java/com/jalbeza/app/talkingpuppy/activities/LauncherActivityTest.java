/*
 * Tests LauncherActivity's buttons and start-up work. It checks which activity or intent each
 * button starts, the storage permission request made before the video screen opens, the reset
 * button shown only on a device whose id is in the cm.test.devices property, and which sound
 * lengths are measured. Every AsyncTask runs on the calling thread, so lengths are stored by the
 * time setup returns, and MediaPlayer reports TestMedia.DURATION_MS for any source. The property
 * is cleared after each test so that no other launcher sees it.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.jalbeza.app.talkingpuppy.InitializeListViewAds;
import com.jalbeza.app.talkingpuppy.TestMedia;
import com.jalbeza.app.talkingpuppy.helpers.HelperSharedPreferences;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.jalbeza.app.talkingpuppy.notifications.NotificationService;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() {
        TestMedia.provideMediaInfo();
        // ButterKnife drops clicks until its re-enable runnable runs; a test that ended before it ran leaves it off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // GetSoundDurations runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void clearTestDevices() {
        System.clearProperty("cm.test.devices");
    }

    private static String startedClass(LauncherActivity launcher) {
        // Each call takes the next started intent off the queue; with none queued, getComponent is
        // called on null and the test fails.
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensEachScreenAndSetsUpTheDay() {
        // Granted up front so that Start opens the video screen directly instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        // No device id is listed, so the reset button is hidden.
        assertEquals(View.GONE, launcher.testButton.getVisibility());

        launcher.buttonStart.performClick();
        assertEquals(VideoApp.class.getName(), startedClass(launcher));
        launcher.buttonFunnyApps.performClick();
        assertEquals(AdsViewActivity.class.getName(), startedClass(launcher));

        launcher.buttonSetWallpaper.performClick();
        Intent wallpaper = shadowOf(launcher).getNextStartedActivity();
        // The wallpaper button opens the live wallpaper picker preset to the app's own video
        // wallpaper service.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
        ComponentName service = wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(launcher.getPackageName(), service.getPackageName());
        assertEquals("com.jalbeza.app.talkingpuppy.wallpaper.VideoWallpaperService", service.getClassName());

        launcher.buttonShare.performClick();
        Intent share = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must carry an https link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));

        View promo = launcher.listViewFreeApps.getChildAt(0);
        assertEquals(1, launcher.listViewFreeApps.getChildCount());
        assertTrue(promo instanceof InitializeListViewAds);
        // Pausing and resuming rebuilds the promo list: still one row, but a new view.
        controller.pause().resume();
        assertEquals(1, launcher.listViewFreeApps.getChildCount());
        assertNotSame(promo, launcher.listViewFreeApps.getChildAt(0));

        AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
        // Start-up schedules a repeating alarm, once a day, that fires NotificationService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(NotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startAsksForStorageAndOpensVideoOnlyWhenGranted() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.buttonStart.performClick();
        // Without the grant, Start asks for storage with request code 1921 instead of opening the
        // screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());
        assertEquals(1921, shadowOf(launcher).getLastRequestedPermission().requestCode);

        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{STORAGE}, asked);
        // A denial starts nothing and shows the toast; the same code with a grant opens the video
        // screen, so the result alone decides.
        launcher.onRequestPermissionsResult(1921, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals("Cannot select photo without permission.", ShadowToast.getTextOfLatestToast());

        launcher.onRequestPermissionsResult(1921, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoApp.class.getName(), startedClass(launcher));
    }

    @Test
    public void resetButtonOnATestDeviceClearsThePremiumFlags() {
        Context app = RuntimeEnvironment.getApplication();
        // The device id is the second entry in the comma-separated list, after a space, and still
        // counts as listed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "cafe01");
        System.setProperty("cm.test.devices", "beef02, cafe01");
        Preferences.putBoolean(app, Preferences.Keys.Premium, true);
        Preferences.putBoolean(app, "full_is_bought", true);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, launcher.testButton.getVisibility());
        launcher.testButton.performClick();
        // Confirming the dialog does the reset; idling then runs whatever it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Preferences.getBoolean(app, Preferences.Keys.Premium, true));
        assertFalse(Preferences.getBoolean(app, "full_is_bought", true));
    }

    @Test
    public void greetingLengthsAreMeasuredEveryLaunchTheOthersOnlyOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored lengths are seeded first: sound_1 is measured again on every launch and becomes
        // 1000, sound_6 keeps its 7, and sound_18, never stored, is measured.
        HelperSharedPreferences.putSharedPreferencesLong(app, "sound_1", 5);
        HelperSharedPreferences.putSharedPreferencesLong(app, "sound_6", 7);

        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(TestMedia.DURATION_MS, HelperSharedPreferences.getSharedPreferencesLong(app, "sound_1", -1));
        assertEquals(7, HelperSharedPreferences.getSharedPreferencesLong(app, "sound_6", -1));
        assertEquals(TestMedia.DURATION_MS, HelperSharedPreferences.getSharedPreferencesLong(app, "sound_18", -1));
    }

    @Test
    public void appListClosesWithItsCloseButton() {
        AdsViewActivity apps = Robolectric.buildActivity(AdsViewActivity.class).setup().get();
        // Clicking button9 finishes the list screen.
        apps.button9.performClick();
        assertTrue(apps.isFinishing());
    }
}
