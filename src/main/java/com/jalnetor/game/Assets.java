/*
 * Holds the mini games' shared resources in static fields. On its first call, initBubbleSmasher
 * loads the bubble smasher's textures, digit images and music, recording each in a list of
 * disposables. dispose frees that list and clears the field, so the next init loads everything
 * afresh. Each Texture and Music is created while the assets object is built, so loading needs a
 * live libgdx context.
 */
package com.jalnetor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import aurelienribon.tweenengine.TweenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Textures and music of the mini games, loaded once and kept until the game is disposed.
 */
public class Assets {

	public static BubbleSmasherAssets bubbleSmasherAssets;
	private static TweenManager tweenManager;

	public static class BubbleSmasherAssets {
		private static final String FOLDER = "mini_games/bubble_smasher/";
		/**
		 * This field is declared before the fields that call texture(), because field initializers
		 * run in order and texture() adds to this list.
		 */
		private final Array<Disposable> disposables = new Array<Disposable>();
		public final List<Texture> listDigits = new ArrayList<Texture>();
		public final Texture textureBackground = texture("background.png");
		public final Texture textureBubble = texture("bubble.png");
		public final Texture textureTapToStart = texture("tap_to_start.png");
		public final Texture textureBesScore = texture("best_score.png");
		public final Texture texturePause = texture("pause.png");
		public final Texture texturePauseBoard = texture("pause_board.png");
		public final Texture texturePauseResume = texture("pause_resume.png");
		public final Texture texturePauseRestart = texture("pause_restart.png");
		public final Texture texturePauseMenu = texture("pause_menu.png");
		public final Music music = Gdx.audio.newMusic(Gdx.files.internal(FOLDER + "music.ogg"));

		private BubbleSmasherAssets() {
			// Digits are added in index order, so listDigits.get(d) is the image of digit d; a
			// score of 37 draws entries 3 and 7.
			for (int i = 0; i < 10; i++) {
				listDigits.add(texture("digit_" + i + ".png"));
			}
			// The music is not loaded through texture(), so it is added here to be freed along
			// with the textures.
			disposables.add(music);
		}

		private Texture texture(String name) {
			Texture texture = new Texture(Gdx.files.internal(FOLDER + name));
			disposables.add(texture);
			return texture;
		}
	}

	public static void initBubbleSmasher() {
		// Repeat calls keep the loaded set; only dispose lets a later call load it again.
		if (bubbleSmasherAssets == null) {
			bubbleSmasherAssets = new BubbleSmasherAssets();
		}
	}

	/**
	 * The tween manager is created on first use, and dispose does not touch it.
	 */
	public static TweenManager getTweenManager() {
		if (tweenManager == null) {
			tweenManager = new TweenManager();
		}
		return tweenManager;
	}

	public static void playMusic(Music music, boolean looping) {
		music.setLooping(looping);
		music.play();
	}

	public static void stopMusic(Music music) {
		music.stop();
	}

	/**
	 * Frees everything loaded. The statics outlive the game on Android, and its textures die with
	 * the GL context, so the next game loads them again.
	 */
	public static void dispose() {
		if (bubbleSmasherAssets != null) {
			for (Disposable disposable : bubbleSmasherAssets.disposables) {
				disposable.dispose();
			}
			bubbleSmasherAssets = null;
		}
	}
}
