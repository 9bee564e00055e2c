/*
 * Hosts libGDX mini-games inside an Android activity. onCreate reads the game_type intent extra to
 * choose an orientation and a JalneTorGame mini-game, stacks the game view and an optional ad
 * banner in one RelativeLayout, and registers with the default EventBus for orientation and rating
 * events. The game calls back through the GameEventListener methods; those that touch views post
 * their work with runOnUiThread, and one interstitial path hands its result back to the game
 * thread with Gdx.app.postRunnable. The isBannerVisible flag is shared between the show/hide calls
 * and the asynchronous banner load callback. Coloring results are re-encoded as timestamped JPEGs
 * and offered to an image viewer, while many other game callbacks return fixed values or have
 * empty bodies.
 */
package com.jalbeza.app.talkingpuppy.mini_games.activities;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.ActionAdRewardListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.common.tools.Tools;
import com.camocode.apprater.AppRater;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.jalbeza.app.talkingpuppy.mini_games.coloring.activities.NewContentActivity;
import com.jalbeza.app.talkingpuppy.tools.Analytics;
import com.google.android.gms.ads.AdListener;
import com.jalnetor.game.GameEventListener;
import com.jalnetor.game.MiniGameType;
import com.jalnetor.game.game.JalneTorGame;
import com.jalnetor.game.interfaces.ActionInterface;
import com.jalnetor.game.interfaces.AdRewardsInterface;
import com.jalnetor.game.interfaces.AdsInterface;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterFeedback;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterRate;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterShow;
import com.jalnetor.game.mini_games.app_rater.rate.events.ChangeScreenOrientationEvent;
import com.jalnetor.game.mini_games.app_rater.rate.events.EventRate;
import com.jalnetor.game.mini_games.cross_stitch.PlayScreen;
import com.jalnetor.game.mini_games.puzzle_animals.actors.IconActor;
import com.jalnetor.game.screen.Screen;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every JalneTorGame built here gets this activity as its first constructor argument, and the game
 * calls back into it through the GameEventListener methods below.
 */
public class AndroidLauncher extends AndroidApplication implements GameEventListener, Const {
    //    ==================================================
//    PRIVATE VARIABLES
//    ==================================================
    private View gameView;
    /**
     * Root content view: the game view is added first and the banner container after it, so the
     * banner draws on top of the game.
     */
    private RelativeLayout mainLayout;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate; the activity forwards its destroy, pause and resume calls to it, and it
     * serves banner, interstitial and rewarded ads.
     */
    private AdsManager adsManager;
    /**
     * Built in initializeBanner for every user but attached to mainLayout only for non-premium
     * users; the show/hide callbacks change its visibility and its top or bottom alignment.
     */
    private RelativeLayout bannerContainer;
    /**
     * Last visibility the game asked for. The banner load callback reads it, so an ad that arrives
     * after a hide request stays hidden; since it starts false, a banner that loads before any
     * show request is hidden too.
     */
    private boolean isBannerVisible;
    /**
     * Read once in onCreate from preferences, defaulting to false; decides whether the banner
     * container is attached and an ad is requested at all.
     */
    private boolean mIsPremium;
    //    ==================================================
//    GDX GAMES ID
//    ==================================================
    public static final String GAME_TYPE = "game_type";
    /**
     * Each id maps in initializeGameView to one MiniGameType and one screen orientation.
     */
    public static final int GAME_BUBBLE_SMASHER = 1;
    public static final int GAME_FREE_FALL = 2;
    public static final int GAME_COLOR_TAP = 3;
    public static final int GAME_CAKE_TOWER = 4;
    public static final int GAME_CLIFF_JUMP = 5;
    public static final int GAME_CONNECT = 6;
    public static final int GAME_MEMORY = 7;
    public static final int GAME_SKY_HOP = 8;
    public static final int GAME_COLORING = 9;
    public static final int GAME_PUZZLE_ANIMALS = 10;
    public static final int GAME_ANIMAL_NAMES = 11;
    public static final int GAME_ANIMAL_SOUNDS = 12;
    public static final int GAME_MATH_FOR_KIDS = 13;
    /**
     * RATE_DIALOG (17) starts the APP_RATER mini-game rather than a game, and is declared before
     * ids 14 to 16.
     */
    public static final int RATE_DIALOG = 17;
    public static final int GAME_ROCKET = 14;
    public static final int GAME_CARS = 15;
    public static final int GAME_SNAKE = 16;
    //    ==================================================
//    PERMISSIONS
//    ==================================================
    private static final int SAVE_PICTURE = 1455;


