package com.jalnetor.game.interfaces;

/**
 * What to do once an interstitial has closed, or failed to show.
 */
public interface AdsInterface {

	void startAction();
}
