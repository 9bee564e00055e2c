package com.jalnetor.game.mini_games.app_rater.rate.events;

/**
 * A high rating given on the rate screen.
 */
public class AppRaterRate {

	private final int stars;

	public AppRaterRate(int stars) {
		this.stars = stars;
	}

	public int getStars() {
		return stars;
	}
}
