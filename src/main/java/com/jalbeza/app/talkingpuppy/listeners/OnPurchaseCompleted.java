/*
 * Declares one no-argument callback, postPurchaseAction, for implementers to run when notified.
 */
package com.jalbeza.app.talkingpuppy.listeners;

public interface OnPurchaseCompleted {
	void postPurchaseAction();
}
