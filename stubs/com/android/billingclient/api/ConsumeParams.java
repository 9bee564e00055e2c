// Stand-in for com.android.billingclient.api.ConsumeParams of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

/**
 * Parameters of BillingClient.consumeAsync.
 */
public class ConsumeParams {
    String purchaseToken;

    /** Builds ConsumeParams. */
    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
