package com.jalbeza.app.talkingpuppy;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Moves the local time of day, which the app reads through Calendar, by choosing the default time zone. */
public class TestClock {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Picks a time zone in which the clock now reads hour:minute exactly; returns that moment. */
    public static long setLocalTime(int hour, int minute) {
        long now = Calendar.getInstance().getTimeInMillis();
        long offset = (hour * 60L + minute) * 60000L - Math.floorMod(now, DAY);
        if (offset > DAY / 2) offset -= DAY;
        if (offset <= -DAY / 2) offset += DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        return now;
    }
}
