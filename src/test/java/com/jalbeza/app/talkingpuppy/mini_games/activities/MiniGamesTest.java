/*
 * Robolectric tests drive the mini games menu and the launcher activity that hosts the libgdx
 * games. They check which activities start, which game the launcher builds, how its layout and
 * banner look, and how it answers events posted on the default EventBus and callbacks from the
 * game. Every launcher comes from launch(), which records it so tearDown can unregister it from
 * that process-wide bus; otherwise a launcher from an earlier test would still receive later
 * posts. Native loading is switched off before each test. Static Robolectric state such as logs,
 * toasts and dialogs is read through its latest entry.
 */
package com.jalbeza.app.talkingpuppy.mini_games.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.jalbeza.app.talkingpuppy.activities.PuzzleActivity;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.jalbeza.app.talkingpuppy.mini_games.coloring.activities.NewContentActivity;
import com.jalnetor.game.MiniGameType;
import com.jalnetor.game.interfaces.AdRewardsInterface;
import com.jalnetor.game.interfaces.AdsInterface;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterFeedback;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterRate;
import com.jalnetor.game.mini_games.app_rater.rate.events.ChangeScreenOrientationEvent;
import com.jalnetor.game.mini_games.app_rater.rate.events.EventRate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mini games menu and AndroidLauncher, the activity that hosts the libgdx games. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class MiniGamesTest {
    /**
     * Filled only by launch(), so tearDown unregisters exactly the launchers this test created.
     */
    private final List<AndroidLauncher> launchers = new ArrayList<>();

    @Before
    public void setUp() {
        // Set before any launcher is built, so creating the activity skips loading the libgdx
        // native libraries.
        GdxNativesLoader.disableNativesLoading = true;
    }

    @After
    public void tearDown() {
        // AndroidLauncher never unregisters itself.
        for (AndroidLauncher launcher : launchers) {
            // EventBus.getDefault() is a static singleton that outlives the test instance.
            EventBus.getDefault().unregister(launcher);
        }
    }

    private AndroidLauncher launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the game and its views
        // exist when this returns.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class, intent).setup().get();
        launchers.add(launcher);
        return launcher;
    }

    private AndroidLauncher launch(int gameType) {
        // The intent carries only the game type extra, such as GAME_BUBBLE_SMASHER or RATE_DIALOG.
        return launch(new Intent().putExtra(AndroidLauncher.GAME_TYPE, gameType));
    }

    private static ViewGroup content(Activity activity) {
        // The first child of android.R.id.content is the root view given to setContentView, whose
        // children the tests count.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void menuStartsBubbleSmasherInTheLauncherAndThePuzzle() {
        ChooseGameActivity menu = Robolectric.buildActivity(ChooseGameActivity.class).setup().get();
        ViewGroup choices = content(menu);
        // Index 0 starts bubble smasher and index 1 the puzzle, as the two clicks below show.
        assertEquals(2, choices.getChildCount());

        choices.getChildAt(1).performClick();
        // getNextStartedActivity removes the intent it returns, so the next read sees only the
        // following click.
        assertEquals(PuzzleActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        choices.getChildAt(0).performClick();
        Intent bubbles = shadowOf(menu).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), bubbles.getComponent().getClassName());
        // The default 0 differs from the expected 1, so a missing extra fails here.
        assertEquals(1, bubbles.getIntExtra(AndroidLauncher.GAME_TYPE, 0));
        // (?s) lets .* cross line breaks in the joined log list, and the pattern requires the
        // puzzle event before the bubbles event, in click order.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().matches("(?s).*mini_puzzle.*mini_bubbles.*"));

        AndroidLauncher launcher = launch(bubbles);
        // The application listener is the libgdx game, whose private fields are read by
        // reflection.
        Object game = launcher.getApplicationListener();
        assertEquals(MiniGameType.BUBBLE_SMASHER, ReflectionHelpers.getField(game, "miniGameType"));
        // The launcher is the game's event listener, so game callbacks reach the activity methods
        // exercised in the tests below.
        assertSame(launcher, ReflectionHelpers.getField(game, "gameEventListener"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.getRequestedOrientation());
        // The game's view, then the banner container on top of it.
        ViewGroup layout = content(launcher);
        assertEquals(2, layout.getChildCount());
        // Index 0 is the view built by the shadowed AndroidGraphics.
        assertSame(((com.badlogic.gdx.backends.android.AndroidGraphics) launcher.getGraphics()).getView(), layout.getChildAt(0));
    }

    @Test
    public void bannerFollowsTheGameAndPremiumUsersHaveNone() {
        AndroidLauncher launcher = launch(AndroidLauncher.GAME_BUBBLE_SMASHER);
        // The banner container sits at index 1, above the game view.
        RelativeLayout banner = (RelativeLayout) content(launcher).getChildAt(1);
        launcher.generalHideBanner();
        assertFalse(launcher.generalCheckBannerVisible());
        launcher.generalShowBanner(true);
        assertTrue(launcher.generalCheckBannerVisible());
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        // getRules() is indexed by verb; TRUE at ALIGN_PARENT_BOTTOM pins the banner to the bottom
        // edge.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // The flag is stored in preferences, so only launchers created after this see it; the new
        // one's layout holds just the game view.
        Preferences.putBoolean(launcher, Preferences.Keys.Premium, true);
        assertEquals(1, content(launch(AndroidLauncher.GAME_BUBBLE_SMASHER)).getChildCount());
    }

    @Test
    public void rateScreenEventsOpenTheStoreLogAndTurnTheScreen() {
        AndroidLauncher launcher = launch(AndroidLauncher.RATE_DIALOG);
        // RATE_DIALOG builds the same host around the app rater game.
        assertEquals(MiniGameType.APP_RATER, ReflectionHelpers.getField(launcher.getApplicationListener(), "miniGameType"));

        // A high rating, as the rate screen posts it.
        EventBus.getDefault().post(new AppRaterRate(5));
        // After a rating of 5, EventRate makes the launcher start an ACTION_VIEW intent for the
        // app's store page.
        EventBus.getDefault().post(new EventRate());
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalbeza.app.talkingpuppy", store.getDataString());

        // A low rating logs its stars and the text, and opens nothing.
        EventBus.getDefault().post(new AppRaterFeedback(2, "more bones"));
        // Null means nothing new started, because the store intent was already taken above.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Both ratings are logged as floats in posting order, and the feedback text follows the
        // 2-star rating.
        assertEquals("[rated 5.0, rated 2.0, feedback more bones]", messages("AppRater"));

        EventBus.getDefault().post(new ChangeScreenOrientationEvent(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        // The event's value goes straight to the activity's requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());

        // The rate screen closes the game with Gdx.app.exit(): the activity finishes and the caller's
        // onActivityResult runs.
        Gdx.app.exit();
        // The finish happens only once the main looper runs its pending work.
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.isFinishing());
        // No result was set, so the caller sees the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
    }

    /**
     * Joins the messages logged under the tag, in order, in List.toString form such as "[a, b]".
     */
    private static String messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages.toString();
    }

    @Test
    public void doneColoringOffersTheSavedPictureToAViewerThroughAContentUri() throws Exception {
        AndroidLauncher launcher = launch(AndroidLauncher.GAME_BUBBLE_SMASHER);
        // Seven bytes are written at the storage root under the name that is passed to
        // coloringAddPhotoToGallery below.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "coloring.png"))) {
            out.write("picture".getBytes());
        }
        // With these flags the call ends in a dialog whose positive button offers the picture to a
        // viewer.
        launcher.coloringAddPhotoToGallery("coloring.png", false, false, true);
        // The dialog appears only after the main looper runs.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A content URI rather than a file path, read by the viewer through the content resolver
        // with the read grant checked next.
        assertEquals("content", view.getData().getScheme());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = launcher.getContentResolver().openInputStream(view.getData())) {
            byte[] read = new byte[16];
            // A 16-byte buffer holds the 7 written bytes, and reading them back shows the URI
            // resolves to the file written above.
            assertEquals("picture", new String(read, 0, in.read(read)));
        }
    }

    @Test
    public void adsToastAndNetworkCallbacksFromTheGame() {
        AndroidLauncher launcher = launch(AndroidLauncher.GAME_BUBBLE_SMASHER);
        final List<String> calls = new ArrayList<>();

        // No interstitial is shown; the action is handed to the render thread, not run here.
        launcher.generalLoadInterstitialWithAction(new AdsInterface() {
            @Override
            public void startAction() {
                calls.add("action");
            }
        });
        assertTrue(calls.isEmpty());
        // getRunnables() is the libgdx queue run on the render thread; running its single entry by
        // hand is what adds "action".
        assertEquals(1, launcher.getRunnables().size);
        launcher.getRunnables().get(0).run();

        launcher.generalShowAdRewardWithAction(new AdRewardsInterface() {
            @Override
            public void startActionSuccess() {
                calls.add("reward");
            }

            @Override
            public void startActionFailed() {
                calls.add("no reward");
            }
        });
        // "no reward" is recorded without running the queue, so the failure callback runs during
        // the call itself.
        assertEquals("[action, no reward]", calls.toString());

        launcher.generalShowToast("Best score!");
        assertEquals("Best score!", ShadowToast.getTextOfLatestToast());

        // Robolectric starts with a connected active network; clearing it with null makes the
        // check return false.
        assertTrue(launcher.generalCheckNetworkConnection());
        shadowOf(launcher.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(launcher.generalCheckNetworkConnection());
    }

    @Test
    public void newContentScreenWaitsForTheStoragePermission() {
        AndroidLauncher launcher = launch(AndroidLauncher.GAME_BUBBLE_SMASHER);
        launcher.coloringLaunchNewContentActivity();
        // The storage permission is not granted by default, so the launcher asks for it, and
        // results must come back with this request code.
        assertEquals(1455, shadowOf(launcher).getLastRequestedPermission().requestCode);
        // The permission request is itself recorded as a started intent, and it has no component.
        assertNull(shadowOf(launcher).getNextStartedActivity().getComponent()); // only the system's request

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial starts nothing and shows a toast instead.
        launcher.onRequestPermissionsResult(1455, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals("Cannot download new backgrounds without permission!", ShadowToast.getTextOfLatestToast());
        launcher.onRequestPermissionsResult(1455, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(NewContentActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Once the application holds the permission, the launcher skips the request and opens the
        // screen at once.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.coloringLaunchNewContentActivity();
        assertEquals(NewContentActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
