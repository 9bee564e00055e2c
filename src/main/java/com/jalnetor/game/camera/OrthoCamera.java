package com.jalnetor.game.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * A 720x1280 virtual camera stretched over the whole screen.
 */
public class OrthoCamera extends OrthographicCamera {

	public OrthoCamera() {
		resize();
	}

	public void resize() {
		setToOrtho(false, 720.0f, 1280.0f);
	}
}
