/*
 * Runs the bubble-smashing mini game as a libGDX screen built around four states: ready to start,
 * tutorial, running and paused. setState decides where input goes, and whether the entity manager
 * is paused, reset or handed to a single-thread executor. render draws whichever state is current:
 * the best score before play, or a pause menu over the frozen entities. Leaving through the menu
 * or the Back key stops the music, credits the collected coins, shows an optional interstitial and
 * then opens the app rater screen. show must run first, since it builds the camera, batch, stage,
 * entity manager and executor that everything else uses.
 */
package com.jalnetor.game.mini_games.bubble_smasher.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.jalnetor.game.Assets;
import com.jalnetor.game.Const;
import com.jalnetor.game.camera.OrthoCamera;
import com.jalnetor.game.interfaces.AdsInterface;
import com.jalnetor.game.mini_games.bubble_smasher.entity.EntityManager;
import com.jalnetor.game.mini_games.bubble_smasher.level.State;
import com.jalnetor.game.mini_games.general.TutorialActor;
import com.jalnetor.game.screen.ScreenManager;
import com.jalnetor.game.tween_engine.ActorTweenAccessor;

import aurelienribon.tweenengine.Tween;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BubbleSmasherGame implements Screen, Const, InputProcessor {

	private OrthoCamera camera;
	private SpriteBatch spriteBatch = null;
	private Stage stageUI;
	private EntityManager entityManager;
	private State state = State.RUN;
	private boolean isExit;
	/**
	 * The executor calls this Runnable's run method on its own worker thread, so this Thread
	 * object is never started.
	 */
	private Thread thread;
	private TutorialActor tutorialActor;
	private Sprite pause;
	private Sprite pauseBoard;
	private Sprite pauseResume;
	private Sprite pauseRestart;
	private Sprite pauseMenu;
	private int bestScore = 0;
	/**
	 * There is a single worker, so each submission made on entering RUN waits until the previous
	 * run has returned.
	 */
	private ExecutorService executor;

	public BubbleSmasherGame() {
		// Register the tween accessor for actors
		Tween.registerAccessor(Actor.class, new ActorTweenAccessor());
	}

	private void drawPoints(SpriteBatch spriteBatch) {

		// Digits are collected from the least significant first, so 305 gives the list 5, 0, 3.
		int remainingScore = bestScore;

		List<Integer> list = new ArrayList<Integer>();
		// A score of zero gives the loop below no digits, so the 0 glyph is drawn here. A negative
		// score draws nothing.
		if (remainingScore == 0) {
			Sprite sp = new Sprite(Assets.bubbleSmasherAssets.listDigits.get(0));
			sp.setPosition(centeredX(sp), camera.viewportHeight * 0.4f);
			sp.draw(spriteBatch);
		}

		while (remainingScore > 0) {
			int r = remainingScore % 10;
			remainingScore /= 10;
			list.add(r);
		}

		for (int i = 0; i < list.size(); i++) {

			Sprite sp = new Sprite(Assets.bubbleSmasherAssets.listDigits.get(list.get(i)));
			// Each following digit sits one width further left, which keeps the number centred.
			// With a viewport 720 wide, digits 40 wide and three digits, the ones digit lands at x
			// = 340 + 60 - 20 = 380, then 340 and 300, so the number spans 300 to 420 around the
			// centre at 360.
			sp.setPosition((camera.viewportWidth - sp.getWidth()) / 2 + (list.size() * sp.getWidth()) / 2 - i * sp.getWidth()
					- (sp.getWidth() / 2), camera.viewportHeight * 0.4f);
			sp.draw(spriteBatch);
		}
	}

	private void exitWithInterstitial() {
		if (Assets.bubbleSmasherAssets != null) {
			if (Assets.bubbleSmasherAssets.music != null) {
				Assets.stopMusic(Assets.bubbleSmasherAssets.music);
			}
		}

		// While isExit is set, render only clears the screen, so nothing is drawn while the ad or
		// the next screen loads.
		entityManager.setIsRunning(false);
		isExit = true;

		// The coins are credited as diamonds and the banner is hidden at once, but the screen
		// change waits for the ad callback.
		if (ScreenManager.getInstance().getGameEventListener() != null) {
			ScreenManager.getInstance().getGameEventListener().generalAddDiamonds(entityManager.getTotalCoins());
			ScreenManager.getInstance().getGameEventListener().generalHideBanner();

			ScreenManager.getInstance().getGameEventListener().generalLoadInterstitialWithAction(new AdsInterface() {

				@Override
				public void startAction() {
					// After shutdown, setState(RUN) no longer submits, and a task that is already
					// running is allowed to finish.
					executor.shutdown();
					ScreenManager.getInstance().show(com.jalnetor.game.screen.Screen.APP_RATER_SCREEN);
				}
			});

		} else {
			executor.shutdown();
			ScreenManager.getInstance().show(com.jalnetor.game.screen.Screen.APP_RATER_SCREEN);
		}

	}

	private void initializePauseView() {
		pause = new Sprite(Assets.bubbleSmasherAssets.texturePause);
		pause.setPosition(centeredX(pause), camera.viewportHeight * 0.7f);

		pauseBoard = new Sprite(Assets.bubbleSmasherAssets.texturePauseBoard);
		pauseBoard.setPosition(centeredX(pauseBoard), pause.getY() - (pauseBoard.getHeight() + pause.getHeight() / 2));

		pauseResume = new Sprite(Assets.bubbleSmasherAssets.texturePauseResume);
		// The three buttons sit 0.4, 1.4 and 2.4 of their own height above the board's y. With
		// equal heights they stack one height apart, with menu at the lowest y and resume at the
		// highest.
		pauseResume.setPosition(centeredX(pauseResume),
				pause.getY() - (pauseBoard.getHeight() + pause.getHeight() / 2) + 2.4f * pauseResume.getHeight());

		pauseRestart = new Sprite(Assets.bubbleSmasherAssets.texturePauseRestart);
		pauseRestart.setPosition(centeredX(pauseRestart),
				pause.getY() - (pauseBoard.getHeight() + pause.getHeight() / 2) + 1.4f * pauseRestart.getHeight());

		pauseMenu = new Sprite(Assets.bubbleSmasherAssets.texturePauseMenu);
		pauseMenu.setPosition(centeredX(pauseMenu),
				pause.getY() - (pauseBoard.getHeight() + pause.getHeight() / 2) + 0.4f * pauseMenu.getHeight());
	}

	private float centeredX(Sprite sprite) {
		return (camera.viewportWidth - sprite.getWidth()) / 2;
	}

	private void showPause(SpriteBatch batch) {
		// The entities are drawn behind the pause art but not updated, so play looks frozen.
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		{
			entityManager.render(batch);
			pause.draw(batch);
			pauseBoard.draw(batch);
			pauseResume.draw(batch);
			pauseRestart.draw(batch);
			pauseMenu.draw(batch);
		}
		batch.end();
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.BACK) {

			// Back closes a visible tutorial first. Otherwise it moves from the tutorial to the
			// start prompt, or exits from the start prompt, and does nothing while running or
			// paused.
			if (tutorialActor != null && tutorialActor.tutorialIsVisible()) {
				tutorialActor.hide();
				return true;
			} else {
				switch (state) {

				case TUTORIAL:
					setState(State.READY_TO_START);
					break;
				case READY_TO_START:
					exitWithInterstitial();
					break;
				default:
					break;
				}
			}
		}
		return false;
	}

	@Override
	public void pause() {
		setState(State.PAUSE);
	}

	@Override
	public void render(float delta) {

		if (isExit) {
			Gdx.gl.glClearColor(0, 0, 0, 0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		} else {

			Assets.getTweenManager().update(delta);
			camera.update();

			// Only RUN advances the entity manager; every other state just draws it.
			switch (state) {
			case TUTORIAL:
				spriteBatch.begin();
				spriteBatch.setProjectionMatrix(camera.combined);
				entityManager.render(spriteBatch);
				spriteBatch.end();
				stageUI.act(delta);
				stageUI.draw();
				break;

			case READY_TO_START:
				spriteBatch.begin();
				spriteBatch.setProjectionMatrix(camera.combined);
				entityManager.render(spriteBatch);
				// The prompt is centred on the screen, with the best-score label at 45% of the
				// height and its digits just below at 40%.
				spriteBatch.draw(Assets.bubbleSmasherAssets.textureTapToStart,
						(camera.viewportWidth - Assets.bubbleSmasherAssets.textureTapToStart.getWidth()) / 2, (camera.viewportHeight - Assets.bubbleSmasherAssets.textureTapToStart.getHeight()) / 2);
				
				spriteBatch.draw(Assets.bubbleSmasherAssets.textureBesScore,
						(camera.viewportWidth - Assets.bubbleSmasherAssets.textureBesScore.getWidth()) / 2, camera.viewportHeight * 0.45f);
				
				drawPoints(spriteBatch);
				spriteBatch.end();
				break;

			case RUN:
				entityManager.update(delta);

				spriteBatch.setProjectionMatrix(camera.combined);
				spriteBatch.begin();
				entityManager.render(spriteBatch);
				spriteBatch.end();
				break;
			case PAUSE:
				entityManager.setPause(true);
				showPause(spriteBatch);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		// Only the camera is resized, so the pause sprites keep the positions computed in show.
		camera.resize();
	}

	public void setState(State screenState) {

		// Stage actors see each event first. The second processor is this screen in every state
		// except RUN, where the entity manager takes the touches instead.
		switch (screenState) {
		case TUTORIAL:
		case READY_TO_START:
			entityManager.setPause(true);
			entityManager.reset();
			InputMultiplexer multiplexer = new InputMultiplexer();
			multiplexer.addProcessor(stageUI);
			multiplexer.addProcessor(this);
			Gdx.input.setInputProcessor(multiplexer);
			break;

		case RUN:
			multiplexer = new InputMultiplexer();
			multiplexer.addProcessor(stageUI);
			multiplexer.addProcessor(entityManager);
			Gdx.input.setInputProcessor(multiplexer);
			entityManager.setPause(false);
			// A shut-down executor would reject the task with RejectedExecutionException, which is
			// why nothing is submitted after exit.
			if (!executor.isShutdown()) {
				executor.submit(thread);
			}
			break;
		case PAUSE:
			entityManager.setPause(true);
			multiplexer = new InputMultiplexer();
			multiplexer.addProcessor(stageUI);
			multiplexer.addProcessor(this);
			Gdx.input.setInputProcessor(multiplexer);
			break;
		default:
			break;
		}

		// Input is rerouted before the state changes, and the next render and touch both see the
		// new state.
		state = screenState;
	}

	@Override
	public void show() {

		isExit = false;

		// Assets have to load first, because the pause view, the start prompt and the music check
		// all read them.
		Assets.initBubbleSmasher();

		camera = new OrthoCamera();
		// The camera is sized before any sprite is placed, since every position depends on the
		// viewport size.
		camera.resize();

		spriteBatch = new SpriteBatch();

		// The stage shares the camera and the batch, and stretches a 720 by 1280 layout to fit any
		// screen.
		stageUI = new Stage(new StretchViewport(720.0f, 1280.0f, camera), spriteBatch);

		entityManager = new EntityManager(camera, stageUI);

		initializePauseView();

		thread = new Thread(entityManager);

		executor = Executors.newSingleThreadExecutor();

		entityManager.reset();
		setState(State.READY_TO_START);

		if (ScreenManager.getInstance().getGameEventListener() != null) {
			ScreenManager.getInstance().getGameEventListener().generalShowBanner(true);
		}

		// Goes through the preferences inherited from Const, and a missing key yields libGDX's
		// default of 0.
		bestScore = prefs.getInteger("prefsBestScore");

		if (!Assets.bubbleSmasherAssets.music.isPlaying()) {
			Assets.playMusic(Assets.bubbleSmasherAssets.music, true);
		}
	}

	@Override
	public void hide() {
		// show() makes both again.
		stageUI.dispose();
		spriteBatch.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		// Screen y grows downward, and unproject converts the touch into the world units the
		// sprites use.
		Vector3 touch = new Vector3(screenX, screenY, 0);
		camera.unproject(touch);

		switch (state) {
		case TUTORIAL:
			if (tutorialActor != null) {
				// A tap outside the tutorial panel closes it.
				if (!tutorialActor.getRectangle().contains(touch.x, touch.y)) {
					if (tutorialActor.tutorialIsVisible()) {
						tutorialActor.hide();
					}
				}
			}
			break;

		case READY_TO_START:
			setState(State.RUN);
			break;
		case PAUSE:
			// Resume returns to RUN, which submits the entity manager to the executor again.
			if (pauseResume.getBoundingRectangle().contains(touch.x, touch.y)) {
				entityManager.setPause(false);
				setState(State.RUN);
			} else if (pauseRestart.getBoundingRectangle().contains(touch.x, touch.y)) {

				// Restart stores prefsReloadBackground as true and flushes it at once, then resets
				// the entities and runs again.
				Const.prefs.putBoolean("prefsReloadBackground", true);
				Const.prefs.flush();

				entityManager.reset();
				setState(State.RUN);
			} else if (pauseMenu.getBoundingRectangle().contains(touch.x, touch.y)) {
				exitWithInterstitial();
			}
			break;
		default:
			break;
		}

		// Returning true stops the multiplexer from looking further. Because this screen comes
		// after the stage, only touches the stage did not take are consumed here.
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void resume() {
	}
}
