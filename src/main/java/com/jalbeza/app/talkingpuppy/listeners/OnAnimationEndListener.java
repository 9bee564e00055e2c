/*
 * Declares one no-argument callback that implementers run when notified of an animation ending.
 */
package com.jalbeza.app.talkingpuppy.listeners;

public interface OnAnimationEndListener {
	void onAnimationEnd();
}
