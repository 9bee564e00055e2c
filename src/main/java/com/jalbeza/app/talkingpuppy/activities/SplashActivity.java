/*
 * Shows a splash layout for three seconds, then checks ad consent and moves on to
 * LauncherActivity, going through GdprChildActivity first when the device is in the EEA and
 * consent is still unknown. onCreate sets up logging, analytics and a home-key watcher, then binds
 * the view. onResume posts a single delayed task, and back, home and destroy cancel it through
 * removeHandler. The handler field is the shared state: while it is non-null, no second task is
 * posted.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.ads.AdsManager;
import com.camocode.android.ads.gdpr.GdprChildActivity;
import com.camocode.android.ads.gdpr.GdprHelper;
import com.camocode.android.ads.homewatcher.HomeWatcher;
import com.camocode.android.ads.homewatcher.OnHomePressedListener;
import com.camocode.android.common.tools.CMLog;
import com.camocode.android.common.tools.CMTools;
import com.camocode.android.event_grabber.EventGrabber;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class SplashActivity extends AppCompatActivity implements Const, OnHomePressedListener {

    private Handler handler;
    private AdsManager adsManager;
    private HomeWatcher homeWatcher;
    @BindView(R.id.splash_layout)
    RelativeLayout splash_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();

        CMLog.setLoggerEnabled(false);
        CMTools.init(this);
        // The premium flag is set before init so the analytics client starts with it. A missing
        // preference counts as not premium.
        EventGrabber.getInstance().setPremiumUser(Preferences.getBoolean(this, Preferences.Keys.Premium, false));
        EventGrabber.getInstance().init(this, "YOUR_EVENT_GRABBER_APP_ID", CMTools.isCMTestDevice(SplashActivity.this));

        // The boxed Long stays null unless the launching intent carries a sent_id extra, so only
        // launches from a notification report notification_open.
        Long sentId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("sent_id")) {
            sentId = extras.getLong("sent_id");
        }
        if (sentId != null) {
            EventGrabber.getInstance().sendAppEvent("notification_open", sentId);
        }

        adsManager = new AdsManager(this);
        // Binding has to follow setContentView, because splash_layout is looked up in the content
        // view that was just set.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
        EventGrabber.getInstance().resume(this);
        // This runs on every resume, but startSplashTimer posts only when no handler exists, so
        // returning from GdprChildActivity does not restart the countdown.
        startSplashTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(this);
    }

    @Override
    public void onDestroy() {
        adsManager.onDestroy(this);
        homeWatcher.stopWatch();
        removeHandler();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancelling the pending task here stops it from launching the menu after the user has
        // backed out of the splash.
        removeHandler();
        super.onBackPressed();
    }

    private void startSplashTimer() {
        // handler stays set after the task runs, so later resumes post nothing. Only removeHandler
        // clears it; for example, after a home press the next resume starts a fresh, full 3000 ms
        // wait.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splash_layout.setVisibility(View.GONE);

                    GdprHelper.updateConsentStatus(SplashActivity.this, new GdprHelper.OnRequestConsentCallback() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            // Only EEA devices whose status is UNKNOWN see the consent screen.
                            // Every other case, including a status already chosen, is written over
                            // with NON_PERSONALIZED before the launcher opens.
                            if (GdprHelper.isEEATeritory(SplashActivity.this) &&
                                    ConsentStatus.UNKNOWN.equals(consentStatus)) {
                                launchGdpr();
                            } else {
                                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                launchMenu();
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {
                            launchMenu();
                        }
                    });
                }
            }, 3000);
        }
    }

    private void removeHandler() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Resetting to null lets startSplashTimer post again on the next resume.
        handler = null;
    }

    @Override
    public void onHomePressed() {
        removeHandler();
    }

    @Override
    public void onHomeLongPressed() {
        removeHandler();
    }

    private void launchMenu() {
        startActivity(new Intent(this, LauncherActivity.class));
        // Finishing takes the splash off the back stack, so pressing back in the launcher does not
        // return here.
        finish();
    }

    private void launchGdpr() {
        Intent theIntent = new Intent(this, GdprChildActivity.class);
        startActivityForResult(theIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 moves on to the launcher. Any other result leaves
        // this screen showing, with the splash layout already hidden.
        if (requestCode == 1 && resultCode == RESULT_OK) launchMenu();
    }
}