    //    ==================================================
//    ACTIVITY METHODS
//    ==================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity for the @Subscribe handlers below, which receive orientation
        // changes and rating events posted by the game.
        EventBus.getDefault().register(this);

        adsManager = new AdsManager(this);
        // The premium flag must be known before initializeBanner runs, because it decides whether
        // the banner is attached and loaded.
        mIsPremium = Preferences.getBoolean(AndroidLauncher.this, Preferences.Keys.Premium, false);

        // Also requests the screen orientation; gameView has to be assigned here before mainLayout
        // adds it below.
        initializeGameView();

        // Create the layout
        mainLayout = new RelativeLayout(this);
        // Added first so the banner container, added later by initializeBanner, is stacked above
        // the game view.
        mainLayout.addView(gameView); // Attach the libgdx view

        // Must run after mainLayout exists, because for non-premium users it adds the banner
        // container to it.
        initializeBanner();

        // Hook it all up
        setContentView(mainLayout);

        // Progress bar
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);

    }

    /**
     * Builds a full-width, wrap-height container centred horizontally. For non-premium users it
     * attaches the container and asks the ads manager to load a banner into it, with a listener
     * that logs the load result to analytics and applies the game's latest show/hide request once
     * an ad arrives.
     */
    private void initializeBanner() {
        bannerContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramsBanner = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsBanner.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        bannerContainer.setLayoutParams(paramsBanner);

        // Premium users get a container that is built but never attached, and no ad is requested
        // for them.
        if (!mIsPremium) {
            // Add banner
            mainLayout.addView(bannerContainer);

            adsManager.loadAdmobBanner(this, bannerContainer, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d("AdsManager", "Admob banner failed to load: " + errorCode);

                    // A failed load only logs the error code; the container's visibility is left
                    // as it is.
                    Analytics.logBannerErrorCode(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    Analytics.logBannerLoaded();
                    
                    // Loads finish asynchronously, so the container follows isBannerVisible at
                    // load time: if the game already called generalShowBanner it becomes visible
                    // and its first child is asked to lay out again, otherwise it is set to GONE.
                    if (isBannerVisible) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerContainer.getChildAt(0).requestLayout();
                    } else {
                        bannerContainer.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ads are paused before the activity pauses; onResume resumes them only after the
        // activity's own resume, the reverse order.
        adsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

    /**
     * Configures libGDX with 8 bits per red, green, blue and alpha channel, a wake lock,
     * accelerometer, gyroscope and immersive mode, then picks the orientation and mini-game from
     * the intent. The orientation is requested before initializeForView creates the game view.
     */
    private void initializeGameView() {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.r = config.g = config.b = config.a = 8;
        config.useWakelock = true;
        config.useAccelerometer = true;
        config.useGyroscope = true;

        config.useImmersiveMode = true;

        // which game should start
        Bundle bundle = getIntent().getExtras();
        // With no extras, or extras without game_type, the else branch starts FREE_FALL in
        // portrait.
        if (bundle != null && bundle.containsKey(GAME_TYPE)) {
            // CLIFF_JUMP, SKY_HOP, PUZZLE_ANIMALS and MATH_FOR_KIDS are landscape, and every other
            // listed id is portrait; for example, 10 requests landscape and starts PUZZLE_ANIMALS.
            int gameType = bundle.getInt(GAME_TYPE);

            // set game orientation
            switch (gameType) {
                case GAME_BUBBLE_SMASHER:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.BUBBLE_SMASHER), config);
                    break;
                case GAME_FREE_FALL:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.FREE_FALL), config);
                    break;
                case GAME_COLOR_TAP:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.COLOR_TAP), config);
                    break;
                case GAME_CAKE_TOWER:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.CAKE_TOWER), config);
                    break;
                case GAME_CLIFF_JUMP:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.CLIFF_JUMP), config);
                    break;
                case GAME_CONNECT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.CONNECT), config);
                    break;
                case GAME_MEMORY:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.MEMORY), config);
                    break;
                case GAME_SKY_HOP:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.SKY_HOP), config);
                    break;
                case GAME_COLORING:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.COLORING), config);
                    break;
                case GAME_PUZZLE_ANIMALS:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.PUZZLE_ANIMALS), config);
                    break;
                case GAME_ANIMAL_NAMES:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.ANIMAL_NAMES), config);
                    break;
                case GAME_ANIMAL_SOUNDS:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.ANIMAL_SOUNDS), config);
                    break;
                case GAME_MATH_FOR_KIDS:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.MATH_FOR_KIDS), config);
                    break;
                case GAME_ROCKET:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.ROCKET), config);
                    break;
                case GAME_CARS:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.CARS), config);
                    break;
                case GAME_SNAKE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.SNAKE), config);
                    break;
                // The rating prompt runs as its own mini-game inside the same game wrapper and
                // view.
                case RATE_DIALOG:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    gameView = initializeForView(new JalneTorGame(this, MiniGameType.APP_RATER), config);
                    break;
                default:
                    break;
            }

        } else {
            // set default orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            gameView = initializeForView(new JalneTorGame(this, MiniGameType.FREE_FALL), config);
        }

    }

    //    ==============================================
