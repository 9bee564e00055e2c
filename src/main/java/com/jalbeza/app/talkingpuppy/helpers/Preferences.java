/*
 * Wraps the default shared preferences for boolean and string values stored under the names in
 * Keys. Each getter returns the given default when the key is absent. Each setter applies its edit
 * asynchronously, so the value is readable at once but reaches disk later.
 */
package com.jalbeza.app.talkingpuppy.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/** Flags and prices kept in the default shared preferences. */
public class Preferences {

    /**
     * Each key must keep one value type, because a shared preferences getter of the wrong type
     * throws instead of returning the default.
     */
    public static class Keys {
        public static final String Premium = "premium";
        public static final String SKU_full_price = "sku_full_price";
        public static final String SKU_noads_price = "sku_noads_price";
        public static final String SKU_fullnoads_price = "sku_fullnoads_price";
        public static final String isPurchaseDone = "is_purchase_done";
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The default, which may be null, comes back only when the key is absent.
     */
    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
