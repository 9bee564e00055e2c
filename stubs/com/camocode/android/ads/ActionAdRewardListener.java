// Stand-in for the ads SDK's rewarded-video callback.
package com.camocode.android.ads;

/** Result of a rewarded ad (the stand-in always reports failure). */
public interface ActionAdRewardListener {
    void startActionSuccess(String rewardType, int rewardAmount);

    void startActionFailed();
}