//    ORIENTATION SETTINGS
//    ==============================================
    @Subscribe
    public void changeScreenOrientation(ChangeScreenOrientationEvent event) {
        // Lets the game change orientation at runtime through EventBus. The event's value goes
        // straight to setRequestedOrientation, so it must be an ActivityInfo orientation constant;
        // with no thread mode given, EventBus calls this on the posting thread.
        setRequestedOrientation(event.getOrientation());
    }


    //    ==============================================
//    ADS METHODS
//    ==============================================
    @Override
    public void generalHideBanner() {
        // The flag is cleared even when the container is null, so a banner that loads later is
        // still hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBannerVisible = false;
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void generalShowBanner(final boolean onBottom) {
        // Runs on the UI thread because it changes view visibility and layout. The flag is set
        // only when the container exists; onBottom true pins the banner to the parent's bottom
        // edge, and false pins it to the top edge.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    isBannerVisible = true;
                    bannerContainer.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();

                    // Each side clears the other's rule; a rule of 0 removes it.
                    if (onBottom) {
                        // Align at bottom
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else {
                        // Align top
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }

                    // Passing the params back makes the view request a new layout with the changed
                    // alignment rules.
                    bannerContainer.setLayoutParams(layoutParams);
                }

            }
        });

    }

    @Override
    public int generalGetBannerHeight() {
        // Read on the caller's thread without posting. It returns 0 until the container has been
        // laid out, and for premium users, whose container is never attached, it stays 0.
        return bannerContainer.getHeight();
    }

    @Override
    public boolean generalCheckBannerVisible() {
        // Reports the container's own visibility, not whether an ad has loaded: after
        // generalShowBanner it is true even before an ad arrives, and also for a premium user's
        // detached container.
        return bannerContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void generalLoadInterstitialWithAction(final JalneTorGame jalneTorGame, final Screen screen) {
        // Shows the interstitial from the UI thread; when the ads manager calls startAction, the
        // game shows its level-end screen for the given screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsManager.showInterstitial(AndroidLauncher.this, new ActionAdListener() {
                    @Override
                    public void startAction() {
                        jalneTorGame.showLevelEndScreen(screen);
                    }
                });
            }
        });
    }

    @Override
    public void generalLoadInterstitialWithAction(final AdsInterface adsInterface) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsManager.showInterstitial(AndroidLauncher.this, new ActionAdListener() {
                    @Override
                    public void startAction() {
                        // startAction is handed to the libGDX application thread with
                        // postRunnable, so the game's callback runs there rather than on whatever
                        // thread the ad callback uses.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                adsInterface.startAction();
                            }
                        });

                    }
                });
            }
        });
    }

    @Override
    public void generalShowAdRewardWithAction(final AdRewardsInterface adRewardsInterface) {
        // Called without posting to the UI thread. The two reward outcomes map one to one onto the
        // game's interface, and the reward type and amount are dropped.
        adsManager.showAdReward(this, new ActionAdRewardListener() {
            @Override
            public void startActionSuccess(String rewardType, int rewardAmount) {
                adRewardsInterface.startActionSuccess();
            }

            @Override
            public void startActionFailed() {
                adRewardsInterface.startActionFailed();
            }
        });
    }

    @Override
    public boolean generalCheckAvailableAdRewarded() {
        return adsManager.checkAdRewardAvailability(this);
    }

