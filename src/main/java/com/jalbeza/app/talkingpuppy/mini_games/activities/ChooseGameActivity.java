/*
 * Builds a vertical menu in code, with one button per mini game. A tap logs the selection to
 * Analytics under that game's event name, then starts that game's activity with an intent prepared
 * when the menu was created.
 */
package com.jalbeza.app.talkingpuppy.mini_games.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalbeza.app.talkingpuppy.activities.PuzzleActivity;
import com.jalbeza.app.talkingpuppy.tools.Analytics;

/** Menu of the mini games this app holds: bubble smasher and the puzzle. */
public class ChooseGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The bubble smasher runs inside AndroidLauncher, which learns which game to start from
        // the GAME_TYPE extra.
        layout.addView(gameButton("Bubble smasher", Analytics.MiniGameBubbles,
                new Intent(this, AndroidLauncher.class).putExtra(AndroidLauncher.GAME_TYPE, AndroidLauncher.GAME_BUBBLE_SMASHER)));
        layout.addView(gameButton("Puzzle", Analytics.MiniGamePuzzle, new Intent(this, PuzzleActivity.class)));
        setContentView(layout);
    }

    /**
     * The same intent is reused on every tap, and the event is logged before the activity starts.
     */
    private Button gameButton(String text, final String event, final Intent intent) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logMiniGameSelectEvent(ChooseGameActivity.this, event);
                startActivity(intent);
            }
        });
        return button;
    }
}
