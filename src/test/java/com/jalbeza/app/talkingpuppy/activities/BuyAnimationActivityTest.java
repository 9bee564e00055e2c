/*
 * Tests the purchase screen and provides two helpers that the billing tests share. idle moves the
 * main looper far enough for posted billing answers and the click animation to run, and
 * billingLogged looks for an exact message under the BillingClient log tag. One test checks
 * prices, font, and that each image's purchase starts only after the animation. The other checks
 * that a purchase completed while paused closes the screen on resume, and that premium then hides
 * the ad-removing options on the next screen.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.content.Context;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyAnimationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // ButterKnife drops clicks until its re-enable runnable runs; a test that ended before it ran leaves it off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        BillingClient.clearForTests();
    }

    /** Runs the billing stand-in's answers and the 2 x 75 ms click animation. */
    static void idle() {
        // 500 ms covers the 2 x 75 = 150 ms animation with room for the billing answers posted
        // after it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** The billing stand-in logs each call it gets. */
    static boolean billingLogged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            // The whole message must match, so callers pass the exact text, SKU and outcome
            // included.
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void showsStoredPricesAndEachImageStartsItsPurchaseAfterTheClickAnimation() throws Exception {
        String[] prices = {"1,99 zł", "2,99 zł", "4,99 zł"};
        Preferences.putString(context, Preferences.Keys.SKU_full_price, prices[0]);
        Preferences.putString(context, Preferences.Keys.SKU_noads_price, prices[1]);
        Preferences.putString(context, Preferences.Keys.SKU_fullnoads_price, prices[2]);
        for (int i = 0; i < 3; i++) {
            // Each product's details carry the same price as the stored value, so the label checks
            // below hold whichever source the screen reads.
            BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"" + Const.IAB_Items[i] + "\",\"price\":\"" + prices[i] + "\"}"));
        }
        BuyAnimationActivity buy = Robolectric.buildActivity(BuyAnimationActivity.class).setup().get();
        idle();

        assertEquals(prices[0], buy.purchaseFull.getText().toString());
        assertEquals(prices[1], buy.purchaseNoAds.getText().toString());
        assertEquals(prices[2], buy.purchaseFullNoAds.getText().toString());
        // The price labels must use the bundled font, which is checked by its family name.
        assertEquals("font/RifficFree-Bold.ttf", shadowOf(buy.purchaseNoAds.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(View.VISIBLE, buy.noAdsLayout.getVisibility());

        View[] images = {buy.full, buy.noAds, buy.fullNoAds};
        for (int i = 0; i < 3; i++) {
            String flow = "launchBillingFlow " + Const.IAB_Items[i] + ": the user cancels";
            // Right after the click nothing is logged; the launch appears only once idle has run
            // the animation.
            images[i].performClick();
            assertFalse(billingLogged(flow));
            idle();
            assertTrue(flow, billingLogged(flow));
        }
        // Three cancelled purchases neither close the screen nor grant premium; only the exit
        // button closes it.
        assertFalse(buy.isFinishing());
        assertFalse(Preferences.getBoolean(context, Preferences.Keys.Premium, false));
        buy.exit.performClick();
        idle();
        assertTrue(buy.isFinishing());
    }

    @Test
    public void finishedPurchaseClosesItOnResumeAndPremiumHidesTheAdsOptions() throws Exception {
        ActivityController<BuyAnimationActivity> controller = Robolectric.buildActivity(BuyAnimationActivity.class).setup();
        idle();
        controller.pause();
        // A no-ads purchase without an acknowledged field, delivered while the screen is paused.
        Purchase noAds = new Purchase("{\"productId\":\"" + Const.SKU_noAds_10 + "\",\"purchaseToken\":\"t1\"}", "sig");
        controller.get().onPurchasesUpdated(Collections.singletonList(noAds), BillingClient.BillingResponseCode.OK);
        // Resume is where the finished purchase is acted on, so the screen must be finishing right
        // after it.
        controller.resume();
        assertTrue(controller.get().isFinishing());
        // Reading false with a default of true shows the done flag was stored as false, not just
        // left unset.
        assertFalse(Preferences.getBoolean(context, Preferences.Keys.isPurchaseDone, true));

        // The no-ads purchase left premium set, so a new screen hides both ad-removing options but
        // keeps the full unlock image.
        BuyAnimationActivity again = Robolectric.buildActivity(BuyAnimationActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertEquals(View.GONE, again.noAdsLayout.getVisibility());
        assertEquals(View.GONE, again.fullNoAdsLayout.getVisibility());
        assertEquals(View.VISIBLE, again.full.getVisibility());
    }
}
