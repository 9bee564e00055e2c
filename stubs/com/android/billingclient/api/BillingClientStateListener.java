// Stand-in for com.android.billingclient.api.BillingClientStateListener of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

/**
 * Gets the state of the connection to the billing service.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
