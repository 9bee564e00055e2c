// Stand-in for com.android.billingclient.api.SkuDetailsParams of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of BillingClient.querySkuDetailsAsync.
 */
public class SkuDetailsParams {
    List<String> skus = new ArrayList<>();
    String type;

    /** Builds SkuDetailsParams. */
    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            params.skus = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * No checks here; the library's build throws IllegalArgumentException when the type or the
         * SKU list is unset.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
