// Stand-in for com.android.billingclient.api.BillingFlowParams of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

/**
 * Parameters of BillingClient.launchBillingFlow.
 */
public class BillingFlowParams {
    SkuDetails skuDetails;

    /** Builds BillingFlowParams. */
    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
