/*
 * Robolectric tests for the swap puzzle. open() goes through the menu so PuzzleActivity gets the
 * same intent the menu sends, then the tests drive PuzzleView with synthetic touches and button
 * clicks. They read its public lists, puzzles (pieces in their current order) and destinations
 * (grid cells), and each entry's public number and rect by reflection. A swap is a press at one
 * cell's centre and a release at another's; solving puts number i at position i for every i. The
 * qualifiers fix the screen at 360 by 640 dp so cell bounds are predictable.
 */
package com.jalbeza.app.talkingpuppy.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.activities.PuzzleActivity;
import com.jalbeza.app.talkingpuppy.application.WallpaperApplication;
import com.jalbeza.app.talkingpuppy.mini_games.activities.ChooseGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PuzzleTest {

    /**
     * Kept so click() and recreate() act on the activity open() built.
     */
    private ActivityController<PuzzleActivity> controller;

    private PuzzleView open() {
        ChooseGameActivity choose = Robolectric.buildActivity(ChooseGameActivity.class).setup().get();
        ViewGroup menu = (ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(1).performClick();
        Intent intent = shadowOf(choose).getNextStartedActivity();
        controller = Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
        return (PuzzleView) controller.get().findViewById(R.id.puzzleView);
    }

    private static Object field(Object piece, String name) throws Exception {
        // getField finds public fields only, including inherited ones; setAccessible lets the read
        // go through even if the entry's class is not public.
        java.lang.reflect.Field f = piece.getClass().getField(name);
        f.setAccessible(true);
        return f.get(piece);
    }

    private static List<Integer> order(PuzzleView view) throws Exception {
        List<Integer> numbers = new ArrayList<>();
        // Numbers in current position order; a solved puzzle gives 0, 1, ..., n-1.
        for (Object piece : view.puzzles) numbers.add((Integer) field(piece, "number"));
        return numbers;
    }

    private static Rect cell(PuzzleView view, int i) throws Exception {
        return (Rect) field(view.destinations.get(i), "rect");
    }

    private static void drag(PuzzleView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Only down and up are sent, with no move events between them, so the view decides from
        // the release point.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void swap(PuzzleView view, int from, int to) throws Exception {
        Rect a = cell(view, from), b = cell(view, to);
        // Centres lie well inside the cells, clear of the 2-pixel insets around each one.
        drag(view, a.exactCenterX(), a.exactCenterY(), b.exactCenterX(), b.exactCenterY());
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    @Test
    public void cutShuffledSwappedUntilSolvedThenNextPicture() throws Exception {
        PuzzleView view = open();
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        // 3 x 2 cut of the first picture: piece n is column n / 2, row n % 2 of the bitmap
        int w = view.getBitmapPuzzle().getWidth(), h = view.getBitmapPuzzle().getHeight();
        // The first picture is 480 pixels wide.
        assertEquals(480, w);
        for (Object piece : view.puzzles) {
            int n = (Integer) field(piece, "number");
            // For example piece 3 is column 1, row 1: left 480*1/3 = 160, top h/2, right 320,
            // bottom h.
            assertEquals(new Rect(w * (n / 2) / 3, h * (n % 2) / 2, w * (n / 2 + 1) / 3, h * (n % 2 + 1) / 2),
                    field(piece, "rect"));
        }
        List<Integer> before = order(view);
        swap(view, 0, 1);
        List<Integer> after = order(view);
        // A single swap exchanges exactly the two entries.
        assertEquals(before.get(0), after.get(1));
        assertEquals(before.get(1), after.get(0));

        // For each position, the piece numbered i is found and swapped into place, so at most one
        // swap per position is needed.
        for (int i = 0; i < view.puzzles.size(); i++) {
            int at = order(view).indexOf(i);
            if (at != i) swap(view, at, i);
        }
        View next = controller.get().findViewById(R.id.buttonPuzzleNextAlterFinish);
        // Solving shows the next button with a blinking animation that repeats forever.
        assertEquals(View.VISIBLE, next.getVisibility());
        Animation blink = next.getAnimation();
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
        assertFalse(blink.hasEnded());

        // the whole picture in a dialog that OK closes
        click(R.id.buttonPuzzleShowPicture);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ImageView picture = dialog.findViewById(R.id.puzzleImageView);
        // The dialog shows the very Bitmap the puzzle was cut from.
        assertSame(view.getBitmapPuzzle(), ((BitmapDrawable) picture.getDrawable()).getBitmap());
        dialog.findViewById(R.id.buttonDialogPuzzleOK).performClick();
        assertFalse(dialog.isShowing());

        next.performClick();
        assertEquals(View.GONE, next.getVisibility());
        assertNull(next.getAnimation());
        // Next clears the blink, hides the button, moves to picture 1, stores it in the
        // application and clears the finished flag.
        assertEquals(1, view.currentFrame);
        assertEquals(1, ((WallpaperApplication) controller.get().getApplication()).getCurrentPuzzle());
        assertFalse(view.finished);
    }

    @Test
    public void eachLevelHasItsGridAndSurvivesRecreation() throws Exception {
        PuzzleView view = open();
        // Columns by rows for each level: 6, 15 and 24 pieces.
        int[][] grids = {{3, 2}, {5, 3}, {6, 4}};
        for (int level = 0; level < 3; level++) {
            click(R.id.buttonPuzzleSettings);
            // The settings dialog lists the levels in order, so item index equals level.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(level);
            int cells = grids[level][0] * grids[level][1];
            assertEquals(cells, view.puzzles.size());
            assertEquals(cells, view.destinations.size());
            // Cell 0 is the first grid cell inset by 2 pixels; at level 0 on width W and height H
            // that is (2, 2, W/3 - 2, H/2 - 2).
            assertEquals(new Rect(2, 2, view.getWidth() / grids[level][0] - 2, view.getHeight() / grids[level][1] - 2),
                    cell(view, 0));
            // The last cell is the bottom-right one, from (W*(c-1)/c + 2, H*(r-1)/r + 2) to (W -
            // 2, H - 2).
            assertEquals(new Rect(view.getWidth() * (grids[level][0] - 1) / grids[level][0] + 2,
                    view.getHeight() * (grids[level][1] - 1) / grids[level][1] + 2,
                    view.getWidth() - 2, view.getHeight() - 2), cell(view, cells - 1));
        }
        // Two nexts move to picture 2 while the 6 by 4 level chosen last stays set.
        click(R.id.buttonPuzzleNext);
        click(R.id.buttonPuzzleNext);

        // recreate() destroys and rebuilds the activity; the picture index and the 24-piece level
        // both survive it.
        controller.recreate();
        PuzzleView again = (PuzzleView) controller.get().findViewById(R.id.puzzleView);
        assertEquals(2, again.currentFrame);
        assertEquals(24, again.puzzles.size());
    }

    @Test
    public void releaseInTheGapBetweenCellsSwapsNothing() throws Exception {
        PuzzleView view = open();
        List<Integer> before = order(view);
        Rect first = cell(view, 0);
        // x = W/3 lies between the first column's right edge W/3 - 2 and the next column's left
        // edge W/3 + 2, so the release hits no cell.
        drag(view, first.exactCenterX(), first.exactCenterY(), view.getWidth() / 3, first.exactCenterY());
        assertEquals(before, order(view));

        // A press in the gap selects nothing, so a release on another cell swaps nothing either.
        Rect second = cell(view, 1);
        // The press is in the same gap as the release above.
        drag(view, view.getWidth() / 3, first.exactCenterY(), second.exactCenterX(), second.exactCenterY());
        assertEquals(before, order(view));
    }

    @Test
    public void prevFromTheFirstPictureWrapsToTheLastAndNextBack() {
        PuzzleView view = open();
        click(R.id.buttonPuzzlePrev);
        // Going back from picture 0 wraps to 7, so there are eight pictures.
        assertEquals(7, view.currentFrame);
        assertEquals(0, controller.get().getRequestedOrientation()); // 21.jpg is landscape
        // The landscape picture is 800 pixels wide.
        assertEquals(800, view.getBitmapPuzzle().getWidth());
        click(R.id.buttonPuzzleNext);
        assertEquals(0, view.currentFrame);
        // 1 is portrait, the orientation of picture 0.
        assertEquals(1, controller.get().getRequestedOrientation());
    }
}
