/*
 * Builds and posts one reminder notification each time the service is started, picking the next of
 * seven string resources in rotation. onHandleIntent calls showNotification. That method reads the
 * last-used message number from the default shared preferences, derives the next one and writes it
 * back. It then posts a notification that opens SplashActivity when tapped. The stored number is
 * the only state carried between runs, so the rotation survives process restarts.
 */
package com.jalbeza.app.talkingpuppy.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.activities.SplashActivity;

public class NotificationService extends IntentService {
	/**
	 * Preference key holding the last message number shown: 1 to 7 once written, read as 0 when
	 * absent.
	 */
	public static final String KEY_COUNT = "notificationCount";
	private int currentCount;
	
	public NotificationService() {
		super("NotificationService");
	}

	/**
	 * Size of the rotation; string resources message1 through message7 must exist for every key
	 * the modulo can produce.
	 */
	int maxValue = 7;
	
	/**
	 * Resolves a string resource by its name at run time; getIdentifier returns 0 when no resource
	 * of that name exists, so each generated name must match a defined string.
	 */
	private String getStringResourceByName(Context context, String aString) {
	  String packageName = context.getPackageName();
	  int resId = context.getResources().getIdentifier(aString, 
	          "string", packageName);
		return context.getString(resId);
	}
	
	private void showNotification() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		currentCount = settings.getInt(KEY_COUNT, 0);
		// Cycle through message1..messageN
		int key = (currentCount % maxValue) + 1;
				
		String textMessage = getStringResourceByName(this.getApplicationContext(), "message" + key);
		
		// The key is written back rather than a raw counter, so the stored value stays in 1..7.
		// Stored 0 gives key 1, stored 6 gives 7, and stored 7 gives (7 % 7) + 1 = 1, restarting
		// the cycle.
		SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_COUNT, key);
        // commit writes synchronously, so the new key is saved before the notification is built.
        editor.commit();
				
		PendingIntent notificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getBaseContext(), SplashActivity.class), 0);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext());
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentTitle(getString(R.string.app_name));
		notificationBuilder.setContentText("" + textMessage);
		notificationBuilder.setContentIntent(notificationIntent);
		notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
		// Auto-cancel removes the notification once the user taps it.
		notificationBuilder.setAutoCancel(true);
		
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
		.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The fixed id 1 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(1, notificationBuilder.build());
	}
	
	/**
	 * IntentService runs this on its worker thread, so the preference commit and resource lookups
	 * stay off the main thread.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
        Log.d(NotificationService.class.getSimpleName(),
                "I've been launched!");
        showNotification();
    }
}
