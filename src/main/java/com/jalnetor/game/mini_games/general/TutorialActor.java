package com.jalnetor.game.mini_games.general;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A tutorial overlay that a touch outside it, or Back, hides.
 */
public class TutorialActor extends Actor {

	public boolean tutorialIsVisible() {
		return isVisible();
	}

	public void hide() {
		setVisible(false);
	}

	public Rectangle getRectangle() {
		return new Rectangle(getX(), getY(), getWidth(), getHeight());
	}
}
