package com.jalnetor.game.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.jalnetor.game.GameEventListener;
import com.jalnetor.game.MiniGameType;

/**
 * Shows screens on the running game and hands out its platform listener. Used on the render
 * thread only.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private Game game;
	private GameEventListener gameEventListener;

	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * Takes over the game and shows the first screen of its type.
	 */
	public void initialize(Game game, GameEventListener gameEventListener, MiniGameType miniGameType) {
		this.game = game;
		this.gameEventListener = gameEventListener;

		switch (miniGameType) {
		case BUBBLE_SMASHER:
			show(Screen.BUBBLE_SMASHER_SCREEN);
			break;
		case APP_RATER:
			show(Screen.APP_RATER_SCREEN);
			break;
		default:
			// The other mini games are not part of this project.
			Gdx.app.exit();
			break;
		}
	}

	public GameEventListener getGameEventListener() {
		return gameEventListener;
	}

	public com.badlogic.gdx.Screen getScreen() {
		return game.getScreen();
	}

	public void show(Screen screen) {
		game.setScreen(screen.createScreen());
	}
}
