/*
 * Runs the rating prompt as a libgdx screen that is its own input processor. show loads two
 * textures, then places five star rectangles in a row with a later button below them, in the
 * 720x1280 camera space. render draws them over a light blue clear. A touch is unprojected into
 * camera space and tested against each rectangle. Stars lead to rate, which posts EventBus events;
 * every path ends in close.
 */
package com.jalnetor.game.mini_games.app_rater.rate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.jalnetor.game.camera.OrthoCamera;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterFeedback;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterRate;
import com.jalnetor.game.mini_games.app_rater.rate.events.EventRate;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * Five stars and a "later" button. Four or five stars ask for a store rating, fewer ask for
 * feedback. Every choice records the day in the "Rate" preferences, a rating also stops further
 * asking, and the game closes.
 */
public class AppRaterScreen extends InputAdapter implements Screen {

	private static final int HIGH_RATING = 4;
	private final Rectangle[] stars = new Rectangle[5];
	private Rectangle later;
	private OrthoCamera camera;
	private SpriteBatch spriteBatch;
	private Texture textureStar;
	private Texture textureLater;

	@Override
	public void show() {
		camera = new OrthoCamera();
		spriteBatch = new SpriteBatch();
		textureStar = new Texture(Gdx.files.internal("mini_games/app_rater/star.png"));
		textureLater = new Texture(Gdx.files.internal("mini_games/app_rater/later.png"));

		for (int i = 0; i < stars.length; i++) {
			// Star i has its left edge at 72 + 120 * i, so the five edges sit at 72, 192, 312, 432
			// and 552, all at y 700.
			stars[i] = new Rectangle(72 + i * 120, 700, textureStar.getWidth(), textureStar.getHeight());
		}
		// The button is centred on the 720 viewport: an image 200 wide would sit at x = (720 -
		// 200) / 2 = 260.
		later = new Rectangle((camera.viewportWidth - textureLater.getWidth()) / 2, 450, textureLater.getWidth(), textureLater.getHeight());

		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.75f, 0.9f, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		for (Rectangle star : stars) {
			spriteBatch.draw(textureStar, star.x, star.y);
		}
		spriteBatch.draw(textureLater, later.x, later.y);
		spriteBatch.end();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touch pixels, with y pointing down, become camera units with y pointing up, so touches
		// match the drawn rectangles on any screen size.
		Vector3 touch = camera.unproject(new Vector3(screenX, screenY, 0));
		for (int i = 0; i < stars.length; i++) {
			if (stars[i].contains(touch.x, touch.y)) {
				// A star's index plus one is its rating, so the leftmost star gives 1 and the
				// rightmost gives 5.
				rate(i + 1);
			}
		}
		if (later.contains(touch.x, touch.y)) {
			close(false);
		}
		// Every touch is consumed, whether it hit a rectangle or not.
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.BACK) {
			close(false);
		}
		return true;
	}

	private void rate(final int rating) {
		// Ratings 4 and 5 post the rating, then a request for the store page, then close for good.
		// Ratings 1 to 3 open a text prompt instead.
		if (rating >= HIGH_RATING) {
			EventBus.getDefault().post(new AppRaterRate(rating));
			EventBus.getDefault().post(new EventRate());
			close(true);
		} else {
			// The prompt answers later through the listener, so the screen stays open until then.
			// A cancel still sends the rating, with empty text.
			Gdx.input.getTextInput(new TextInputListener() {

				@Override
				public void input(String text) {
					sendFeedback(rating, text);
				}

				@Override
				public void canceled() {
					sendFeedback(rating, "");
				}
			}, "What should we improve?", "", "");
		}
	}

	private void sendFeedback(int rating, String text) {
		EventBus.getDefault().post(new AppRaterFeedback(rating, text));
		close(true);
	}

	/**
	 * On Android the "Rate" preferences are the shared preferences the app reads before opening
	 * this screen again.
	 */
	private void close(boolean doNotShowAgain) {
		// pref_last_opened_day holds only the day of the month, 1 to 31, not a full date.
		Preferences preferences = Gdx.app.getPreferences("Rate");
		if (doNotShowAgain) {
			preferences.putBoolean("pref_do_not_show_again", true);
		}
		preferences.putInteger("pref_last_opened_day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// flush writes the values before exit ends the app.
		preferences.flush();
		Gdx.app.exit();
	}

	@Override
	public void hide() {
		// The resources loaded in show are freed in hide, so show can run again and reload them;
		// dispose frees nothing.
		spriteBatch.dispose();
		textureStar.dispose();
		textureLater.dispose();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
