package com.jalbeza.app.talkingpuppy;

import android.os.Environment;

/**
 * In-app product ids and the folders of the downloadable content. No SKU contains another, since
 * BaseActivity tells them apart with contains().
 */
public interface Const {
    String SKU_full = "puppy_full_version";
    String SKU_noAds_10 = "puppy_remove_ads";
    String SKU_fullNoAds = "puppy_premium_pack";
    String[] IAB_Items = {SKU_full, SKU_noAds_10, SKU_fullNoAds};

    String VIDEO_CONTENT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingPuppy/content/";
    String VIDEO_TEMP_CACHE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingPuppy/cache/";
}