//    ==============================================
//    ==============================================
//    GENERAL GAME METHODS
//    ==============================================
//    ==============================================

    @Override
    public int generalGetDiamonds() {
        // This host keeps no diamond balance: the count is always 0, adding has an empty body, and
        // the double-diamond check is always false.
        return 0;
    }

    @Override
    public void generalAddDiamonds(int numberOfDiamonds) {

    }

    @Override
    public boolean generalCheckDoubleDiamonds() {
        return false;
    }

    @Override
    public void generalShowToast(final String message) {
        // A toast must be shown on the UI thread; it uses the application context and the long
        // duration.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean generalCheckNetworkConnection() {
        return Tools.isNetAvailable(this);
    }

    @Override
    public String generalGetPackageName() {
        return getPackageName();
    }

    @Override
    public String generalGetTag() {
        return "talking_puppy";
    }

    @Override
    public void generalShowProgressBar(final boolean isVisible, final String message) {
    }


    //    ==============================================
//    RATER
//    ==============================================
    @Subscribe
    public void onRateEvent(EventRate event) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app is installed.
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onAppRaterRate(AppRaterRate appRaterRate) {
        AppRater.logRaterRate(this, appRaterRate.getStars());
    }

    @Subscribe
    public void onAppRaterFeedback(AppRaterFeedback appRaterFeedback) {
        // Feedback logs its stars through the same rate call as onAppRaterRate, then logs the
        // message separately.
        AppRater.logRaterRate(this, appRaterFeedback.getStars());
        AppRater.logRaterFeedback(this, appRaterFeedback.getMessage());
    }

    @Subscribe
    public void onAppRaterShow(AppRaterShow event) {
        // Records that the rating prompt was shown; the event carries no data that is read here.
        AppRater.logRaterShow(this);
    }

    //    ==============================================
