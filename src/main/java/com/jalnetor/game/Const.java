package com.jalnetor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Values shared by the mini games. The preferences are opened on first use, so Gdx.app must exist
 * by then.
 */
public interface Const {

	Preferences prefs = Gdx.app.getPreferences("jalnetor_game");
}
