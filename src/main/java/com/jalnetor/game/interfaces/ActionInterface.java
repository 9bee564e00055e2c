package com.jalnetor.game.interfaces;

/**
 * The action handed to the unlock dialogs of games whose code is not in this project.
 */
public interface ActionInterface {
}