//    COLORING METHODS
//    ==============================================

    @Override
    public void coloringShowUnlockDialog(ActionInterface action) {

    }

    @Override
    public void coloringSetWallpaper() {
        try {
            // First tries the system live-wallpaper preview for this package's
            // PainterWallpaperService. If starting it throws, for example when no activity handles
            // the intent, it falls back to the general live-wallpaper chooser with a toast, and a
            // failure there is only logged.
            ComponentName c = new ComponentName(getPackageName(), "com.jalbeza.app.talkingpuppy.mini_games.coloring.wallpaper.PainterWallpaperService");
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, c);
            startActivity(intent);

        } catch (Exception ex) {
            try {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "choose wallpaper", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean coloringNewContentUnlocked() {
        // Coloring content always reports unlocked, and coloringShowUnlockDialog has an empty
        // body.
        return true;
    }

    @Override
    public void coloringAddPhotoToGallery(String relativePath, boolean isSharePressed, boolean isSavePressed, boolean isDonePressed) {
        // relativePath is resolved against the external storage root, so "a/b.png" becomes
        // <root>/a/b.png. A missing file leaves pictureUri null, and then nothing happens even
        // when done was pressed.
        File mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + relativePath);
        Uri pictureUri = null;
        if (mediaFile.exists()) {
            pictureUri = Uri.fromFile(mediaFile);
        }

        // Only the done flag leads to any action here.
        if (isDonePressed) {
            // Copied into a final local so the Runnable can capture it.
            final Uri fileUri = pictureUri;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fileUri != null) {
                        // The JPEG copy is written on the UI thread first; the dialog then offers
                        // the original file at fileUri, not the new JPEG.
                        savePNGToJPG(fileUri);

                        showOpenInPhoneGalleryDialog(fileUri);
                    }
                }
            });
        }
    }

    private void showOpenInPhoneGalleryDialog(final Uri uri) {
        // Can be called from any thread; when called on the UI thread, runOnUiThread runs the body
        // at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Open saved picture?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The wildcard image type lets any installed viewer offer to open the
                        // file. Another app gets it as a content Uri with read access, since a
                        // file Uri may not leave the app.
                        intent.setDataAndType(FileProvider.getUriForFile(AndroidLauncher.this,
                                getPackageName() + ".fileprovider", new File(uri.getPath())), "image/*");
                        // The grant lets the chosen viewer read the content Uri. The authority
                        // packageName + ".fileprovider" must match a FileProvider this app
                        // registers, and the file must lie under its configured paths, or
                        // getUriForFile throws.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Re-encodes the image at uri as a JPEG at quality 80 in a fixed folder under external
     * storage, named by the current timestamp. If the output file cannot be opened, the exception
     * is logged and nothing is written.
     */
    private void savePNGToJPG(Uri uri) {
        FileOutputStream out = null;

        try {
            // The name holds the date and time; for example, 14:05:09 on 16 December 2026 gives
            // coloringWork_20261216_140509.jpg. Two saves in the same second overwrite each other.
            String currentDateTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename =
                    Environment.getExternalStorageDirectory() + "/TalkingBabyCat/mini_games/coloring/" + "coloringWork_" + currentDateTimeString + ".jpg";
            // FileOutputStream throws FileNotFoundException when the folder is missing or not
            // writable; out then stays null and the write block below is skipped.
            out = new FileOutputStream(new File(filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // write the compressed bitmap at the destination specified by filename.
        if (out != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded with default options, so the bitmap is loaded at full size.
            Bitmap bm = BitmapFactory.decodeFile(uri.getPath(), options);
            Bitmap bmToSave = bm;

            // Resize bitmap only if the original width is bigger than
            // allowed value
            int finalWidth = 720;
            int finalHeight = 1280;

            // Only the width is checked, and the result is always 720 by 1280 without filtering:
            // 1080 by 1920 shrinks to 720 by 1280, and 1440 by 1440 also becomes 720 by 1280.
            // Images 720 pixels wide or narrower are saved at their own size.
            if (bm.getWidth() > finalWidth) {
                bmToSave = Bitmap.createScaledBitmap(bm, finalWidth, finalHeight, false);
            }

            // Quality 80 on JPEG's 0 to 100 scale; JPEG stores no alpha, so any transparency in
            // the source is not kept.
            bmToSave.compress(Bitmap.CompressFormat.JPEG, 80, out);

            try {
                // Closed after the write attempt; an error on close is only logged.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void coloringLaunchNewContentActivity() {
        // From Android 6.0 (API 23), storage writes need a runtime permission. Without a grant, it
        // requests one and returns, and onRequestPermissionsResult starts NewContentActivity if
        // the user allows it. On older versions, or with an existing grant, the activity starts at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With the permission granted, this branch is empty and control falls through
                    // to start the activity below.
                    if (ContextCompat.checkSelfPermission(AndroidLauncher.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        // Ask user for permission
                        AndroidLauncher.this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, SAVE_PICTURE);
                        return;
                    }
                }

                Intent intent = new Intent(AndroidLauncher.this, NewContentActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked, which is enough because exactly one permission was
            // requested with this code; other request codes go to the superclass.
            case SAVE_PICTURE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Launch new content screen
                    Intent intent = new Intent(this, NewContentActivity.class);
                    startActivity(intent);
                } else {
                    // On denial, a short toast is shown and nothing is launched.
                    Toast.makeText(this, "Cannot download new backgrounds without permission!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

//    ==============================================
//    ==============================================
//    CROSS STITCH METHODS
//    ==============================================
//    ==============================================


    @Override
    public boolean crossStitchNewContentUnlocked() {
        // Cross-stitch content reports unlocked; the other cross-stitch callbacks below return
        // false or 0 or have empty bodies.
        return true;
    }

    @Override
    public boolean createDirs(String path) {
        // Reports failure without creating any directory.
        return false;
    }

    @Override
    public float crossStitchMegabytesAvailable(File file) {
        // Reports 0 megabytes available whatever file is passed.
        return 0;
    }

    @Override
    public void crossStitchShowUnlockDialog(ActionInterface action) {

    }

    @Override
    public void crossStitchShowToastText(String toastText) {

    }

    @Override
    public void crossStitchTakeScreenshot(String currentScreenshot) {

    }

    @Override
    public void crossStitchClearMistakes(PlayScreen screen) {

    }

    @Override
    public void crossStitchFinishScreen() {

    }

    @Override
    public void crossStitchShowInterstitialBack(PlayScreen screen, boolean checkLevelProgress) {

    }

    @Override
    public void crossStitchCloseBlankActivity() {

    }

    @Override
    public void crossStitchLogProgressStarted() {

    }

    @Override
    public void crossStitchLogProgressFinished() {

    }

    @Override
    public void crossStitchOpenDownloadActivity() {

    }

    @Override
    public int crossStitchGetKeyFileSize() {
        return 0;
    }

//    ==============================================
//    ==============================================
//    PUZZLE ANIMALS METHODS
//    ==============================================
//    ==============================================

    @Override
    public boolean puzzleAnimalsIsPuzzleLocked(int visualId) {
        // Puzzle, animal-names and animal-sounds items all report unlocked here, and their
        // unlock-dialog callbacks have empty bodies.
        return false;
    }

    @Override
    public void puzzleAnimalsShowUnlockDialog(int numberOfPieces, List<IconActor> icons, Group gameGroup) {

    }

    @Override
    public void puzzleShowTextViewWithString(String text, int textLength, int xPadding, boolean isLeftAligned, boolean isTopAligned, String xOnLeft, int xOnTop) {

    }

    @Override
    public void puzzleRemoveTextView() {

    }

    //    ==============================================
//    ==============================================
//    ANIMALS NAMES METHODS
//    ==============================================
//    ==============================================

    @Override
    public boolean namesAnimalsIsPuzzleLocked(int visualId) {
        return false;
    }

    @Override
    public void namesAnimalsShowUnlockDialog(int position, Group gameGroup) {

    }

    //    ==============================================
//    ==============================================
//    SOUND ANIMALS METHODS
//    ==============================================
//    ==============================================

    @Override
    public boolean soundAnimalsIsPuzzleLocked(int puzzleId) {
        return false;
    }

    @Override
    public void soundAnimalsShowUnlockDialog(int playAnimalSound, Group gameGroup) {

    }

    //    ==============================================
//    ==============================================
//    MATH GAME METHODS
//    ==============================================
//    ==============================================

    @Override
    public boolean mathForKidsIsAdditionUnlocked() {
        // Both math modes report not unlocked (false), unlike the other games' lock checks above;
        // mathForKidsShowUnlockDialog has an empty body.
        return false;
    }

    @Override
    public boolean mathForKidsIsSubstractionUnlocked() {
        return false;
    }

    @Override
    public void mathForKidsShowUnlockDialog(ActionInterface action) {

    }

}
