// Stand-in for com.android.billingclient.api.BillingResult of the Google Play Billing Library (v3 API).
package com.android.billingclient.api;

/**
 * Response code and debug message of a billing call.
 */
public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    /** Builds a BillingResult. */
    public static class Builder {
        private final BillingResult result = new BillingResult();

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
