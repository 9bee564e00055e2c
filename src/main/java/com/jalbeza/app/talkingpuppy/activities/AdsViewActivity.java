/*
 * Shows a full-screen list of cross-promotion offerwall ads with a close button. onCreate binds
 * the views, makes the button finish the activity and hands the list to DownloadAdsRx along with
 * the custom_item_ad row layout. onResume locks the screen to portrait on older devices.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsRx;
import com.jalbeza.app.talkingpuppy.R;

public class AdsViewActivity extends BaseActivity {

    @BindView(R.id.listViewFreeApps)
    ListView listViewFreeApps;
    @BindView(R.id.button9)
    Button button9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_view);
        // This must run after setContentView; until then listViewFreeApps and button9 are null.
        ButterKnife.bind(this);

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new DownloadAdsRx(listViewFreeApps, this, AdLocations.offerwall, null, R.layout.custom_item_ad);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is requested on each resume only below Android 8.0; on 8.0 and later this call
        // is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
