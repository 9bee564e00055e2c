package com.jalnetor.game.mini_games.app_rater.rate.events;

/**
 * A low rating given on the rate screen, with the text the user typed.
 */
public class AppRaterFeedback {

	private final int stars;
	private final String message;

	public AppRaterFeedback(int stars, String message) {
		this.stars = stars;
		this.message = message;
	}

	public int getStars() {
		return stars;
	}

	public String getMessage() {
		return message;
	}
}
