package com.jalnetor.game.mini_games.bubble_smasher.entity;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.jalnetor.game.Assets;
import com.jalnetor.game.Const;
import com.jalnetor.game.camera.OrthoCamera;
import com.jalnetor.game.screen.ScreenManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bubbles rise from the bottom; a touch on one smashes it for a point and a coin. A bubble that
 * escapes off the top ends the round: a higher score becomes the best score, the field is cleared
 * and the screen pauses. run() releases the bubbles on the screen's executor thread while the game
 * runs and is not paused.
 */
public class EntityManager extends InputAdapter implements Runnable {

	private static final long RELEASE_INTERVAL = 800;
	private final OrthoCamera camera;
	private final List<Sprite> bubbles = new CopyOnWriteArrayList<Sprite>();
	private volatile boolean isRunning = true;
	private volatile boolean isPause = true;
	private int score;
	private int totalCoins;

	public EntityManager(OrthoCamera camera, Stage stageUI) {
		this.camera = camera;
	}

	@Override
	public void run() {
		while (isRunning && !isPause) {
			Sprite bubble = new Sprite(Assets.bubbleSmasherAssets.textureBubble);
			bubble.setPosition(MathUtils.random(camera.viewportWidth - bubble.getWidth()), -bubble.getHeight());
			bubbles.add(bubble);
			try {
				Thread.sleep(RELEASE_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void update(float delta) {
		// Bubbles rise faster as the score grows.
		float speed = 240 + 12 * score;
		for (Sprite bubble : bubbles) {
			bubble.translateY(speed * delta);
			if (bubble.getY() > camera.viewportHeight) {
				endRound();
				return;
			}
		}
	}

	private void endRound() {
		if (score > Const.prefs.getInteger("prefsBestScore")) {
			Const.prefs.putInteger("prefsBestScore", score);
			Const.prefs.flush();
		}
		reset();
		ScreenManager.getInstance().getScreen().pause();
	}

	/**
	 * Draws the background, the bubbles and the score in the top left corner.
	 */
	public void render(SpriteBatch batch) {
		batch.draw(Assets.bubbleSmasherAssets.textureBackground, 0, 0, camera.viewportWidth, camera.viewportHeight);
		for (Sprite bubble : bubbles) {
			bubble.draw(batch);
		}
		String points = String.valueOf(score);
		for (int i = 0; i < points.length(); i++) {
			Texture digit = Assets.bubbleSmasherAssets.listDigits.get(points.charAt(i) - '0');
			batch.draw(digit, 20 + i * digit.getWidth(), camera.viewportHeight - 20 - digit.getHeight());
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		Vector3 touch = camera.unproject(new Vector3(screenX, screenY, 0));
		for (Sprite bubble : bubbles) {
			if (bubble.getBoundingRectangle().contains(touch.x, touch.y)) {
				bubbles.remove(bubble);
				score++;
				totalCoins++;
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the bubbles and the score of the round; the coins stay.
	 */
	public void reset() {
		bubbles.clear();
		score = 0;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public void setIsRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public int getTotalCoins() {
		return totalCoins;
	}
}
