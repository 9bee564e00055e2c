package com.jalbeza.app.talkingpuppy.listeners;

/**
 * Host-side operations: button visibility, puzzle finish and orientation requests.
 */
public interface ActivityServices {

    void buttonsEatVisibility(int var);

    void updateButtonsVisibilty(MenuType status);

    void finishPuzzle();

    void setActivityOrientation(int var, int x, int y);

    /**
     * Passed to updateButtonsVisibilty to choose between the full menu and close only.
     */
    enum MenuType {
        FULL,
        CLOSE_ONLY
    }
}
