// Stand-in for the Google Mobile Ads SDK's AdListener: callbacks of a banner load.
package com.google.android.gms.ads;

/** Banner load callbacks; both do nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
