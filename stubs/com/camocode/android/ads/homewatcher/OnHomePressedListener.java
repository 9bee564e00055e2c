// Replacement for the ads library's Home-key listener.
package com.camocode.android.ads.homewatcher;

/** Told when the user presses Home or opens the recent apps. */
public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
