// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

/**
 * Gets the result of BillingClient.acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
