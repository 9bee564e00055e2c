// Stand-in for the ads SDK's interstitial callback: startAction runs once the ad is done.
package com.camocode.android.ads;

/** Action to run after an interstitial (the stand-in shows none and runs it at once). */
public interface ActionAdListener {
    void startAction();
}
