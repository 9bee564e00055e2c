/*
 * Declares callbacks a host activity provides: button visibility, menu layout choice, puzzle
 * finishing, and orientation per puzzle level.
 */
package com.jalbeza.app.talkingpuppy.listeners;

public interface ActivityServices {

    void buttonsEatVisibility(int visibility);

    void updateButtonsVisibilty(MenuType menuType);

    void finishPuzzle();

    void setActivityOrientation(int orientation, int puzzle, int level);

    enum MenuType {
        FULL,
        CLOSE_ONLY
    }
}
