// Stand-in for the ads SDK: no ad is shown; the action runs at once, banners fail with no fill,
// rewards fail.
package com.camocode.android.ads;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/** Ads manager that shows no ads and keeps the premium flag in the default preferences. */
public class AdsManager {
    private static final String TAG = "AdsManager";
    private static final String KEY_PREMIUM = "ads_manager_premium";
    /** The ads SDK's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Context context;

    public AdsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        Log.d(TAG, "showInterstitial: no ad, running the action");
        listener.startAction();
    }

    /** The ad would be shown every count-th call; none is, so the action runs at once. */
    public void showInterstitial(Activity activity, ActionAdListener listener, int count) {
        Log.d(TAG, "showInterstitial every " + count + ": no ad, running the action");
        listener.startAction();
    }

    public void loadAdmobBanner(Activity activity, ViewGroup container, AdListener listener) {
        Log.d(TAG, "loadAdmobBanner: no fill");
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public void showAdReward(Activity activity, ActionAdRewardListener listener) {
        Log.d(TAG, "showAdReward: no ad");
        listener.startActionFailed();
    }

    public boolean checkAdRewardAvailability(Context context) {
        return false;
    }

    public boolean isPremium() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREMIUM, false);
    }

    public void savePremium(Context context, boolean premium) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }
}
