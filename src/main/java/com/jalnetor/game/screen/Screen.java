package com.jalnetor.game.screen;

import com.jalnetor.game.mini_games.app_rater.rate.AppRaterScreen;
import com.jalnetor.game.mini_games.bubble_smasher.screen.BubbleSmasherGame;

/**
 * The screens ScreenManager can show. Each makes a new instance of its screen.
 */
public enum Screen {
	APP_RATER_SCREEN {
		@Override
		public com.badlogic.gdx.Screen createScreen() {
			return new AppRaterScreen();
		}
	},
	BUBBLE_SMASHER_SCREEN {
		@Override
		public com.badlogic.gdx.Screen createScreen() {
			return new BubbleSmasherGame();
		}
	};

	public abstract com.badlogic.gdx.Screen createScreen();
}
