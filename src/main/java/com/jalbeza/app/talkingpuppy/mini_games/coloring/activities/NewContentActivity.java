package com.jalbeza.app.talkingpuppy.mini_games.coloring.activities;

import android.app.Activity;

/** Screen of new coloring pages, opened by AndroidLauncher; the coloring game is not in this project. */
public class NewContentActivity extends Activity {
}
