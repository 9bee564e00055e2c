package com.jalbeza.app.talkingpuppy.application;

import android.app.Application;

/** Keeps the current puzzle and level while the puzzle screen is recreated. */
public class WallpaperApplication extends Application {
    private int currentPuzzle;
    private int currentLevel;

    public int getCurrentPuzzle() {
        return currentPuzzle;
    }

    public void setCurrentPuzzle(int currentPuzzle) {
        this.currentPuzzle = currentPuzzle;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }
}
