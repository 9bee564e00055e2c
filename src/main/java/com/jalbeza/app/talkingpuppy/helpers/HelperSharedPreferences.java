/*
 * Reads and writes long values in the app's default shared preferences, which each call fetches
 * again from the context; isKeyExists tells a stored value apart from the default the getter would
 * return.
 */
package com.jalbeza.app.talkingpuppy.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/** Long values, such as the sound lengths, in the default shared preferences. */
public class HelperSharedPreferences {

    public static boolean isKeyExists(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static void putSharedPreferencesLong(Context context, String key, long value) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // right after already sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getSharedPreferencesLong(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }
}
