package com.jalbeza.app.talkingpuppy.helpers;

import com.jalbeza.app.talkingpuppy.R;

import java.util.Calendar;

/** Day or night for the puppy, and the video of each wallpaper background. */
public class VideoHelper {

    /** Night lasts from 22:00 to 6:59. */
    public static boolean checkIsNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 7;
    }

    /** "Background 1".."Background 4" play the videos that go with sound_8, 9, 10 and 13. */
    public static int getVideoForBackground(String background) {
        switch (background) {
            case "Background 2":
                return R.raw.animation_8;
            case "Background 3":
                return R.raw.animation_9;
            case "Background 4":
                return R.raw.animation_12;
            default:
                return R.raw.animation_7;
        }
    }
}
