package com.jalnetor.game.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.jalnetor.game.Assets;
import com.jalnetor.game.GameEventListener;
import com.jalnetor.game.MiniGameType;
import com.jalnetor.game.screen.Screen;
import com.jalnetor.game.screen.ScreenManager;

/**
 * The libgdx game that hosts one mini game. The listener may be null; the screens then skip what
 * the platform would do.
 */
public class JalneTorGame extends Game {

	private final GameEventListener gameEventListener;
	private final MiniGameType miniGameType;

	public JalneTorGame(GameEventListener gameEventListener, MiniGameType miniGameType) {
		this.gameEventListener = gameEventListener;
		this.miniGameType = miniGameType;
	}

	@Override
	public void create() {
		// Back goes to the screens instead of closing the activity.
		Gdx.input.setCatchKey(Keys.BACK, true);
		ScreenManager.getInstance().initialize(this, gameEventListener, miniGameType);
	}

	/**
	 * Shows the screen on the render thread; the platform calls this from an ad callback on its own
	 * thread.
	 */
	public void showLevelEndScreen(final Screen screen) {
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				ScreenManager.getInstance().show(screen);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		Assets.dispose();
	}
}
