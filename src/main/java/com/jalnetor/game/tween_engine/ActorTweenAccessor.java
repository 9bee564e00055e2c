/*
 * Exposes an actor's colour alpha to the tween engine as a single value; both methods ignore
 * tweenType, so ALPHA and any other type fade the actor the same way.
 */
package com.jalnetor.game.tween_engine;

import com.badlogic.gdx.scenes.scene2d.Actor;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine fade scene2d actors.
 */
public class ActorTweenAccessor implements TweenAccessor<Actor> {

	public static final int ALPHA = 0;

	@Override
	public int getValues(Actor target, int tweenType, float[] returnValues) {
		returnValues[0] = target.getColor().a;
		return 1;
	}

	@Override
	public void setValues(Actor target, int tweenType, float[] newValues) {
		target.getColor().a = newValues[0];
	}
}
