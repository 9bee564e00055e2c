// Stand-in for the cross-promotion library: no apps are served, the list or category stays empty.
package com.camocode.android.crosspromo;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.widget.ListView;

/** Fills a list or preference category with promoted apps; the stand-in has none to add. */
public class DownloadAdsRx {
    private static final String TAG = "DownloadAdsRx";

    public DownloadAdsRx(ListView listView, Context context, AdLocations location, Object listener,
                         Integer itemLayout) {
        Log.d(TAG, "no apps to list for " + location);
    }

    public DownloadAdsRx(PreferenceCategory category, Context context, AdLocations location, Object listener,
                         Integer itemLayout) {
        Log.d(TAG, "no apps to add for " + location);
    }
}
