/*
 * Shared base for the app's screens: it sets up ads, the premium flag and Play billing, and reacts
 * to billing callbacks. onCreate builds the AdsManager, reads the Premium preference and creates a
 * BillingManager with this activity as its listener, and the lifecycle methods forward pause,
 * resume and destroy to them. When billing setup finishes, product details are queried and their
 * prices are cached in Preferences for the purchase screen. Purchase callbacks record owned
 * products in Preferences and in the AdsManager, hide the views passed to setBannerLayout, and
 * acknowledge unacknowledged purchases.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.event_grabber.EventGrabber;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.helpers.ActionInterface;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.jalbeza.app.talkingpuppy.iab.BillingManager;
import com.jalbeza.app.talkingpuppy.listeners.OnRemoteConfigFetch;
import com.jalbeza.app.talkingpuppy.tools.Analytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends Activity implements Const, BillingManager.BillingUpdatesListener {
    public BillingManager billingManager;
    private Button noAdsButton;
    protected AdsManager adsManager;
    private RelativeLayout bannerLayout;
    protected boolean isBannerActive = false;
    /**
     * Loaded from the Premium preference in onCreate; while it is true, fetchRemoteConfig does
     * nothing.
     */
    protected boolean isPremium;
    protected boolean isFull;

    /**
     * One Animation instance is shared by every clickWithAnimation call, so each call replaces the
     * listener set by the previous one.
     */
    private Animation animationButtonClicked;
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;
    protected static final String RC_INAPP_KEY = "talking_puppy_inapp_key";
    /**
     * The maximum cache age passed to fetch when developer mode is off.
     */
    protected static final long CacheExpire = 0L;

    /**
     * Places the banner container at the top or bottom of its parent, with CENTER_IN_PARENT also
     * applied, or hides it when the AdsManager reports premium. The work is posted to the UI
     * thread, so callers on any thread may use it; adsManager must already exist, which onCreate
     * ensures.
     */
    protected void setBannerPosition(final RelativeLayout bannerLayout, final boolean isBottom) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!adsManager.isPremium()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    //if banner position is bottom
                    if (isBottom)
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    else
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    bannerLayout.setLayoutParams(params);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * If no app handles the URI, startActivity throws ActivityNotFoundException, and nothing here
     * catches it.
     */
    protected void launchLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Fetches Firebase Remote Config, activates the values on success, and then calls the listener
     * whether the fetch succeeded or failed. mFirebaseRemoteConfig is not assigned in this class,
     * so it must be set before the call. When isPremium is true nothing is fetched and the
     * listener is never called.
     */
    protected void fetchRemoteConfig(final OnRemoteConfigFetch listener) {
        if (!isPremium) {
            FirebaseRemoteConfig remoteConfig = mFirebaseRemoteConfig;
            FirebaseRemoteConfigSettings configSettings = remoteConfig.getInfo().getConfigSettings();
            boolean devMode = configSettings.isDeveloperModeEnabled();
            // With developer mode on, the maximum cache age is 0; otherwise CacheExpire is used.
            remoteConfig.fetch(devMode ? 0 : CacheExpire).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {

                        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
                            Toast.makeText(BaseActivity.this, "Fetch Succeeded",
                                    Toast.LENGTH_SHORT).show();

                        // Activating makes the fetched values the ones that later reads return;
                        // without this step they stay pending.
                        mFirebaseRemoteConfig.activateFetched();
                    } else {
                        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
                            Toast.makeText(BaseActivity.this, "Fetch Failed",
                                    Toast.LENGTH_SHORT).show();
                    }
                    // This is reached on both success and failure, so the caller can go on with
                    // whatever values are active.
                    if (listener != null)
                        listener.remoteConfigFetched();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("talking_puppy", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * Shows a dialog whose single OK button only dismisses it; like any dialog, it must be shown
     * from the UI thread.
     */
    void alert(String message) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("talking_puppy", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Logs the message as an error and shows it in the alert dialog with an "Error: " prefix.
     */
    void complain(String message) {
        Log.e("talking_puppy", "Setup Payment Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Passes this activity as the BillingUpdatesListener, so onBillingClientSetupFinished and the
     * purchase callbacks below receive the manager's results. It is called from onCreate, and
     * again from purchase clicks if billingManager is null.
     */
    protected void setupInAppPaymentNew() {
        billingManager = new BillingManager(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY", this);
    }


    /**
     * Plays the shared click animation on view and runs actionInterface.startAction when the
     * animation ends. Because the animation holds a single listener, a later call replaces the
     * pending action of an earlier one. A null action is only passed where another call replaces
     * the listener right away.
     */
    protected void clickWithAnimation(View view, final ActionInterface actionInterface) {
        animationButtonClicked.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("DEBUG", "onAnimationEnd");
                actionInterface.startAction();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationButtonClicked);
    }

    /**
     * Order matters here: adsManager and the click animation must exist before subclass code calls
     * setBannerPosition or clickWithAnimation, and the premium flag is read before billing is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsManager = new AdsManager(this);

        animationButtonClicked = AnimationUtils.loadAnimation(this, R.anim.anim_button_click);

        isPremium = Preferences.getBoolean(this, Preferences.Keys.Premium, false);
        setupInAppPaymentNew();
    }


    @Override
    protected void onPause() {
        // Ads are paused before the framework pause; in onResume they are resumed after the
        // framework resume.
        adsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventGrabber.getInstance().resume(this);
        adsManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases ads and the billing connection before the framework teardown.
        adsManager.onDestroy(this);
        billingManager.destroy();
        super.onDestroy();
    }

    /**
     * Stores the views that purchase callbacks hide once ads are removed; until this is called
     * both are null and the callbacks skip them.
     */
    public void setBannerLayout(RelativeLayout relativeLayout, Button noAdsButton) {
        this.bannerLayout = relativeLayout;
        this.noAdsButton = noAdsButton;
    }

    public void consumeAllPurchases() {
        billingManager.consumeAllPurchases();
    }

    public void consumeAllPurchasesDebug() {
        billingManager.consumeAllPurchasesDebug();
    }

    /**
     * Runs once the billing client has connected. It queries the details of every product in
     * IAB_Items as an in-app item, stores each in the manager's SKU map and caches its price
     * string in Preferences, where BuyAnimationActivity reads it. The id tests use contains in an
     * else-if chain, so each product's price goes under the first key whose constant its id
     * contains.
     */
    @Override
    public void onBillingClientSetupFinished() {
        Log.d("Billing", "Billing setup finish");
        billingManager.querySkuDetailsAsync("inapp",
                Arrays.asList(IAB_Items),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult
                                                             billingResult, List<SkuDetails> skuDetailsList) {
                        Log.d("Billing", "Response code: " + billingResult.getResponseCode());
                        // When the list is null, nothing is stored and the cached prices keep
                        // their earlier values.
                        if (skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                Log.d("Billing", "skuDetails: sku: " + skuDetails.getSku() + "price: " + skuDetails.getPrice() + "");
                                billingManager.getSkuDetailsMap().put(skuDetails.getSku(), skuDetails);
                                if (skuDetails.getSku().contains(Const.SKU_full)) {
                                    Preferences.putString(BaseActivity.this, Preferences.Keys.SKU_full_price, skuDetails.getPrice());
                                } else if (skuDetails.getSku().contains(Const.SKU_noAds_10)) {
                                    Preferences.putString(BaseActivity.this, Preferences.Keys.SKU_noads_price, skuDetails.getPrice());
                                } else if (skuDetails.getSku().contains(Const.SKU_fullNoAds)) {
                                    Preferences.putString(BaseActivity.this, Preferences.Keys.SKU_fullnoads_price, skuDetails.getPrice());
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Handles the list of owned purchases. The three checks are independent, and each is guarded
     * by a preference flag, so a product that is already recorded shows no toast on later queries.
     * The full-and-no-ads branch is guarded by Premium alone: if an earlier no-ads purchase
     * already set Premium, this branch does not set full_is_bought.
     */
    @Override
    public void onQueryInventoryCompleted(int response, List<Purchase> inventory) {
        Log.d("Billing", "onQueryInventoryCompleted. resultCode: " + response);

        // inventory is iterated without a null check, so it must be a list, possibly empty.
        for (Purchase purchase : inventory) {
            Log.d("Billing", "purchase owned: " + purchase.getSku());

            if (purchase.getSku().contains(Const.SKU_full) && !Preferences.getBoolean(BaseActivity.this, "full_is_bought", false)) {

                Preferences.putBoolean(BaseActivity.this, "full_is_bought", true);
                Toast.makeText(this, "full activated!", Toast.LENGTH_LONG).show();
            }

            if (purchase.getSku().contains(Const.SKU_noAds_10) && !Preferences.getBoolean(BaseActivity.this, Preferences.Keys.Premium, false)) {

                Preferences.putBoolean(BaseActivity.this, Preferences.Keys.Premium, true);
                adsManager.savePremium(BaseActivity.this, true);
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.GONE);
                }
                Toast.makeText(this, "no ads activated!", Toast.LENGTH_LONG).show();
            }

            if (purchase.getSku().contains(Const.SKU_fullNoAds) && !Preferences.getBoolean(BaseActivity.this, Preferences.Keys.Premium, false)) {

                Preferences.putBoolean(BaseActivity.this, Preferences.Keys.Premium, true);
                Preferences.putBoolean(BaseActivity.this, "full_is_bought", true);
                adsManager.savePremium(BaseActivity.this, true);
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.GONE);
                }
                Toast.makeText(this, "full and no ads activated!", Toast.LENGTH_LONG).show();
            }

            // Every owned purchase that is not yet acknowledged gets acknowledged, whichever
            // branch matched, including ones recorded earlier.
            if (!purchase.isAcknowledged()) {
                billingManager.acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * Handles purchases coming from the purchase flow. Here the id checks form an else-if chain,
     * so each purchase triggers at most one branch. A branch logs analytics and an app event,
     * records the entitlement and sets isPurchaseDone, which makes BuyAnimationActivity finish on
     * its next resume. A null list does nothing.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, int resultCode) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d("Billing", "onPurchasesUpdated: " + purchase.getSku());
                String purchaseItem = purchase.getSku();

                if (purchaseItem.contains(Const.SKU_full)) {
                    // The preference guard keeps a repeated callback for the same product from
                    // logging the purchase twice.
                    if (!Preferences.getBoolean(BaseActivity.this, "full_is_bought", false)) {
                        Analytics.logIABPurchase(BaseActivity.this, "Completed_" + purchaseItem);

                        EventGrabber.getInstance().sendAppEvent("buy", purchaseItem);

                        Preferences.putBoolean(BaseActivity.this, "full_is_bought", true);

                        Preferences.putBoolean(BaseActivity.this, Preferences.Keys.isPurchaseDone, true);

                        Toast.makeText(this, "full activated!", Toast.LENGTH_LONG).show();
                    }
                } else if (purchaseItem.contains(Const.SKU_noAds_10)) {
                    if (!Preferences.getBoolean(BaseActivity.this, Preferences.Keys.Premium, false)) {
                        Analytics.logIABPurchase(BaseActivity.this, "Completed_" + purchaseItem);

                        EventGrabber.getInstance().sendAppEvent("buy", purchaseItem);

                        Preferences.putBoolean(BaseActivity.this, Preferences.Keys.Premium, true);

                        Preferences.putBoolean(BaseActivity.this, Preferences.Keys.isPurchaseDone, true);

                        adsManager.savePremium(BaseActivity.this, true);
                        if (bannerLayout != null) {
                            bannerLayout.setVisibility(View.GONE);
                        }
                        if (noAdsButton != null) {
                            noAdsButton.setVisibility(View.GONE);
                        }

                        Toast.makeText(this, "no ads activated!", Toast.LENGTH_LONG).show();
                    }
                } else if (purchaseItem.contains(Const.SKU_fullNoAds)) {
                    if (!Preferences.getBoolean(BaseActivity.this, Preferences.Keys.Premium, false)) {
                        Analytics.logIABPurchase(BaseActivity.this, "Completed_" + purchaseItem);

                        EventGrabber.getInstance().sendAppEvent("buy", purchaseItem);

                        Preferences.putBoolean(BaseActivity.this, Preferences.Keys.Premium, true);

                        Preferences.putBoolean(BaseActivity.this, "full_is_bought", true);

                        Preferences.putBoolean(BaseActivity.this, Preferences.Keys.isPurchaseDone, true);

                        adsManager.savePremium(BaseActivity.this, true);
                        if (bannerLayout != null) {
                            bannerLayout.setVisibility(View.GONE);
                        }
                        if (noAdsButton != null) {
                            noAdsButton.setVisibility(View.GONE);
                        }
                        Toast.makeText(this, "full and no ads activated!", Toast.LENGTH_LONG).show();
                    }
                }
                if (!purchase.isAcknowledged()) {
                    billingManager.acknowledgePurchase(purchase);
                }
            }
        }
    }

    /**
     * Only logs the consume result; no preference or entitlement is cleared here.
     */
    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        Log.d("Billing", "onConsumeFinished. Purchase: " + purchase.toString() + "; result: " + result.getResponseCode());
        result.getResponseCode();
    }

    /**
     * Catches a NullPointerException thrown while starting an activity for a result and only logs
     * it, so this activity keeps running instead of crashing.
     */
    @Override
    public void startActivityForResult(android.content.Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException e) {
            Log.e("talking_puppy", "Failed to startActivityForResult..", e);
        }
    }

    /**
     * Hides the container on the UI thread; a null layout is ignored.
     */
    protected void disableAdmobBanner(final RelativeLayout bannerLayout) {
        if (bannerLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Requests an AdMob banner into bannerLayout through AdsManager. The layout becomes visible
     * only when an ad loads; a failure is logged with its error code and leaves the visibility
     * unchanged. A null layout skips the request.
     */
    protected void enableAdmob(final RelativeLayout bannerLayout) {

        if (bannerLayout != null) {
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.d("AdsManager", "Admob banner failed to load: " + i);
                    Analytics.logBannerErrorCode(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Analytics.logBannerLoaded();
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            };

            adsManager.loadAdmobBanner(this, bannerLayout, adListener);
        }
    }
}
