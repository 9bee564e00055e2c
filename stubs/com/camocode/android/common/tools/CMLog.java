// Replacement for the common library's logger switch.
package com.camocode.android.common.tools;

/** Whether the library's own logging is on. */
public final class CMLog {
    private static boolean enabled = true;

    private CMLog() {
    }

    public static void setLoggerEnabled(boolean loggerEnabled) {
        enabled = loggerEnabled;
    }
}
