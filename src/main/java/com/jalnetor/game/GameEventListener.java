/*
 * Lists what a game asks of its host, grouped by prefix. The general methods cover banners,
 * interstitials, rewarded ads, diamonds, toasts, the network check, the package name and the
 * progress bar; the other methods form one group per game. The ad methods take the object to call
 * back, so a game continues only when the host calls it after the ad.
 */
package com.jalnetor.game;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.jalnetor.game.game.JalneTorGame;
import com.jalnetor.game.interfaces.ActionInterface;
import com.jalnetor.game.interfaces.AdRewardsInterface;
import com.jalnetor.game.interfaces.AdsInterface;
import com.jalnetor.game.mini_games.cross_stitch.PlayScreen;
import com.jalnetor.game.mini_games.puzzle_animals.actors.IconActor;
import com.jalnetor.game.screen.Screen;

import java.io.File;
import java.util.List;

/**
 * What the games ask of the platform that hosts them: ads, diamonds, toasts and game specific
 * callbacks. The coloring, cross-stitch, animal and math callbacks belong to games whose code is
 * not in this project.
 */
public interface GameEventListener {

	void generalHideBanner();

	void generalShowBanner(boolean onBottom);

	int generalGetBannerHeight();

	boolean generalCheckBannerVisible();

	/**
	 * The host can switch to screen after the ad through jalneTorGame.showLevelEndScreen, which
	 * moves the switch onto the render thread.
	 */
	void generalLoadInterstitialWithAction(JalneTorGame jalneTorGame, Screen screen);

	/**
	 * The host calls adsInterface.startAction once the interstitial has closed or failed to show.
	 */
	void generalLoadInterstitialWithAction(AdsInterface adsInterface);

	/**
	 * The host reports the outcome through startActionSuccess or startActionFailed on the given
	 * object.
	 */
	void generalShowAdRewardWithAction(AdRewardsInterface adRewardsInterface);

	boolean generalCheckAvailableAdRewarded();

	int generalGetDiamonds();

	/**
	 * Works with generalGetDiamonds and generalCheckDoubleDiamonds, which read the balance and
	 * whether the host doubles rewards.
	 */
	void generalAddDiamonds(int numberOfDiamonds);

	boolean generalCheckDoubleDiamonds();

	void generalShowToast(String message);

	boolean generalCheckNetworkConnection();

	String generalGetPackageName();

	String generalGetTag();

	void generalShowProgressBar(boolean isVisible, String message);

	void coloringShowUnlockDialog(ActionInterface action);

	void coloringSetWallpaper();

	boolean coloringNewContentUnlocked();

	void coloringAddPhotoToGallery(String relativePath, boolean isSharePressed, boolean isSavePressed, boolean isDonePressed);

	void coloringLaunchNewContentActivity();

	boolean crossStitchNewContentUnlocked();

	boolean createDirs(String path);

	float crossStitchMegabytesAvailable(File file);

	void crossStitchShowUnlockDialog(ActionInterface action);

	void crossStitchShowToastText(String toastText);

	void crossStitchTakeScreenshot(String currentScreenshot);

	void crossStitchClearMistakes(PlayScreen screen);

	void crossStitchFinishScreen();

	void crossStitchShowInterstitialBack(PlayScreen screen, boolean checkLevelProgress);

	void crossStitchCloseBlankActivity();

	void crossStitchLogProgressStarted();

	void crossStitchLogProgressFinished();

	void crossStitchOpenDownloadActivity();

	int crossStitchGetKeyFileSize();

	boolean puzzleAnimalsIsPuzzleLocked(int visualId);

	void puzzleAnimalsShowUnlockDialog(int numberOfPieces, List<IconActor> icons, Group gameGroup);

	void puzzleShowTextViewWithString(String text, int textLength, int xPadding, boolean isLeftAligned, boolean isTopAligned, String xOnLeft, int xOnTop);

	void puzzleRemoveTextView();

	boolean namesAnimalsIsPuzzleLocked(int visualId);

	void namesAnimalsShowUnlockDialog(int position, Group gameGroup);

	boolean soundAnimalsIsPuzzleLocked(int puzzleId);

	void soundAnimalsShowUnlockDialog(int playAnimalSound, Group gameGroup);

	boolean mathForKidsIsAdditionUnlocked();

	boolean mathForKidsIsSubstractionUnlocked();

	void mathForKidsShowUnlockDialog(ActionInterface action);
}
