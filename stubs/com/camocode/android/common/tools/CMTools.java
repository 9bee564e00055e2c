// Replacement for the common library's device tools: a test device is one whose ANDROID_ID is listed
// in the Java system property "cm.test.devices" (comma-separated; none by default).
package com.camocode.android.common.tools;

import android.content.Context;
import android.provider.Settings;

import java.util.Arrays;

/** Tells whether this device is one of the developers' test devices. */
public final class CMTools {

    private CMTools() {
    }

    public static void init(Context context) {
    }

    public static boolean isCMTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String listed = System.getProperty("cm.test.devices", "");
        return id != null && !id.isEmpty() && Arrays.asList(listed.split("\\s*,\\s*")).contains(id);
    }
}
