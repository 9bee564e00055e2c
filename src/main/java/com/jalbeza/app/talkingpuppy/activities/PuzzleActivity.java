/*
 * Hosts a PuzzleView and acts as its ActivityServices callback. The chosen puzzle and level are
 * kept in WallpaperApplication rather than in this activity, so onCreate can restore them when the
 * activity is created again. When PuzzleView reports a finished puzzle, a blinking button appears;
 * tapping it goes through an interstitial and then advances to the next picture. Other buttons
 * reset the puzzle, page through pictures, show the picture in a dialog or choose a difficulty
 * level.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.camocode.android.ads.ActionAdListener;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.application.WallpaperApplication;
import com.jalbeza.app.talkingpuppy.listeners.ActivityServices;
import com.jalbeza.app.talkingpuppy.views.PuzzleView;

public class PuzzleActivity extends BaseActivity implements ActivityServices {

    ImageButton buttonPuzzleNextAlterFinish;
    PuzzleView puzzleView;
    /**
     * Mirrors the level last applied to the PuzzleView, starting at 0.
     */
    private int currentLevel=0;

    /**
     * Saves the puzzle and level in the application object before requesting the orientation, so
     * that if the activity is recreated, onCreate reads them back from there.
     */
    @Override
    public void setActivityOrientation(int orientation, int puzzle, int level) {
        Log.d("talking_puppy", "Set current puzzle to " + puzzle + " " + level);
        ((WallpaperApplication) getApplicationContext()).setCurrentPuzzle(puzzle);
        ((WallpaperApplication) getApplicationContext()).setCurrentLevel(level);
        setRequestedOrientation(orientation);
    }

    @Override
    public void updateButtonsVisibilty(MenuType menuType) {

    }

    @Override
    public void buttonsEatVisibility(int visibility) {

    }

    /**
     * Shows the next button and makes it blink until it is tapped. Alpha goes from 1 to 0 in 500
     * ms, REVERSE fades it back in, and INFINITE repeats the cycle, so one full blink takes 1000
     * ms.
     */
    @Override
    public void finishPuzzle() {
        buttonPuzzleNextAlterFinish.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        buttonPuzzleNextAlterFinish.startAnimation(anim);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);

        puzzleView = (PuzzleView) findViewById(R.id.puzzleView);
        puzzleView.setActivityServices(this);
        // A current puzzle of 0 counts as none chosen, so PuzzleView keeps its own starting state.
        // Otherwise the stored puzzle and level are restored, and the level is copied into
        // currentLevel.
        if (((WallpaperApplication) getApplicationContext()).getCurrentPuzzle() != 0) {
            puzzleView.resetPuzzle(((WallpaperApplication) getApplicationContext()).getCurrentPuzzle(),
                    ((WallpaperApplication) getApplicationContext()).getCurrentLevel());
            currentLevel = ((WallpaperApplication) getApplicationContext()).getCurrentLevel();
            puzzleView.setLevel(currentLevel);
        }

        ImageButton buttonPuzzleReset = (ImageButton) findViewById(R.id.buttonPuzzleReset);
        buttonPuzzleReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset uses the puzzle and level stored in the application object, not
                // currentLevel.
                puzzleView.resetPuzzle(((WallpaperApplication) getApplicationContext()).getCurrentPuzzle(),
                        ((WallpaperApplication) getApplicationContext()).getCurrentLevel());
            }
        });

        buttonPuzzleNextAlterFinish = (ImageButton) findViewById(R.id.buttonPuzzleNextAlterFinish);
        buttonPuzzleNextAlterFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next picture loads only from the ad listener's startAction callback.
                adsManager.showInterstitial(PuzzleActivity.this, new ActionAdListener() {
                    @Override
                    public void startAction() {
                        // The view changes are posted to the UI thread, so they run there
                        // whichever thread delivers the ad callback.
                        PuzzleActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the infinite blink before hiding the button stops it,
                                // so a later finishPuzzle starts a fresh animation.
                                buttonPuzzleNextAlterFinish.clearAnimation();
                                buttonPuzzleNextAlterFinish.setVisibility(View.GONE);
                                puzzleView.nextPicture();
                            }
                        });
                    }
                });
            }
        });

        ImageButton buttonShowPicture = (ImageButton) findViewById(R.id.buttonPuzzleShowPicture);
        buttonShowPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout;

                // Any orientation other than portrait, including square or undefined, gets the
                // landscape layout.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    layout = inflater.inflate(R.layout.puzzle_show_picture_landscape,
                            (ViewGroup) findViewById(R.id.root));
                } else {
                    layout = inflater.inflate(R.layout.puzzle_show_picture,
                            (ViewGroup) findViewById(R.id.root));
                }

                ImageView imageView = (ImageView) layout.findViewById(R.id.puzzleImageView);
                imageView.setImageBitmap(puzzleView.getBitmapPuzzle());

                Button buttonOK = (Button) layout.findViewById(R.id.buttonDialogPuzzleOK);
                AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleActivity.this);
                builder.setView(layout);
                // The dialog has no built-in buttons; the layout's own OK button dismisses it,
                // which is why alertDialog is final and captured by that listener.
                final AlertDialog alertDialog = builder.create();

                buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

        ImageButton buttonPuzzlePrev = (ImageButton) findViewById(R.id.buttonPuzzlePrev);
        buttonPuzzlePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                puzzleView.prevPicture();
            }
        });

        ImageButton buttonPuzzleNext = (ImageButton) findViewById(R.id.buttonPuzzleNext);
        buttonPuzzleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                puzzleView.nextPicture();
            }
        });

        ImageButton buttonPuzzleSetting = (ImageButton) findViewById(R.id.buttonPuzzleSettings);
        buttonPuzzleSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleActivity.this);
                builder.setTitle(getString(R.string.puzzle_level));
                // The list order sets the level numbers: easy is 0, medium 1 and hard 2. Picking
                // hard passes which = 2 to setLevel and stores 2 in currentLevel.
                String[] levels = {getString(R.string.puzzle_level_easy),
                        getString(R.string.puzzle_level_medium),
                        getString(R.string.puzzle_level_hard)};
                builder.setItems(levels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        puzzleView.setLevel(which);
                        currentLevel=which;
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });


    }

}
