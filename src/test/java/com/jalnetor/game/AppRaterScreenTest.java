/*
 * Checks the app-rater screen by building JalneTorGame for APP_RATER, touching one star rectangle
 * and recording what the screen posts on the default EventBus. A five-star touch must post
 * AppRaterRate and then EventRate. A two-star touch must post one AppRaterFeedback carrying the
 * typed text. Both must leave the "Rate" preferences updated and Gdx.app.exit called.
 */
package com.jalnetor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Rectangle;
import com.jalnetor.game.game.JalneTorGame;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterFeedback;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterRate;
import com.jalnetor.game.mini_games.app_rater.rate.events.EventRate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppRaterScreenTest {

	/**
	 * Subscribes to Object, so with EventBus's event inheritance it receives every event posted
	 * while it is registered, in posting order.
	 */
	public static class Recorder {
		final List<Object> events = new ArrayList<Object>();

		@Subscribe
		public void onEvent(Object event) {
			events.add(event);
		}
	}

	private final Recorder recorder = new Recorder();
	private Preferences rate;

	@Before
	public void setUp() {
		HeadlessGdx.start();
		rate = Gdx.app.getPreferences("Rate");
		// Cleared and flushed before each test so that the flag and day checked in assertClosed
		// cannot be values left by the other test.
		rate.clear();
		rate.flush();
		// exited is static in HeadlessGdx, so it is reset here; otherwise one test's exit would
		// satisfy the next test's check.
		HeadlessGdx.exited = false;
		EventBus.getDefault().register(recorder);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(recorder);
	}

	@Test
	public void highRatingAsksForTheStore() throws Exception {
		touchStar(5);
		assertEquals(2, recorder.events.size());
		assertEquals(5, ((AppRaterRate) recorder.events.get(0)).getStars());
		assertTrue(recorder.events.get(1) instanceof EventRate);
		assertClosed();
	}

	@Test
	public void lowRatingSendsFeedback() throws Exception {
		// Set before the touch because HeadlessGdx answers getTextInput at once with this text.
		HeadlessGdx.typedText = "too loud";
		touchStar(2);
		assertEquals(1, recorder.events.size());
		AppRaterFeedback feedback = (AppRaterFeedback) recorder.events.get(0);
		assertEquals(2, feedback.getStars());
		assertEquals("too loud", feedback.getMessage());
		assertClosed();
	}

	private void touchStar(int stars) throws Exception {
		JalneTorGame game = new JalneTorGame(null, MiniGameType.APP_RATER);
		game.create();
		game.render();
		// Stars are counted from 1, so touchStar(5) takes stars[4] and touches the centre of its
		// rectangle.
		Rectangle star = HeadlessGdx.<Rectangle[]>field(game.getScreen(), "stars")[stars - 1];
		HeadlessGdx.touch(star.x + star.width / 2, star.y + star.height / 2);
		game.dispose();
	}

	private void assertClosed() {
		assertTrue(rate.getBoolean("pref_do_not_show_again"));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), rate.getInteger("pref_last_opened_day"));
		assertTrue(HeadlessGdx.exited);
	}
}
