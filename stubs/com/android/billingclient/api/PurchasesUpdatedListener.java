// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

import java.util.List;

/**
 * Gets the result of a purchase flow.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
