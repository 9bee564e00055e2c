// Stand-in for the rate-the-app statistics library: ratings are logged with android.util.Log, nothing is sent.
package com.camocode.apprater;

import android.content.Context;
import android.util.Log;

/** Logs what the rate screen reports. */
public final class AppRater {
    private static final String TAG = "AppRater";

    private AppRater() {
    }

    public static void logRaterShow(Context context) {
        Log.d(TAG, "rate screen shown");
    }

    public static void logRaterRate(Context context, float stars) {
        Log.d(TAG, "rated " + stars);
    }

    public static void logRaterFeedback(Context context, String message) {
        Log.d(TAG, "feedback " + message);
    }
}
