/*
 * Robolectric tests for the daily notification alarm. SetAlarm schedules one repeating RTC_WAKEUP
 * alarm; firing it starts NotificationService, and each handled intent posts a single notification
 * whose text steps through the message strings and whose tap opens SplashActivity. TestClock fixes
 * the local time so trigger times follow from the returned now. restoreZone puts back the default
 * time zone captured when the test object was built, so a zone set in one test does not leak into
 * others.
 */
package com.jalbeza.app.talkingpuppy.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.TestClock;
import com.jalbeza.app.talkingpuppy.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotification;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * One hour in milliseconds; the long literal keeps every product with it in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dailyAlarmShowsTheMessagesInTurnAndOpensTheApp() {
        long now = TestClock.setLocalTime(10, 0);
        NotificationsBrodcastReceiver.SetAlarm(app);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // At 10:00 the first alarm is 4 hours away, that is 14:00 the same day.
        assertEquals(now + 4 * HOUR, alarm.triggerAtTime);
        // The alarm repeats every 24 hours.
        assertEquals(24 * HOUR, alarm.interval);

        alarms.fireAlarm(alarm);
        // Firing the alarm broadcasts its pending intent, and the receiver starts the service
        // recorded here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Eight runs show the wrap: runs 1 to 7 show message1 to message7 and run 8 shows message1
        // again, so there are seven messages and the turn outlives each new service instance.
        for (int run = 1; run <= 8; run++) {
            Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);
            // The same notification id 1 is reused each run, so each post replaces the previous
            // one and the count stays at 1.
            assertEquals(1, shadowOf(manager).size());
            Notification shown = shadowOf(manager).getNotification(1);
            ShadowNotification notification = shadowOf(shown);
            assertEquals(app.getString(R.string.app_name), notification.getContentTitle());
            int message = run == 8 ? 1 : run;
            // The expected text is looked up by resource name, for example "message3" on run 3.
            int id = app.getResources().getIdentifier("message" + message, "string", app.getPackageName());
            assertEquals(app.getString(id), notification.getContentText());
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
            assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        }
    }

    @Test
    public void afterTwoPmTheAlarmWaitsForTomorrowAndReplacesTheEarlierOne() {
        // The first alarm is set at the unadjusted time, only to be replaced.
        NotificationsBrodcastReceiver.SetAlarm(app);
        long now = TestClock.setLocalTime(18, 0);
        NotificationsBrodcastReceiver.SetAlarm(app);
        // One alarm remains, so the second SetAlarm replaces the first rather than adding to it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Past 14:00 the next 14:00 is tomorrow: 18:00 plus 20 hours.
        assertEquals(now + 20 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootSetsTheAlarmAndCancelRemovesIt() {
        // The broadcast reaches the receiver only when the main looper runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());

        NotificationsBrodcastReceiver.CancelAlarm(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
