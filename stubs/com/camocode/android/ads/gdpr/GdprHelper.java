// Stand-in for the ads library's GDPR helper: EEA from the device's country, status from ConsentInformation.
package com.camocode.android.ads.gdpr;

import android.content.Context;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Tells whether the user is in the EEA and what consent is stored. */
public final class GdprHelper {
    /** EU 27, Iceland, Liechtenstein, Norway and the United Kingdom. */
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    /** Receives the stored consent status. */
    public interface OnRequestConsentCallback {
        void onConsentInfoUpdated(ConsentStatus consentStatus);

        void onFailedToUpdateConsentInfo(String errorDescription);
    }

    private GdprHelper() {
    }

    public static boolean isEEATeritory(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale != null ? locale.getCountry() : "";
        if (country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.US));
    }

    public static void updateConsentStatus(Context context, OnRequestConsentCallback callback) {
        callback.onConsentInfoUpdated(ConsentInformation.getInstance(context).getConsentStatus());
    }
}
