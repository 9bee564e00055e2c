package com.jalnetor.game.mini_games.app_rater.rate.events;

/**
 * Posted when the rate screen is about to open.
 */
public class AppRaterShow {
}
