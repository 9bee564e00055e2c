/*
 * Drives a Play Billing client for one activity. The constructor connects, and once the connection
 * succeeds it tells the listener that setup is done and reports the owned in-app purchases. Later
 * requests go through executeServiceRequest, which connects first when the client is not ready.
 * Purchases from a query or from onPurchasesUpdated pass through verify, which keeps only
 * completed purchases with a valid signature. The verified purchases stay in a map keyed by token
 * until a consume of that purchase succeeds. initiatePurchaseFlow reads a SKU's details from the
 * map that callers fill through getSkuDetailsMap.
 */
package com.jalbeza.app.talkingpuppy.iab;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to Play Billing for an activity: prices, owned purchases, purchase flows, acknowledging and
 * consuming. Only purchases signed with the app's public key are reported to the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * Gets the results of the billing calls, on the main thread.
     */
    public interface BillingUpdatesListener {
        /**
         * Heard once the constructor's connection succeeds, just before the first inventory
         * result.
         */
        void onBillingClientSetupFinished();

        /**
         * purchase is the object the consume was started for; result tells whether it succeeded.
         */
        void onConsumeFinished(Purchase purchase, BillingResult result);

        /**
         * purchases holds only verified, completed purchases, and it is empty whenever resultCode
         * is not OK.
         */
        void onPurchasesUpdated(List<Purchase> purchases, int resultCode);

        /**
         * inventory is the verified subset of what the store query returned, and response is that
         * query's code.
         */
        void onQueryInventoryCompleted(int response, List<Purchase> inventory);
    }

    private final Activity activity;
    private final String base64PublicKey;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * This class only reads the map, in initiatePurchaseFlow; callers put the details in it.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /** Verified purchases owned, by purchase token. */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    /**
     * Connects to the billing service; once connected, the listener hears
     * onBillingClientSetupFinished and then the owned purchases.
     */
    public BillingManager(Activity activity, String base64PublicKey, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.base64PublicKey = base64PublicKey;
        this.listener = listener;
        // With pending purchases enabled, a purchase can arrive in a pending state; verify leaves
        // it out until it is PURCHASED.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The setup callback and the first query run only after a successful connection, so if
        // setup fails the listener hears nothing.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                listener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * Runs the request now when connected, else once a connection succeeds.
     */
    private void executeServiceRequest(final Runnable request) {
        // When the client is already connected, the request runs synchronously on the caller's
        // thread.
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        // Each call made while the client is not ready starts its own connection attempt. The
        // request runs only if setup returns OK; otherwise the request is dropped, with only the
        // log as a trace.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "Setup finished: " + result.getResponseCode() + " " + result.getDebugMessage());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * Replaces the whole map with the verified result, so purchases the store no longer reports
     * drop out. The listener gets the query's code even when verification removed every purchase.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> verified = verify(result.getPurchasesList());
        purchases.clear();
        for (Purchase purchase : verified) {
            purchases.put(purchase.getPurchaseToken(), purchase);
        }
        listener.onQueryInventoryCompleted(result.getResponseCode(), verified);
    }

    /**
     * Only an OK result is verified, and its purchases are added to the map without clearing it.
     * Any other code, such as a cancel, reaches the listener with an empty list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        int code = result.getResponseCode();
        List<Purchase> verified = new ArrayList<>();
        if (code == BillingClient.BillingResponseCode.OK) {
            verified = verify(list);
            for (Purchase purchase : verified) {
                purchases.put(purchase.getPurchaseToken(), purchase);
            }
        } else {
            Log.d(TAG, "Purchase not completed: " + code + " " + result.getDebugMessage());
        }
        listener.onPurchasesUpdated(verified, code);
    }

    /**
     * Results go straight to responseListener; they land in getSkuDetailsMap only if the caller
     * puts them there.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener responseListener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                billingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    /**
     * Details of the products by SKU; the caller fills it from querySkuDetailsAsync.
     */
    public Map<String, SkuDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    /**
     * Launches the purchase flow of the SKU, with its details when they are known.
     */
    public void initiatePurchaseFlow(final String sku, final String type) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // type is used only in the log line; the flow is built from the details stored
                // under sku.
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.get(sku)).build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                Log.d(TAG, "Purchase flow of " + sku + " (" + type + "): " + result.getResponseCode());
            }
        });
    }

    public void acknowledgePurchase(final Purchase purchase) {
        // This call is not routed through executeServiceRequest, so it does not wait for a
        // connection. Its result is only logged and never reaches the listener.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                Log.d(TAG, "Acknowledged " + purchase.getSku() + ": " + result.getResponseCode());
            }
        });
    }

    /**
     * Consumes the verified purchases owned.
     */
    public void consumeAllPurchases() {
        // The loop walks a copy, because each successful consume removes its token from the map.
        for (Purchase purchase : new ArrayList<>(purchases.values())) {
            consume(purchase);
        }
    }

    /**
     * Consumes every purchase the store reports as owned, verified or not (used on test devices).
     */
    public void consumeAllPurchasesDebug() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The store is queried afresh instead of reading the map, so pending and
                // unverified purchases are consumed too.
                List<Purchase> owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                if (owned != null) {
                    for (Purchase purchase : owned) {
                        consume(purchase);
                    }
                }
            }
        });
    }

    private void consume(final Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // The map entry goes only on OK, but the listener hears every outcome.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchases.remove(purchaseToken);
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Ends the connection to the billing service.
     */
    public void destroy() {
        billingClient.endConnection();
    }

    /**
     * Returns the completed purchases whose signature matches the public key; the others are dropped.
     */
    private List<Purchase> verify(List<Purchase> list) {
        List<Purchase> verified = new ArrayList<>();
        // A null list gives an empty result.
        if (list != null) {
            for (Purchase purchase : list) {
                // A pending purchase is skipped before any signature check. It is reported only
                // when a later update or query returns it as PURCHASED.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "Purchase pending, not reported: " + purchase.getSku());
                } else if (isSignatureValid(purchase)) {
                    verified.add(purchase);
                } else {
                    Log.w(TAG, "Purchase failed verification, dropped: " + purchase.getSku());
                }
            }
        }
        return verified;
    }

    /**
     * Checks the SHA1withRSA signature of the purchase's JSON against the public key; a key or a
     * signature that does not decode fails.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            // The key is decoded and rebuilt on every call. Any exception, from a bad key, an
            // unknown algorithm or a bad signature, ends in the catch and counts as invalid.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The signature covers the exact bytes of the original JSON, so that string must reach
            // this point unchanged.
            signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
