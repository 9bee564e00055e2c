/*
 * Purchase screen offering three in-app products: full, no ads, and full with no ads. onCreate
 * binds the views, applies the bundled font, fills each price label from prices cached by
 * BaseActivity and hides the two ad-removing options when AdsManager reports premium. Each tap
 * animates the label and the icon, then starts the billing flow for the matching product. When
 * BaseActivity records a new purchase it sets isPurchaseDone; the next onResume clears that flag
 * and closes the screen.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.helpers.ActionInterface;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.jalbeza.app.talkingpuppy.tools.Analytics;

public class BuyAnimationActivity extends BaseActivity implements Const {

    @BindView(R.id.purchaseNoAds)
    TextView purchaseNoAds;
    @BindView(R.id.purchaseFullNoAds)
    TextView purchaseFullNoAds;
    @BindView(R.id.purchaseFull)
    TextView purchaseFull;
    @BindView(R.id.noAds)
    ImageView noAds;
    @BindView(R.id.fullNoAds)
    ImageView fullNoAds;
    @BindView(R.id.full)
    ImageView full;
    @BindView(R.id.exit)
    Button exit;
    @BindView(R.id.noAdsLayout)
    RelativeLayout noAdsLayout;
    @BindView(R.id.fullNoAdsLayout)
    RelativeLayout fullNoAdsLayout;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_animation);

        ButterKnife.bind(this);

        Typeface rifficFreeBold = Typeface.createFromAsset(getAssets(), "font/RifficFree-Bold.ttf");
        purchaseFull.setTypeface(rifficFreeBold);
        purchaseNoAds.setTypeface(rifficFreeBold);
        purchaseFullNoAds.setTypeface(rifficFreeBold);

        // Replaces the Preferences-based value set in BaseActivity.onCreate with AdsManager's own
        // premium flag.
        isPremium = adsManager.isPremium();
        if (isPremium) {
            fullNoAdsLayout.setVisibility(View.GONE);
            noAdsLayout.setVisibility(View.GONE);
        }

        // An empty string is shown until onBillingClientSetupFinished has cached a price, for
        // example on a first launch before billing has connected.
        purchaseFull.setText(Preferences.getString(this, Preferences.Keys.SKU_full_price, ""));
        purchaseNoAds.setText(Preferences.getString(this, Preferences.Keys.SKU_noads_price, ""));
        purchaseFullNoAds.setText(Preferences.getString(this, Preferences.Keys.SKU_fullnoads_price, ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The flag is reset before finishing, so later visits to this screen are not closed at
        // once.
        if (Preferences.getBoolean(BuyAnimationActivity.this, Preferences.Keys.isPurchaseDone, false)) {
            Preferences.putBoolean(BuyAnimationActivity.this, Preferences.Keys.isPurchaseDone, false);
            finish();
        }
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
        super.onDestroy();
    }

    /**
     * Both calls start the shared Animation: first on the price label with no action, then on the
     * icon with the purchase action. The second call replaces the listener, so when the animation
     * ends only the purchase flow runs. The same holds for fullNoAds and full below.
     */
    @OnClick(R.id.noAds)
    void noAds(final View view) {
        clickWithAnimation(purchaseNoAds, null);
        clickWithAnimation(view, new ActionInterface() {
            @Override
            public void startAction() {
                Analytics.logIABClick(BuyAnimationActivity.this, SKU_noAds_10);
                // Recreates billingManager if it is missing, so the purchase call has an object to
                // use.
                if (billingManager == null)
                    setupInAppPaymentNew();
                billingManager.initiatePurchaseFlow(SKU_noAds_10, "inapp");
            }

        });
    }

    @OnClick(R.id.fullNoAds)
    void fullNoAds(final View view) {
        clickWithAnimation(purchaseFullNoAds, null);
        clickWithAnimation(view, new ActionInterface() {
            @Override
            public void startAction() {
                Analytics.logIABClick(BuyAnimationActivity.this, SKU_fullNoAds);
                if (billingManager == null)
                    setupInAppPaymentNew();
                billingManager.initiatePurchaseFlow(SKU_fullNoAds, "inapp");
            }
        });
    }

    @OnClick(R.id.full)
    void full(final View view) {
        clickWithAnimation(purchaseFull, null);
        clickWithAnimation(view, new ActionInterface() {
            @Override
            public void startAction() {
                Analytics.logIABClick(BuyAnimationActivity.this, SKU_full);
                if (billingManager == null)
                    setupInAppPaymentNew();
                billingManager.initiatePurchaseFlow(SKU_full, "inapp");
            }
        });
    }

    /**
     * The screen closes only after the click animation ends.
     */
    @OnClick(R.id.exit)
    void exit(View view) {

        clickWithAnimation(view, new ActionInterface() {
            @Override
            public void startAction() {
                finish();
            }
        });
    }
}
