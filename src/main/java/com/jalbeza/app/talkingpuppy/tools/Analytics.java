/*
 * Static helpers that turn in-app actions into analytics events, plus constant event names, labels
 * and share text. Most methods build a Bundle with one string parameter and log it through
 * FirebaseAnalytics under a fixed event name. Two methods instead use the caller's label as the
 * event name. The animation methods also forward the label to EventGrabber, and purchase logging
 * is skipped when CMTools reports a test device.
 */
package com.jalbeza.app.talkingpuppy.tools;

import android.content.Context;
import android.os.Bundle;

import com.camocode.android.common.tools.CMTools;
import com.camocode.android.event_grabber.EventGrabber;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
	
	/**
	 * Launcher button labels; passed to logLauncherButtonSelectEvent they become event names, so
	 * they keep the lowercase, underscore-separated form that Firebase event names accept.
	 */
	public final static String funnyApps = "launcher_funny_apps";
	public final static String play = "launcher_start";
	public final static String noAds = "launcher_noads";
	public final static String wallpaper = "launcher_wallpaper";
	public final static String share = "launcher_share";
	
	/**
	 * Mini-game labels, used as event names by logMiniGameSelectEvent in the same way.
	 */
	public final static String MiniGameRocket = "mini_rocket";
	public final static String MiniGameMemory = "mini_memory";
	public final static String MiniGameSnake = "mini_snake";
	public final static String MiniGameConnect = "mini_connect";
	public final static String MiniGameBubbles = "mini_bubbles";
	public final static String MiniGameColoring = "mini_coloring";
	public final static String MiniGamePuzzle = "mini_puzzle";
	public final static String MiniGameCakeTower = "mini_cake_tower";
	public final static String MiniGameSkyHop = "mini_sky_hop";
	public final static String MiniGameColorTap = "mini_color_tap";
	public final static String MiniGameCars = "mini_cars";
	public final static String MiniGameFreeFall = "mini_free_fall";
	public final static String MiniGameCliffJump = "mini_cliff_jump";

	/**
	 * Share labels containing spaces, suited to parameter values rather than event names.
	 */
	public final static String AppShare = "App share";
	public final static String WallpaperShare = "Wallpaper share";
	public final static String LauncherShare = "Launcher share";
	
	/**
	 * Labels for push notification and download screen events.
	 */
	public final static String DOWNLOAD_ACTION_TEMPLATE = "download_action_template";
	public final static String Push_DownloadActivityLaunched = "download_activity_launched";
	public final static String Push_NotificationReceived = "push_notification_received";
	public final static String Push_NotificationShown = "push_notification_shown";
	public final static String Push_ButtonDownload = "button_download_content";
	public final static String Push_ButtonGoToApp = "button_download_gotoapp";
	
	/**
	 * Text and link used when sharing the app.
	 */
	public final static String ShareText = "Great app, I highly recommend you. ";
	public final static String ShareLink = "https://app-share.example/invite";
	
	/**
	 * Purchase labels; unlike the constants above, these fields are not final.
	 */
	public static String Purchase_Click_Launcher = "Purchase_click_launcher";
	public static String Purchase_Click_Game = "Purchase_click_game";
	public static String Purchase_Completed = "Purchase_completed";
	public static String Purchase_Failed = "Purchase_failed";
	
	

	/**
	 * Maps an ad error code to a readable label. For example, 2 gives "2:
	 * ERROR_CODE_NETWORK_ERROR". Any code outside 0 to 3, such as 7, keeps the initial value
	 * "not_recognized: 7".
	 */
	public static String getErrorName(int errorCode) {
		String value = "not_recognized: " + errorCode;

		switch (errorCode) {
		case 0:
			value = "0: ERROR_CODE_INTERNAL_ERROR";
			break;
		case 1:
			value = "1: ERROR_CODE_INVALID_REQUEST";
			break;
		case 2:
			value = "2: ERROR_CODE_NETWORK_ERROR";
			break;
		case 3:
			value = "3: ERROR_CODE_NO_FILL";
			break;
		}

		return value;
	}
	
	
	
	/**
	 * Sends the label twice: once to EventGrabber and once as the "content" parameter of a
	 * select_content event.
	 */
	public static void logAnimationEvent(final Context context, String label) {		
		EventGrabber.getInstance().sendAppEvent("select_content", label);
		
		Bundle params = new Bundle();
		params.putString("content", label);
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent("select_content", params);
	}
	
	/**
	 * Logs exactly what logAnimationEvent logs, so paid and free animations produce identical
	 * events.
	 */
	public static void logAnimationPaidEvent(final Context context, String label) {
		EventGrabber.getInstance().sendAppEvent("select_content", label);
		
		Bundle params = new Bundle();
		params.putString("content", label);
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent("select_content", params);

	}
	
	public static void logBannerErrorCode(int errorCode) {}
	
	public static void logBannerLoaded() {}
	
	/**
	 * The same select_content event as the animation methods, without the EventGrabber call.
	 */
	public static void logEvent(Context context, String label) {
		Bundle params = new Bundle();
		params.putString("content", label);
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent("select_content", params);
		
	}
	
	public static void logIABPurchase(final Context context, String label) {
		// Purchase events are not logged when CMTools.isCMTestDevice returns true for this
		// context.
		if(!CMTools.isCMTestDevice(context)) {
			Bundle params = new Bundle();
			params.putString("content_type", label);
			
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
			firebaseAnalytics.logEvent("purchase_event", params); 
		}
	}
	
	/**
	 * A click on an in-app purchase, logged as add_payment_info with the label in content_type.
	 */
	public static void logIABClick(final Context context, String label) {
		Bundle params = new Bundle();
		params.putString("content_type", label);
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent("add_payment_info", params);
	}
	
	/**
	 * The label becomes the event name and content_type is fixed to "launcher", so the label must
	 * be a valid Firebase event name.
	 */
	public static void logLauncherButtonSelectEvent(Context context, String label) {
		Bundle params = new Bundle();
		params.putString("content_type", "launcher");
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(label, params);
	}
	
	/**
	 * An offer shown to the user, logged as present_offer with the label as item_id.
	 */
	public static void logInAppEvent(Context context, String label) {
		Bundle params = new Bundle();
		params.putString("item_id", label);
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent("present_offer", params);
	}
	
	/**
	 * Shares the add_payment_info event name with logIABClick but carries the label under value,
	 * so the two differ only by their parameter key.
	 */
	public static void logInAppEventSku(Context context, String label) {
		Bundle params = new Bundle();
		params.putString("value", label);
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent("add_payment_info", params);
	}
	
	/**
	 * Mirrors logLauncherButtonSelectEvent, with content_type set to "mini_game".
	 */
	public static void logMiniGameSelectEvent(Context context, String label) {
		Bundle params = new Bundle();
		params.putString("content_type", "mini_game");
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(label, params);
	}
	
	/**
	 * A share action, logged as the share event with the label as content_type.
	 */
	public static void logShareEvent(Context context, String label) {
		Bundle params = new Bundle();
		params.putString("content_type", label);
		
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent("share", params);
	}
}
