package com.jalnetor.game.interfaces;

/**
 * The outcome of a rewarded ad.
 */
public interface AdRewardsInterface {

	void startActionSuccess();

	void startActionFailed();
}
