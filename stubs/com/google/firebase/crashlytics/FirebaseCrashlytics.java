// Stand-in for Firebase Crashlytics: exceptions are logged with android.util.Log, nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Crash reporter that logs what it is given. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recordException", throwable);
    }
}
