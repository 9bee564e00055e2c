/*
 * Plays the bubble-smasher mini-game through JalneTorGame, first with no platform listener and
 * then with a recording one. The first test starts a round with a centre touch and waits for the
 * release thread to put out bubbles. It then touches one bubble for a coin and lets a long render
 * step end the round. The second test opens the pause board three times and touches resume,
 * restart and menu in turn. Const.prefs is cleared before each test, and HeadlessGdx starts once
 * per class.
 */
package com.jalnetor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.jalnetor.game.game.JalneTorGame;
import com.jalnetor.game.interfaces.AdsInterface;
import com.jalnetor.game.mini_games.app_rater.rate.AppRaterScreen;
import com.jalnetor.game.mini_games.bubble_smasher.entity.EntityManager;
import com.jalnetor.game.mini_games.bubble_smasher.level.State;
import com.jalnetor.game.mini_games.bubble_smasher.screen.BubbleSmasherGame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BubbleSmasherTest {

	@BeforeClass
	public static void startGdx() {
		HeadlessGdx.start();
	}

	@Before
	public void clearPrefs() {
		// Starting empty makes the best score of 1 and the reload-background flag asserted below
		// come from this test alone.
		Const.prefs.clear();
		Const.prefs.flush();
	}

	@Test
	public void smashedBubbleScoresAndEscapedBubbleEndsTheRound() throws Exception {
		JalneTorGame game = new JalneTorGame(null, MiniGameType.BUBBLE_SMASHER);
		game.create();
		BubbleSmasherGame screen = (BubbleSmasherGame) game.getScreen();
		game.render();
		// (360, 640) is the centre of the 720x1280 virtual screen, and the assert expects this
		// touch to start the round.
		HeadlessGdx.touch(360, 640);
		assertEquals(State.RUN, HeadlessGdx.field(screen, "state"));

		EntityManager entityManager = HeadlessGdx.field(screen, "entityManager");
		waitForBubble(entityManager);
		screen.render(1);
		Sprite bubble = waitForBubble(entityManager);
		HeadlessGdx.touch(bubble.getX() + bubble.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2);
		assertEquals(1, entityManager.getTotalCoins());

		waitForBubble(entityManager);
		// After this 10-second step, the round's single coin is expected as the stored best score
		// and the state as PAUSE.
		screen.render(10);
		assertEquals(1, Const.prefs.getInteger("prefsBestScore"));
		assertEquals(State.PAUSE, HeadlessGdx.field(screen, "state"));
		game.dispose();
	}

	@Test
	public void pauseBoardResumesRestartsAndGoesToTheRateScreen() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// Records each method name in call order. When the first argument is an AdsInterface, it
		// runs that argument's startAction before returning, so any action handed over with a call
		// runs at once.
		GameEventListener listener = HeadlessGdx.proxy(GameEventListener.class, (p, method, args) -> {
			calls.add(method.getName());
			if (args != null && args[0] instanceof AdsInterface) {
				((AdsInterface) args[0]).startAction();
			}
			return null;
		});
		JalneTorGame game = new JalneTorGame(listener, MiniGameType.BUBBLE_SMASHER);
		game.create();
		BubbleSmasherGame screen = (BubbleSmasherGame) game.getScreen();
		HeadlessGdx.touch(360, 640);

		game.pause();
		touchSprite(screen, "pauseResume");
		assertEquals(State.RUN, HeadlessGdx.field(screen, "state"));

		game.pause();
		touchSprite(screen, "pauseRestart");
		assertEquals(State.RUN, HeadlessGdx.field(screen, "state"));
		assertTrue(Const.prefs.getBoolean("prefsReloadBackground"));

		game.pause();
		touchSprite(screen, "pauseMenu");
		assertTrue(game.getScreen() instanceof AppRaterScreen);
		// The exact order of listener calls across all three pause-board touches, not per touch.
		assertEquals(Arrays.asList("generalShowBanner", "generalAddDiamonds", "generalHideBanner", "generalLoadInterstitialWithAction"), calls);
		game.dispose();
	}

	private static void touchSprite(BubbleSmasherGame screen, String name) throws Exception {
		Sprite sprite = HeadlessGdx.field(screen, name);
		HeadlessGdx.touch(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
	}

	/**
	 * Waits for the release thread to put out a bubble.
	 */
	private static Sprite waitForBubble(EntityManager entityManager) throws Exception {
		List<Sprite> bubbles = HeadlessGdx.field(entityManager, "bubbles");
		// Polls every 10 ms for at most 500 rounds, about 5 seconds; if the list is still empty,
		// get(0) throws IndexOutOfBoundsException and the test fails.
		for (int i = 0; i < 500 && bubbles.isEmpty(); i++) {
			Thread.sleep(10);
		}
		return bubbles.get(0);
	}
}
