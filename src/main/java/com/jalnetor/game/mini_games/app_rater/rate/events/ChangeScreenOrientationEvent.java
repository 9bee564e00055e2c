package com.jalnetor.game.mini_games.app_rater.rate.events;

/**
 * Asks the platform for a screen orientation, one of Android's ActivityInfo.SCREEN_ORIENTATION_*
 * values.
 */
public class ChangeScreenOrientationEvent {

	private final int orientation;

	public ChangeScreenOrientationEvent(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}
}
