/*
 * Robolectric tests for the video live wallpaper service and its settings screen. startEngine does
 * what the system does before showing an engine: create it and attach a fresh surface. setUp
 * records every MediaPlayer in creation order and names raw-resource descriptors "raw@offset", so
 * a player's data source can be compared with raw(id). The preferences read are
 * PREF_SELECTED_VIDEO, which picks the background; prefSettingsSound, which adds a looping sound
 * player; and prefSettingsShortcut, which controls double tap to settings. AttachedEngine makes
 * every engine report that it is not a preview.
 */
package com.jalbeza.app.talkingpuppy.wallpaper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.TestMedia;
import com.jalbeza.app.talkingpuppy.preferences.SeeMorePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.AttachedEngine.class)
public class WallpaperTest {

    /** The system attaches an engine before it shows it; here it is the home screen, not a preview. */
    @Implements(WallpaperService.Engine.class)
    public static class AttachedEngine {
        /**
         * Applies to every engine in these tests, including the one a later test calls the
         * preview.
         */
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    /**
     * Creation order puts the video player first and the sound player second, as the assertions
     * read them.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;
    private SharedPreferences prefs;
    private VideoWallpaperService service;

    @Before
    public void setUp() {
        TestMedia.provideMediaInfo();
        // A raw resource is a slice of the package: its offset names it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Called for each new MediaPlayer, including those the service creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // setupService runs the service's onCreate.
        service = Robolectric.setupService(VideoWallpaperService.class);
    }

    private WallpaperService.Engine startEngine() {
        WallpaperService.Engine engine = service.onCreateEngine();
        // Each call makes a new holder, so engines never share a surface.
        SurfaceHolder holder = new SurfaceView(app).getHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        return engine;
    }

    private DataSource raw(int id) throws Exception {
        // Builds the same "raw@offset" string as the transform in setUp, so equal sources mean the
        // player got this raw resource.
        return DataSource.toDataSource("raw@" + app.getResources().openRawResourceFd(id).getStartOffset());
    }

    private static ShadowMediaPlayer shadow(MediaPlayer player) {
        return Shadow.extract(player);
    }

    @Test
    public void visibleLoopsTheChosenBackgroundWithItsSoundAndHiddenReleasesBoth() throws Exception {
        prefs.edit().putString("PREF_SELECTED_VIDEO", "Background 2").putBoolean("prefSettingsSound", true).commit();
        WallpaperService.Engine engine = startEngine();

        engine.onVisibilityChanged(true);
        // Playback starts on the main looper, which is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, players.size());
        ShadowMediaPlayer video = shadow(players.get(0));
        ShadowMediaPlayer sound = shadow(players.get(1));
        // Background 2 plays animation_8, looped, with sound_9 as its looping sound.
        assertEquals(raw(R.raw.animation_8), video.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, video.getState());
        assertTrue(players.get(0).isLooping());
        // The sound player is created from a resource id rather than from a descriptor.
        assertEquals(R.raw.sound_9, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertTrue(players.get(1).isLooping());

        engine.onVisibilityChanged(false);
        // END means released, so hiding releases both players rather than pausing them.
        assertEquals(ShadowMediaPlayer.State.END, video.getState());
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    @Test
    public void thePreviewAndTheInstalledWallpaperEachReleaseTheirOwnVideo() {
        WallpaperService.Engine installed = startEngine();
        installed.onVisibilityChanged(true);
        WallpaperService.Engine preview = startEngine();
        preview.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // One player per engine and no sound, since the sound preference is unset.
        assertEquals(2, players.size());

        installed.onVisibilityChanged(false);
        // Hiding one engine releases only its own player; the other keeps playing.
        assertEquals(ShadowMediaPlayer.State.END, shadow(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow(players.get(1)).getState());
    }

    @Test
    public void soundOffPlaysOnlyTheVideo() throws Exception {
        // With no sound preference set, only the video player is created.
        prefs.edit().putString("PREF_SELECTED_VIDEO", "Background 4").commit();
        startEngine().onVisibilityChanged(true);
        assertEquals(1, players.size());
        assertEquals(raw(R.raw.animation_12), shadow(players.get(0)).getDataSource());
    }

    private static void doubleTap(WallpaperService.Engine engine) {
        // Two taps 160 ms apart at the same point, each held for 60 ms, form a double tap within
        // the platform's double tap timeout.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(160, 160, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(160, 220, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void doubleTapOpensTheSettingsOnlyWhileTheShortcutIsOn() {
        WallpaperService.Engine engine = startEngine();
        doubleTap(engine);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // With no shortcut preference stored, the first double tap already opens the settings.
        assertEquals(VideoPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // The start comes from a service context, so Android requires NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        prefs.edit().putBoolean("prefSettingsShortcut", false).commit();
        doubleTap(engine);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** camocode:textSize="@android:dimen/app_icon_size" and camocode:textColor="@color/red" give these ids. */
    @Test
    public void seeMoreTextTakesItsSizeAndColourFromTheReferencedResources() {
        SeeMorePreference seeMore = new SeeMorePreference(app, Robolectric.buildAttributeSet().build());
        // Reflection stores the resource ids the attribute parsing would otherwise have set.
        ReflectionHelpers.setField(seeMore, "textSize", android.R.dimen.app_icon_size);
        ReflectionHelpers.setField(seeMore, "textColor", R.color.red);
        ViewGroup parent = new FrameLayout(app);
        // Passing null as the convert view makes the preference inflate a new row.
        TextView text = seeMore.getView(null, parent).findViewById(R.id.txvLinkDescription);
        assertEquals(app.getResources().getDimension(android.R.dimen.app_icon_size), text.getTextSize(), 0);
        assertEquals(app.getResources().getColor(R.color.red), text.getCurrentTextColor());
    }

    @Test
    public void settingsStoreTheChosenBackgroundAndShowItsLabel() {
        prefs.edit().putString("PREF_SELECTED_VIDEO", "Background 3").commit();
        VideoPreferenceActivity activity = Robolectric.buildActivity(VideoPreferenceActivity.class).setup().get();
        ListPreference background = (ListPreference) activity.findPreference("select_video");
        // The summary shows the stored label.
        assertEquals("Background 3", background.getSummary());
        ListView screen = activity.getListView();
        // Row 4 of the preference list is the see-more entry.
        View seeMore = screen.getAdapter().getView(4, null, screen);
        assertEquals("More funny apps", ((TextView) seeMore.findViewById(R.id.txvLinkDescription)).getText().toString());

        // Row 0 is the background list, and clicking it opens the choice dialog.
        screen.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        ListAdapter adapter = rows.getAdapter();
        // Four backgrounds; "Background n" sits at row n - 1, so the stored Background 3 is the
        // checked row 2.
        assertEquals(4, adapter.getCount());
        assertTrue(((CheckedTextView) adapter.getView(2, null, rows).findViewById(R.id.check)).isChecked());
        View second = adapter.getView(1, null, rows);
        assertFalse(((CheckedTextView) second.findViewById(R.id.check)).isChecked());

        // Picking row 1 stores "Background 2", closes the dialog and updates the summary.
        rows.performItemClick(second, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Background 2", prefs.getString("PREF_SELECTED_VIDEO", null));
        assertEquals("Background 2", background.getSummary());
    }
}
