// Stand-in for Firebase Remote Config's info.
package com.google.firebase.remoteconfig;

/** State of the remote config: only its settings. */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
