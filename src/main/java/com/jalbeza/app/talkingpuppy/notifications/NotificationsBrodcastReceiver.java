/*
 * Schedules and cancels a daily repeating alarm that starts NotificationService. Every broadcast
 * this receiver gets re-arms the alarm through SetAlarm. CancelAlarm rebuilds an equal
 * PendingIntent so AlarmManager can match it and remove the alarm.
 */
package com.jalbeza.app.talkingpuppy.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationsBrodcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SetAlarm(context);
	}
	/**
	 * This PendingIntent must match the one from SetAlarm, with the same service component and
	 * request code 0, for cancel to find the scheduled alarm.
	 */
	public static void CancelAlarm(Context context) {
		Intent serviceIntent =  new Intent(context, NotificationService.class);
		PendingIntent sender = PendingIntent.getService(context, 0, serviceIntent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.cancel(sender);
	}
	public static void SetAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, NotificationService.class);
		// Same target and request code 0 on every call yields an equal PendingIntent, so re-arming
		// replaces the existing alarm rather than adding a second one.
		PendingIntent pi = PendingIntent.getService(context, 0, i, 0);

		Calendar calendar = Calendar.getInstance();

		// Daily at 14:00; starts tomorrow if that time has already passed today.
		Calendar updateTime = (Calendar)calendar.clone();
		updateTime.set(Calendar.HOUR_OF_DAY, 14);
		updateTime.set(Calendar.MINUTE, 0);
		updateTime.set(Calendar.SECOND, 0);
		updateTime.set(Calendar.MILLISECOND, 0);

		// Equality also moves the start: at exactly 14:00:00.000 compareTo returns 0, so the first
		// run is tomorrow at 14:00, while at 13:59 it is today at 14:00.
		if (updateTime.compareTo(calendar) <= 0) {
			updateTime.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Schedule the alarm!
		am.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}
}
