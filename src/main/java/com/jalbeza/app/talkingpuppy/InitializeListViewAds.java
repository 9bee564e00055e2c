package com.jalbeza.app.talkingpuppy;

import android.app.Activity;
import android.widget.ListView;

import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsRx;

/** The cross-promo list of the launcher: a list filled by DownloadAdsRx, as AdsViewActivity does. */
public class InitializeListViewAds extends ListView {

    public InitializeListViewAds(Activity activity) {
        super(activity);
        new DownloadAdsRx(this, activity, AdLocations.offerwall, null, R.layout.custom_item_ad);
    }
}
