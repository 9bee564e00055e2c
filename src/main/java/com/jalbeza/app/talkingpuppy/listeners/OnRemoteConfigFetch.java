/*
 * Declares one no-argument callback, remoteConfigFetched, for implementers to run when notified.
 */
package com.jalbeza.app.talkingpuppy.listeners;

public interface OnRemoteConfigFetch {
	void remoteConfigFetched();
}
