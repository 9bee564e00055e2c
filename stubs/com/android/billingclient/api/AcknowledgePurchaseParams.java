// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

/**
 * Parameters of BillingClient.acknowledgePurchase.
 */
public class AcknowledgePurchaseParams {
    String purchaseToken;

    /** Builds AcknowledgePurchaseParams. */
    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
