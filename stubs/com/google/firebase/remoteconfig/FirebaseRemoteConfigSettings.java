// Stand-in for Firebase Remote Config's settings.
package com.google.firebase.remoteconfig;

/** Remote-config settings; developer mode is off. */
public class FirebaseRemoteConfigSettings {
    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
