/*
 * Checks how LauncherActivity handles billing: prices stored from product details, a cancelled
 * no-ads purchase, owned or freshly made purchases that unlock content and hide ads, and a
 * purchase that fails the signature check. BillingClient keeps added details and purchases in
 * static state and logs each call, so tearDown clears it and results are read through
 * billingLogged and the shared preferences. startLauncher must run before flag is used, since flag
 * reads preferences through the launcher.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.TestMedia;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static com.jalbeza.app.talkingpuppy.activities.BuyAnimationActivityTest.billingLogged;
import static com.jalbeza.app.talkingpuppy.activities.BuyAnimationActivityTest.idle;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityBillingTest {
    private LauncherActivity launcher;
    private RelativeLayout banner;

    @Before
    public void setUp() {
        TestMedia.provideMediaInfo();
        // ButterKnife drops clicks until its re-enable runnable runs; a test that ended before it ran leaves it off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        BillingClient.clearForTests();
    }

    private void startLauncher() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        banner = new RelativeLayout(launcher);
        // Gives the launcher a banner it can hide, so the tests can see whether premium removed
        // the ads.
        launcher.setBannerLayout(banner, launcher.buttonNoAds);
        idle();
    }

    private boolean flag(String key) {
        return Preferences.getBoolean(launcher, key, false);
    }

    /**
     * Builds a purchase from JSON holding the given product id, token and acknowledged flag, with
     * a fixed signature string; the launcher's own callbacks take it as is, while billingManager
     * checks the signature, as the last test relies on.
     */
    private static List<Purchase> purchase(String sku, String token, boolean acknowledged) throws Exception {
        return Collections.singletonList(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}", "c2lnbmF0dXJl"));
    }

    @Test
    public void storesEachPriceAndTheNoAdsButtonsPurchaseIsCancelled() throws Exception {
        String[] keys = {Preferences.Keys.SKU_full_price, Preferences.Keys.SKU_noads_price, Preferences.Keys.SKU_fullnoads_price};
        for (int i = 0; i < 3; i++) {
            // Price i is "i €", so each key can be matched to its product: IAB_Items[1] must end
            // up in SKU_noads_price as "1 €".
            BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"" + Const.IAB_Items[i] + "\",\"price\":\"" + i + " €\"}"));
        }
        startLauncher();
        for (int i = 0; i < 3; i++) {
            assertEquals(i + " €", Preferences.getString(launcher, keys[i], null));
        }

        // The launch is logged as ending in a cancel, so neither flag may be set and the no-ads
        // button must stay visible.
        launcher.buttonNoAds.performClick();
        idle();
        assertTrue(billingLogged("launchBillingFlow " + Const.SKU_noAds_10 + ": the user cancels"));
        assertFalse(flag(Preferences.Keys.Premium) || flag(Preferences.Keys.isPurchaseDone));
        assertEquals(View.VISIBLE, launcher.buttonNoAds.getVisibility());
    }

    @Test
    public void ownedAndUpdatedPurchasesUnlockHideAdsAndAreAcknowledged() throws Exception {
        startLauncher();
        // sku, unlocks full, unlocks premium (no ads), already acknowledged
        Object[][] cases = {{Const.SKU_full, true, false, false}, {Const.SKU_noAds_10, false, true, true},
                {Const.SKU_fullNoAds, true, true, false}};
        // Each product goes through both routes: false feeds it as an owned purchase from the
        // inventory query, true as one just made. For example, SKU_fullNoAds made now must set
        // full and premium, hide the banner and the no-ads button, set purchase done and log an
        // acknowledge, since its acknowledged flag is false.
        for (boolean updated : new boolean[]{false, true}) {
            for (Object[] c : cases) {
                // Clears preferences and shows both views again, so one case's result cannot carry
                // into the next.
                PreferenceManager.getDefaultSharedPreferences(launcher).edit().clear().commit();
                banner.setVisibility(View.VISIBLE);
                launcher.buttonNoAds.setVisibility(View.VISIBLE);
                // The token names the case, such as the no-ads SKU plus "-true", so assertion
                // messages and the acknowledge log point to a single case.
                String token = c[0] + "-" + updated;
                List<Purchase> list = purchase((String) c[0], token, (Boolean) c[3]);
                if (updated) {
                    launcher.onPurchasesUpdated(list, BillingClient.BillingResponseCode.OK);
                } else {
                    launcher.onQueryInventoryCompleted(BillingClient.BillingResponseCode.OK, list);
                }
                String what = token + ": ";
                assertEquals(what + "full", c[1], flag("full_is_bought"));
                assertEquals(what + "premium", c[2], flag(Preferences.Keys.Premium));
                assertEquals(what + "ads manager", c[2], launcher.adsManager.isPremium());
                assertEquals(what + "banner", c[2], banner.getVisibility() == View.GONE);
                // Only a purchase made now hides the no-ads button, and only when it grants
                // premium; an owned one leaves the button visible.
                assertEquals(what + "no ads button", updated && (Boolean) c[2], launcher.buttonNoAds.getVisibility() == View.GONE);
                // Purchase done is set for purchases made now, never for owned ones found by the
                // query.
                assertEquals(what + "purchase done", updated, flag(Preferences.Keys.isPurchaseDone));
                // An acknowledge must be logged exactly when the purchase was not yet
                // acknowledged.
                assertEquals(what + "acknowledged", !(Boolean) c[3], billingLogged("acknowledgePurchase " + token));
            }
        }
    }

    @Test
    public void purchaseFailingTheSignatureCheckIsNotReported() throws Exception {
        List<Purchase> forged = purchase(Const.SKU_fullNoAds, "forged", false);
        BillingClient.addOwnedPurchase(forged.get(0));
        startLauncher();
        // The query run at start-up finds the one owned purchase.
        assertTrue(billingLogged("queryPurchases inapp: 1 owned"));

        // Going through billingManager instead of the launcher's callback runs the signature
        // check, which must drop the purchase before anything is unlocked, shown or acknowledged.
        launcher.billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), forged);
        idle();
        assertFalse(flag(Preferences.Keys.Premium) || flag("full_is_bought") || flag(Preferences.Keys.isPurchaseDone));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(billingLogged("acknowledgePurchase forged"));
    }
}
