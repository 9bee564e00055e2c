// Stand-in for com.android.billingclient.api.ConsumeResponseListener of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

/**
 * Gets the result of BillingClient.consumeAsync.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
