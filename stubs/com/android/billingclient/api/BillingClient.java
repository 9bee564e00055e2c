// Stand-in for com.android.billingclient.api.BillingClient of the Google Play Billing Library (v3 API).
// It answers unpaid: setup succeeds, no SKU details are known, nothing is owned, and every purchase
// flow ends with the user cancelling. Only a test's own calls of the test hooks add anything.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Client of the billing service; answers on the main thread, as the library does.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<SkuDetails> known = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    /** Response codes of the billing calls. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Builds a BillingClient. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, while the library's build throws IllegalArgumentException unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here; the library's build throws IllegalArgumentException when no listener was
         * set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the store reports this purchase as owned until it is consumed. */
    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** For tests only: the store knows the details of this product. */
    public static void addSkuDetails(SkuDetails skuDetails) {
        known.add(skuDetails);
    }

    /** For tests only: forgets what the two hooks above added. */
    public static void clearForTests() {
        owned.clear();
        known.clear();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection");
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.d(TAG, "queryPurchases " + skuType + ": " + owned.size() + " owned");
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        Log.d(TAG, "querySkuDetailsAsync " + params.type + " " + params.skus);
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : known) {
            if (params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + (params.skuDetails == null ? null : params.skuDetails.getSku()) + ": the user cancels");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Log.d(TAG, "acknowledgePurchase " + params.purchaseToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        Log.d(TAG, "consumeAsync " + params.purchaseToken);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                it.remove();
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = result(code, code == BillingResponseCode.OK ? "" : "Item not owned");
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
