// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

import java.util.List;

/**
 * Gets the result of BillingClient.querySkuDetailsAsync.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
