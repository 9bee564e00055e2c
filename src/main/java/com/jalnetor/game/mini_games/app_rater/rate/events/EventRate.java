package com.jalnetor.game.mini_games.app_rater.rate.events;

/**
 * Asks the platform to open the app's store page.
 */
public class EventRate {
}
