/*
 * Drives the app's start screen. onCreate binds views with ButterKnife, schedules the notification
 * alarm and starts a background task that measures the bundled sounds and stores their lengths in
 * shared preferences. It also wires the start, wallpaper and other-apps buttons, while share and
 * no-ads are wired through @OnClick. Start goes through the storage-permission check to VideoApp,
 * either at once or later through onRequestPermissionsResult with request code 1921. The
 * cross-promotion view is rebuilt on every onResume.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.common.tools.CMTools;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.InitializeListViewAds;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.helpers.HelperSharedPreferences;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.jalbeza.app.talkingpuppy.notifications.NotificationsBrodcastReceiver;
import com.jalbeza.app.talkingpuppy.tools.Analytics;

import androidx.core.content.ContextCompat;

public class LauncherActivity extends BaseActivity {

    @BindView(R.id.buttonStart)
    Button buttonStart;
    @BindView(R.id.buttonFunnyApps)
    Button buttonFunnyApps;
    @BindView(R.id.buttonSetWallpaper)
    Button buttonSetWallpaper;
    @BindView(R.id.listViewFreeApps)
    RelativeLayout listViewFreeApps;
    @BindView(R.id.buttonNoAds)
    Button buttonNoAds;
    @BindView(R.id.buttonShare)
    Button buttonShare;
    @BindView(R.id.testButton)
    Button testButton;


    /**
     * On API 23 and later, WRITE_EXTERNAL_STORAGE is a runtime permission. If it is missing, the
     * request is sent and the method returns; VideoApp then opens from onRequestPermissionsResult,
     * and only when the user grants it. Older versions grant the permission at install time, so
     * VideoApp starts at once.
     */
    private void accessPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissionRequested = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // 1921 is the request code that onRequestPermissionsResult matches to recognise
                // this request.
                requestPermissions(permissionRequested, 1921);
                return;
            } else {
                Intent i = new Intent(LauncherActivity.this, VideoApp.class);
                startActivity(i);
            }
        } else {
            Intent i = new Intent(LauncherActivity.this, VideoApp.class);
            startActivity(i);
        }

    }

    private void reloadCrossPromo() {
        // Clearing first keeps exactly one promo view in the container, because this runs on every
        // onResume and would otherwise stack a new InitializeListViewAds each time.
        listViewFreeApps.removeAllViews();
        listViewFreeApps.addView(new InitializeListViewAds(this));
    }

    @OnClick(R.id.buttonShare)
    void buttonShare() {
        // Hands a plain-text share intent straight to startActivity without a chooser, then logs
        // both a share event and a launcher button event.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Great app, I highly recommend you. https://puppy-app.example/share");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
        Analytics.logShareEvent(getApplicationContext(), "Launcher share");
        Analytics.logLauncherButtonSelectEvent(this,"launcher_share");
    }

    @OnClick(R.id.buttonNoAds)
    void launchNoAds() {
            // Starts the billing flow for the Const.SKU_noAds_10 product of type inapp through the
            // inherited billingManager.
            Analytics.logInAppEvent(this, Analytics.Purchase_Click_Launcher);
            Analytics.logLauncherButtonSelectEvent(this,"launcher_noads");
            billingManager.initiatePurchaseFlow(Const.SKU_noAds_10, "inapp");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.launcher_style);
        setContentView(R.layout.activity_launcher);
        // Binding must happen after setContentView and before any listener below, since every
        // @BindView field is null until then.
        ButterKnife.bind(this);
        // The alarm is set again each time this activity is created.
        NotificationsBrodcastReceiver.SetAlarm(LauncherActivity.this);

        // Runs on a background thread because measuring each sound prepares a MediaPlayer.
        new GetSoundDurations().execute();


        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logLauncherButtonSelectEvent(LauncherActivity.this,"launcher_start");
                accessPermissions();
            }
        });


        buttonSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logLauncherButtonSelectEvent(LauncherActivity.this,"launcher_wallpaper");

                // The wallpaper screen opens from startAction, the callback passed to
                // showInterstitial, and not directly from the click.
                adsManager.showInterstitial(LauncherActivity.this, new ActionAdListener() {
                    @Override
                    public void startAction() {
                        try {
                            // Asks the system to preview this package's VideoWallpaperService. Any
                            // exception, such as no activity handling the intent, falls back to
                            // the generic live wallpaper chooser with a toast telling the user
                            // what to pick. A failure there is only logged.
                            ComponentName cn = new ComponentName(LauncherActivity.this.getPackageName(), "com.jalbeza.app.talkingpuppy.wallpaper.VideoWallpaperService");
                            Log.d("talking_puppy", "Component name: " + cn.toString());
                            final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
                            startActivity(intent);

                        } catch (final Exception e) {
                            Log.e("talking_puppy", "Failed to set wallpaper", e);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_choose_wallpaper), Toast.LENGTH_LONG).show();
                            } catch (final Exception ex) {
                                Log.e("talking_puppy", "Failed to set wallpaper", e);
                            }
                        }

                    }
                });
            }
        });

        buttonFunnyApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logLauncherButtonSelectEvent(LauncherActivity.this,"launcher_funny_apps");
                Intent intent = new Intent(LauncherActivity.this, AdsViewActivity.class);
                startActivity(intent);
            }
        });

        // The reset button is shown and wired only on devices the tools library reports as test
        // devices; elsewhere this code leaves its visibility untouched.
        if (CMTools.isCMTestDevice(this)) {
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);

                    builder.setTitle("Do you want to reset all payments?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears both purchase flags and consumes purchases through the
                            // inherited debug helper. It then re-reads Premium so the in-memory
                            // isPremium matches the stored false, and passes false to the ads
                            // manager as well.
                            Preferences.putBoolean(LauncherActivity.this, "full_is_bought", false);
                            consumeAllPurchasesDebug();
                            Preferences.putBoolean(LauncherActivity.this, Preferences.Keys.Premium, false);
                            isPremium = Preferences.getBoolean(LauncherActivity.this, Preferences.Keys.Premium, false);
                            adsManager.savePremium(LauncherActivity.this, false);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        setTheme(R.style.launcher_style);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before index 0. VideoApp opens only on a grant; otherwise a short toast is shown.
            case 1921: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, VideoApp.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Cannot select photo without permission.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Other request codes go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 26 the screen is locked to portrait from code; on API 26 and later this method
        // leaves the orientation as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Rebuilding here refreshes the promotion list each time the screen returns to the
        // foreground.
        reloadCrossPromo();
    }

    /**
     * Caches the length in milliseconds of each bundled sound in shared preferences under keys
     * sound_1 to sound_18. Sounds 1 to 5 are measured and overwritten on every run. Sounds 6 to 18
     * are written only when their key is missing, so after the first run they keep the stored
     * value.
     */
    private class GetSoundDurations extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            checkDurationAndAddToPrefMulti("sound_1", R.raw.sound_1);
            checkDurationAndAddToPrefMulti("sound_2", R.raw.sound_2);
            checkDurationAndAddToPrefMulti("sound_3", R.raw.sound_3);
            checkDurationAndAddToPrefMulti("sound_4", R.raw.sound_4);
            checkDurationAndAddToPrefMulti("sound_5", R.raw.sound_5);
            checkDurationAndAddToPref("sound_6", R.raw.sound_6);
            checkDurationAndAddToPref("sound_7", R.raw.sound_7);
            checkDurationAndAddToPref("sound_8", R.raw.sound_8);
            checkDurationAndAddToPref("sound_9", R.raw.sound_9);
            checkDurationAndAddToPref("sound_10", R.raw.sound_10);
            checkDurationAndAddToPref("sound_11", R.raw.sound_11);
            checkDurationAndAddToPref("sound_12", R.raw.sound_12);
            checkDurationAndAddToPref("sound_13", R.raw.sound_13);
            checkDurationAndAddToPref("sound_14", R.raw.sound_14);
            checkDurationAndAddToPref("sound_15", R.raw.sound_15);
            checkDurationAndAddToPref("sound_16", R.raw.sound_16);
            checkDurationAndAddToPref("sound_17", R.raw.sound_17);
            // The key follows the numbered pattern even though the resource name differs.
            checkDurationAndAddToPref("sound_18", R.raw.dzwiek_18_cymbalki);

            return null;
        }

        private void checkDurationAndAddToPref(String key, int idRes) {
            // Skips the measurement when the key exists. For example, if sound_6 was stored as
            // 1200, it stays 1200 and no MediaPlayer is created.
            if (!HelperSharedPreferences.isKeyExists(LauncherActivity.this, key)) {
                HelperSharedPreferences.putSharedPreferencesLong(LauncherActivity.this, key,
                        getSoundDuration(idRes));
            }
        }

        private void checkDurationAndAddToPrefMulti(String key, int idRes) {
            // Writes unconditionally, replacing any earlier value.
            HelperSharedPreferences.putSharedPreferencesLong(LauncherActivity.this, key,
                    getSoundDuration(idRes));
        }

        /**
         * MediaPlayer.create returns null when the resource cannot be prepared, and then 0 is
         * stored. Otherwise the int duration is widened to long, and the player is released at
         * once to free its native resources.
         */
        private long getSoundDuration(int idRes) {
            long duration = 0;
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), idRes);
            if (mp != null) {
                duration = mp.getDuration(); // duration in millisec
                mp.release();
            }
            return duration;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
