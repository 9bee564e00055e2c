// Stand-in for Firebase Remote Config: a fetch succeeds at once and brings no values; calls are logged.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Remote config with nothing to fetch. */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.d(TAG, "fetch " + cacheExpirationSeconds);
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        Log.d(TAG, "activateFetched");
        return false;
    }
}
