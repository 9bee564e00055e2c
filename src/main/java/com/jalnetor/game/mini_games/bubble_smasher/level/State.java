/*
 * Names the four phases a bubble smasher level can be in.
 */
package com.jalnetor.game.mini_games.bubble_smasher.level;

public enum State {
	TUTORIAL, READY_TO_START, RUN, PAUSE
}
