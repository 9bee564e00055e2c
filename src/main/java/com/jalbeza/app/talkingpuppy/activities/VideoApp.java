/*
 * Runs the main screen of a talking-pet app. A SurfaceView shows clips that either loop or play
 * once, from raw resources or from downloaded files, while SoundPool, a second MediaPlayer and an
 * AudioTrack play effects, music and a recorded voice. Control moves between three GameState modes
 * (main, kitchen, music), and each mode has its own idle loop, buttons and close behaviour. Touch
 * and button handlers usually only load a sound, and the SoundPool load-complete callback then
 * starts the matching clip. Between clips, a SoundRecorder task on a single-thread executor
 * listens and reports back through SoundRecorderListener, and OnEndRecordingVoice plays the
 * recording back. Nearly all state sits in shared fields, so most paths first stop the voice, the
 * recorder and the player, and then start the next clip, which a timer or completion listener ends
 * by returning to a loop or offering a rate screen.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.FileUtils;
import com.camocode.android.ads.ActionAdListener;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.helpers.HelperSharedPreferences;
import com.jalbeza.app.talkingpuppy.helpers.Preferences;
import com.jalbeza.app.talkingpuppy.helpers.VideoHelper;
import com.jalbeza.app.talkingpuppy.mini_games.activities.AndroidLauncher;
import com.jalbeza.app.talkingpuppy.mini_games.activities.ChooseGameActivity;
import com.jalbeza.app.talkingpuppy.tools.Analytics;
import com.jalbeza.app.talkingpuppy.tools.SoundRecorder;
import com.jalbeza.app.talkingpuppy.tools.SoundRecorderListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnetor.game.mini_games.app_rater.rate.events.AppRaterShow;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements SurfaceHolder.Callback so that playback starts only once the video surface exists and
 * the players are dropped when it goes. It implements SoundRecorderListener so that the recorder
 * can switch clips as it loads, records and plays back.
 */
public class VideoApp extends BaseActivity implements SurfaceHolder.Callback, SoundRecorderListener {
    /**
     * Static, so it survives recreation of this activity on rotation and lasts until the process
     * ends; the timer in playAnimationDuringSound(int, int) reads and sets it.
     */
    private static boolean wasOpeningAnimationPlayed;
    /**
     * The more-apps button. onCreate gives it the same square size as button8 and buttonNoAds and
     * makes it open AdsViewActivity.
     */
    @BindView(R.id.button_more_apps)
    Button button7;
    /**
     * Opens ChooseGameActivity, and is sized like button7 in onCreate.
     */
    @BindView(R.id.button8)
    Button button8;
    /**
     * The single stored timer that ends a sound-timed clip. Each path that starts a new one
     * cancels the previous one first, and onPause and changeButtonsVisibilityDuringMusicAnimation
     * also cancel it, so the most recent timer can always be stopped from one place.
     */
    private CountDownTimer countDownTimerSoundLength;
    /**
     * Side of the square action buttons: one seventh of the screen width, e.g. 1080 px wide gives
     * 154 px. setCloseButtonPosition halves it for the small close button.
     */
    private int buttonWidth, buttonHeight;
    /**
     * The load-complete callback sets isAnimationsPlayed when it actually starts a queued clip.
     * While isHaveToBreakMusicAnimation is true, that same callback skips the queued clip, which
     * is how a clip closed before it began is kept from starting late.
     */
    private boolean isAnimationsPlayed, isHaveToBreakMusicAnimation;
    /**
     * Future of the running SoundRecorder task, or null when none was submitted or it was
     * cancelled. The idle-loop completion listeners use that null to choose between starting and
     * resuming recording.
     */
    private Future currentRecordingThread = null;
    /**
     * Boxed Booleans used as plain flags. isMusicAnimation marks a one-shot clip as running and
     * blocks buttons 1 to 6; isFirstTime stays true until the opening clip starts; isBackPress
     * blocks onBackPressed after a clip is closed until the next loop starts; endOnBack is true
     * only while onBackPressed runs.
     */
    private Boolean isDinner = false, isNight = false, isMusicAnimation = false, isRecording = false,
            isVoiceCancelled = false, isNeedToPlayAnimationAfterChangeOrientation = false,
            isFirstTime = true, isPlayingAnimationSapanie = false, isAfterAnimation = false, soundEatPlayed = false, isPuppySleeping = false,
            isThreadRecordingStarted = false, isBackPress = false, endOnBack = false;
    /**
     * Stored lengths in milliseconds of sound_1 to sound_24. Index n - 1 holds sound_n.
     * fillListSoundsDuration fills it in onCreate, and the timers that end sound-timed clips use
     * these values as their run time.
     */
    private List<Long> listSoundsDuration;
    //for recording
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Streams the recorded voice. Many paths release it, so OnEndRecordingVoice rebuilds it before
     * each playback when needed.
     */
    private AudioTrack audioTrack;
    private long startTime;

    /**
     * mediaPlayerSound plays a sound file or music next to a clip, and mediaPlayer renders the
     * clip on surfaceViewVideo. Every raw-ID startAnimation releases and replaces both, so a
     * separate sound must be started after the clip, as the prepared listeners do.
     */
    private MediaPlayer mediaPlayerSound, mediaPlayer;
    private boolean hasActiveHolder = false;

    /**
     * Sample ID returned by the last SoundPool.load. The load-complete callback and the play
     * helpers use it, and some paths also unload or play currentLoadedSound - 1 as the sample
     * loaded just before it.
     */
    private int currentLoadedSound;
    /**
     * Effects pool with up to 20 streams. Each load ends in the OnLoadCompleteListener set in
     * onCreate, which is how a touch turns into an animation.
     */
    private SoundPool soundPool;
    /**
     * Last surface size reported by surfaceChanged.
     */
    int mHeight;
    int mWidth;
    /**
     * Touch-down position on viewHead. Each move is compared against it using SCROLL_THRESHOLD to
     * tell a stroke from a tap.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Pixels of movement on either axis before a head touch counts as a stroke. A move from x 100
     * to 112 (12 px) counts; a move from 100 to 108 does not.
     */
    private final float SCROLL_THRESHOLD = 10;
    /**
     * True from a head touch-down until a stroke is detected; on lift, true means the touch was a
     * tap.
     */
    private boolean isOnClick;
    /**
     * The sound number (listSoundsDuration index plus one) and the raw clip ID queued for the next
     * load-complete callback. Both are saved across recreation so that the landscape clips from
     * button4 and button5 survive the rotation.
     */
    int soundToPlayNumber, animationToPlayNumber;
    /**
     * Current recorder, or null when none runs. cancelThreadRecording clears it together with
     * currentRecordingThread.
     */
    SoundRecorder soundRecorder;
    /**
     * A random value from 1 to 5, picked for the opening sound in surfaceCreated and passed to the
     * opening playAnimationDuringSound, where it selects the stored length.
     */
    private int soundNumber;
    /**
     * Raw ID of the last clip started through the two-argument startAnimation(int, ...). The head
     * touch handler and changeButtonsVisibilityDuringMusicAnimation test it to see whether the
     * idle loop or the listening clip is showing.
     */
    int currentVideo;
    /**
     * Decides which loop, buttons and close behaviour apply. It starts in main mode and is changed
     * by button_kitchen, button_music and the close and back paths.
     */
    private GameState gameState = GameState.MainAnimation;
    LinearLayout layoutBottomButtonsMusic;
    @BindView(R.id.layoutRightButtons)
    LinearLayout layoutRightButtons;
    @BindView(R.id.layoutLeftButtons)
    LinearLayout layoutLeftButtons;
    @BindView(R.id.layoutBottomButtons)
    LinearLayout layoutBottomButtons;
    @BindView(R.id.viewHead)
    View viewHead;
    @BindView(R.id.viewBody)
    View viewBody;
    @BindView(R.id.surfaceViewVideo)
    SurfaceView surfaceViewVideo;
    @BindView(R.id.layoutMain)
    RelativeLayout layoutMain;
    @BindView(R.id.layoutBottomStarsKitchen)
    LinearLayout layoutBottomStarsKitchen;
    @BindView(R.id.layoutBottomStarsMusic)
    LinearLayout layoutBottomStarsMusic;
    @BindView(R.id.checkLayout)
    View checkLayout;

    @BindView(R.id.button1)
    Button button1;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button4)
    Button button4;
    @BindView(R.id.button5)
    Button button5;
    @BindView(R.id.button6)
    Button button6;
    @BindView(R.id.button9)
    Button button9;
    @BindView(R.id.button_kitchen)
    Button button_kitchen;
    @BindView(R.id.button18Burger)
    Button button18Burger;
    @BindView(R.id.button19Drink)
    Button button19Drink;
    @BindView(R.id.button20Jajko)
    Button button20Jajko;
    @BindView(R.id.button21Makaron)
    Button button21Makaron;
    @BindView(R.id.button22Mikser)
    Button button22Mikser;
    @BindView(R.id.button23Popcorn)
    Button button23Popcorn;
    @BindView(R.id.button24Salatka)
    Button button24Salatka;
    @BindView(R.id.button_music)
    Button button_music;
    @BindView(R.id.button25Cymbals)
    Button button25Cymbals;
    @BindView(R.id.button26Guitar)
    Button button26Guitar;
    @BindView(R.id.button27Harp)
    Button button27Harp;
    @BindView(R.id.button28Singing)
    Button button28Singing;
    @BindView(R.id.button29Saksophone)
    Button button29Saksophone;
    @BindView(R.id.button30ElectricGuitar)
    Button button30ElectricGuitar;
    @BindView(R.id.button31Doublebass)
    Button button31Doublebass;
    @BindView(R.id.button_share)
    Button buttonShare;
    @BindView(R.id.button_no_ads)
    Button buttonNoAds;
    @BindView(R.id.bannerContainer)
    RelativeLayout bannerContainer;
    /**
     * Raw IDs of the effect sounds. sound_n matches the key "sound_n" in fillListSoundsDuration,
     * so sound_7 is timed by listSoundsDuration index 6.
     */
    private int sound_1 = R.raw.sound_1;
    private int sound_2 = R.raw.sound_2;
    private int sound_3 = R.raw.sound_3;
    private int sound_4 = R.raw.sound_4;
    private int sound_5 = R.raw.sound_5;
    private int sound_6 = R.raw.sound_6;
    private int sound_7 = R.raw.sound_7;
    private int sound_8 = R.raw.sound_8;
    private int sound_9 = R.raw.sound_9;
    private int sound_10 = R.raw.sound_10;
    private int sound_11 = R.raw.sound_11;
    private int sound_12 = R.raw.sound_12;
    private int sound_13 = R.raw.sound_13;
    private int sound_14 = R.raw.sound_14;
    private int sound_15 = R.raw.sound_15;
    private int sound_16 = R.raw.sound_16;
    private int sound_17 = R.raw.sound_17;
    private int sound_18 = R.raw.dzwiek_18_cymbalki;
    /**
     * Set to 1 or 2 while a landscape clip from button4 or button5 is pending. After recreation,
     * onCreate removes the banner and resets it to 0 so that a later recreation does not remove
     * the banner again.
     */
    private int animationNum = 0;
    /**
     * Context for the Toast in DownloadVideoWithSound.onPostExecute; onCreate sets it to this.
     */
    private Context mContext;
    /**
     * Set at the end of onCreate; showRateDialog builds its Intent from it.
     */
    private Activity activity;
    private boolean isNeedToShowBannerBottom;
    /**
     * Time of the last accepted click on buttons 1 to 6. The one value is shared, so a click on
     * any of them blocks all six for 1000 ms.
     */
    private long mLastClickTime = 0;


    /**
     * Requests RECORD_AUDIO with request code 1123, but only on API 23 or later and only when it
     * is not yet granted. The answer arrives in onRequestPermissionsResult. Below API 23 the
     * permission is granted at install, so nothing is asked.
     */
    private void accessPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasRecordAudioPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);

            if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 1123);
                return;
            }
        }
    }

    /**
     * Opens BuyAnimationActivity with a fade transition between the two screens.
     */
    private void buyAnimation() {
        startActivity(new Intent(this, BuyAnimationActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Turns a fraction of the screen height into truncated pixels, e.g. 0.1 on a 1920 px tall
     * screen gives 192. The width version below does the same with the width.
     */
    private int convertPercentToPixelsHeight(float percent, Context context) {
        return (int) (percent * context.getResources().getDisplayMetrics().heightPixels);
    }

    private int convertPercentToPixelsWidth(float percent, Context context) {
        return (int) (percent * context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Handles only the microphone request from accessPermissions. A denial, or an empty result
     * when the request was cancelled, shows a short Toast; any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1123: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Cannot use microphone without permission", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Builds the screen: binds views, creates the sound pool and voice track, sizes the buttons,
     * restores saved state, sets up the banner and registers every touch and click handler.
     * Nothing plays here; playback waits for surfaceCreated and then for the sound load callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_app);
        // Keeps the display on while clips play and the recorder listens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        mContext = this;
        // Up to 20 simultaneous streams on STREAM_MUSIC; every load reports to the listener set
        // further down.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        audioTrack = newVoiceTrack();
        // Read once per creation, so a change between day and night takes effect only when the
        // activity is created again.
        isNight = VideoHelper.checkIsNight();
        listSoundsDuration = new ArrayList<>();
        startTime = System.currentTimeMillis();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // One seventh of the width, e.g. 1080 / 7.0 = 154.28, truncated to 154 px; the buttons are
        // square.
        buttonWidth = (int) (metrics.widthPixels / 7.0);
        buttonHeight = buttonWidth;

        button7.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        button8.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        buttonNoAds.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));

        // Starts with the full-size close button at the top right; surfaceCreated switches to the
        // small one for a landscape clip.
        setCloseButtonPosition(false);

        RelativeLayout.LayoutParams layoutParamsLeftButtons = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left column is placed 2% of the width from the left and 10% of the height from the top,
        // e.g. 21 px and 192 px on a 1080 by 1920 screen.
        layoutParamsLeftButtons.setMargins(convertPercentToPixelsWidth(0.02f, this), convertPercentToPixelsHeight(0.1f, this), 0, 0);
        layoutLeftButtons.setLayoutParams(layoutParamsLeftButtons);

        RelativeLayout.LayoutParams layoutParamsRightButtons = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Mirrors the left column against the right edge.
        layoutParamsRightButtons.setMargins(0, convertPercentToPixelsHeight(0.1f, this), convertPercentToPixelsWidth(0.02f, this), 0);
        layoutParamsRightButtons.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutRightButtons.setLayoutParams(layoutParamsRightButtons);

        accessPermissions();
        // Restores the keys written by onSaveInstanceState, so a rotation started by button4 or
        // button5 can resume the queued landscape clip.
        if (savedInstanceState != null) {
            isFirstTime = savedInstanceState.getBoolean("isFirstTime");
            isNeedToPlayAnimationAfterChangeOrientation = savedInstanceState.getBoolean("isNeedToPlayAnimationAfterChangeOrientation");
            soundToPlayNumber = savedInstanceState.getInt("soundToPlayNumber");
            animationToPlayNumber = savedInstanceState.getInt("animationToPlayNumber");
            isAfterAnimation = savedInstanceState.getBoolean("isAfterAnimation");
            isMusicAnimation = savedInstanceState.getBoolean("isMusicAnimation");
            animationNum = savedInstanceState.getInt("animationNum");
            isBannerActive = savedInstanceState.getBoolean("isBannerActive");
        }
        setBannerLayout(bannerContainer, buttonNoAds);
        if (!isPremium) {
            enableAdmob(bannerContainer);
        } else {
            buttonNoAds.setVisibility(View.GONE);
        }
        // After a recreation with animationNum 1 or 2, the landscape clip from button4 or button5
        // is about to play, so the banner is removed and the marker is cleared.
        if (animationNum == 1) {
            disableAdmobBanner(bannerContainer);
            animationNum = 0;
        }
        if (animationNum == 2) {
            disableAdmobBanner(bannerContainer);
            animationNum = 0;
        }

        // Must run before any timer reads listSoundsDuration by index.
        fillListSoundsDuration();

        // Central dispatcher: every sound loaded through loadSoundId arrives here, and the flags
        // decide which clip plays with it. The first load after launch plays the opening clip, or
        // the sleeping loop at night, and reveals the buttons. A load queued for a landscape clip
        // or by playAnim plays the stored pair unless a close left isHaveToBreakMusicAnimation
        // set.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {

                Log.d("talking_puppy", "Sound loaded !!!!");
                if (isFirstTime && GameState.MainAnimation.equals(gameState)) {
                    if (isPuppySleeping) {
                        playSleepingAnimation();
                    } else {
                        playAnimationDuringSound(soundNumber, R.raw.animation_1);
                    }

                    isFirstTime = false;
                    // runOnUiThread runs the block at once when already on the UI thread and posts
                    // it otherwise; the same pattern is used for every view change in this class.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutBottomButtons.setVisibility(View.VISIBLE);
                            layoutRightButtons.setVisibility(View.VISIBLE);
                            layoutLeftButtons.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // After the landscape rotation, surfaceCreated loaded sound_11 or sound_12,
                    // and the clip and sound number come from the restored state.
                    if (isNeedToPlayAnimationAfterChangeOrientation) {
                        if (!isHaveToBreakMusicAnimation) {
                            isAnimationsPlayed = true;
                            playAnimationDuringSound(soundToPlayNumber, animationToPlayNumber);
                        }
                    } else {
                        if (!isHaveToBreakMusicAnimation) {
                            isAnimationsPlayed = true;
                            // Music mode uses the variant that returns to the music loop one
                            // second after the sound's stored length.
                            if (GameState.MainAnimation.equals(gameState)) {
                                playAnimationDuringSound(soundToPlayNumber, animationToPlayNumber);
                            } else if (GameState.MusicAnimation.equals(gameState)) {
                                playMusicAnimationDuringSound(soundToPlayNumber, animationToPlayNumber);
                            }
                        }
                    }
                }
            }
        });

        // Head area. A tap while the idle or listening clip shows, with a recording made, plays
        // the voice back. A stroke over the idle loop plays the stroked clip with sound 7, and
        // lifting after a stroke returns to the idle loop. Every event is consumed so that the
        // move and up events keep arriving.
        viewHead.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        if (GameState.MainAnimation.equals(gameState)) {
                            mDownX = event.getX();
                            mDownY = event.getY();
                            isOnClick = true;
                            return true;
                        } else return true;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (GameState.MainAnimation.equals(gameState)) {
                            // isOnClick still true means the finger never moved past the
                            // threshold.
                            if (isOnClick && !isDinner) {
                                if ((currentVideo == R.raw.animation_2 || currentVideo == R.raw.animation_2_night) ||
                                        (currentVideo == R.raw.animation_5 || currentVideo == R.raw.animation_5_night || currentVideo == R.raw.animation_1_night || currentVideo == R.raw.animation_1)
                                        && !isDinner) {
                                    // recordStarted sets isRecording, so the voice file is
                                    // replayed only after the recorder has started at least once.
                                    if (isRecording) {
                                        new OnEndRecordingVoice().execute();
                                    }
                                }
                            } else {
                                // Reached after a stroke cleared isOnClick, or while isDinner is
                                // set. The lift restarts the idle loop and allows another stroke.
                                playMainAnimation();
                                isPlayingAnimationSapanie = false;
                            }
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (GameState.MainAnimation.equals(gameState)) {
                            // isPlayingAnimationSapanie keeps one stroke from queuing the clip
                            // again on every move event.
                            if (!isDinner && !isPlayingAnimationSapanie && isOnClick) {
                                // E.g. down at (200, 300) and a move to (205, 315): 15 px on y
                                // exceeds 10, so it is a stroke.
                                if ((Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD ||
                                        Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                                    if (currentVideo == R.raw.animation_2 || currentVideo == R.raw.animation_2_night) {
                                        isPlayingAnimationSapanie = true;
                                        isOnClick = false;
                                        if (isNight) {
                                            // playAnim only queues the clip; it starts when the
                                            // load callback sees sound 7 loaded.
                                            playAnim(7, sound_7, R.raw.animation_4_night);
                                        } else {
                                            playAnim(7, sound_7, R.raw.animation_4);
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
                return true;
            }
        });

        // Body area. A touch-down in main mode with no one-shot clip running stops any voice
        // playback and queues clip 3 with sound 6.
        viewBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int maskedAction = event.getAction();
                switch (maskedAction & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        if (GameState.MainAnimation.equals(gameState) && !isDinner &&
                                !isMusicAnimation) {
                            if (isNight) {
                                cancelVoicePlaying();
                                playAnim(6, sound_6, R.raw.animation_3_night);
                            } else {
                                cancelVoicePlaying();
                                playAnim(6, sound_6, R.raw.animation_3);
                            }
                        }
                        return true;
                    }
                }
                return true;
            }
        });

        // Buttons 1 to 6 start one-shot clips in main mode. Each ignores a click within 1000 ms of
        // the last accepted one, a click while a one-shot clip runs, and a click before the
        // opening clip has started.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // E.g. a click at 5300 ms after one accepted at 4600 ms is 700 ms apart and is
                // dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!isMusicAnimation) {
                    if (isFirstTime) {
                        return;
                    }
                    Analytics.logAnimationEvent(VideoApp.this, "animation_7");
                    setBannerPosition(false);
                    cancelVoicePlaying();
                    isMusicAnimation = true;
                    hideMainAnimationButtons();
                    // Here the sound and clip are raw IDs, not sound numbers. This overload plays
                    // the sound with MediaPlayer after the clip is prepared and ends through the
                    // sound's completion listener rather than a timer.
                    playAnimationDuringSound(sound_8, R.raw.animation_7, true);
                }
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!isMusicAnimation) {
                    if (isFirstTime) {
                        return;
                    }
                    Analytics.logAnimationEvent(VideoApp.this, "animation_8");
                    setBannerPosition(false);
                    cancelVoicePlaying();
                    stopAnimation();
                    isMusicAnimation = true;
                    hideMainAnimationButtons();
                    playAnimationDuringSound(sound_9, R.raw.animation_8, true);
                }
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!isMusicAnimation) {
                    if (isFirstTime) {
                        return;
                    }
                    Analytics.logAnimationEvent(VideoApp.this, "animation_9");
                    cancelVoicePlaying();
                    pauseThreadRecording();
                    isMusicAnimation = true;
                    hideMainAnimationButtons();
                    playAnimationDuringSound(sound_10, R.raw.animation_9, true);
                }
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!isMusicAnimation) {
                    if (isFirstTime) {
                        return;
                    }
                    Analytics.logAnimationEvent(VideoApp.this, "animation_10");
                    isNeedToShowBannerBottom = true;
                    setBannerPosition(true);
                    cancelVoicePlaying();
                    pauseThreadRecording();
                    // A landscape clip cannot start at once. The sound number and clip are stored
                    // and saved across recreation, surfaceCreated loads sound_11 once the rotated
                    // surface exists, and the load callback then plays them.
                    animationNum = 1;
                    isNeedToPlayAnimationAfterChangeOrientation = true;
                    isMusicAnimation = true;
                    soundToPlayNumber = 11;
                    animationToPlayNumber = R.raw.animation_10;
                    // Playback of this clip continues from surfaceCreated after the rotation, not
                    // from this handler.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!isMusicAnimation) {
                    if (isFirstTime) {
                        return;
                    }
                    Analytics.logAnimationEvent(VideoApp.this, "animation_11");
                    cancelVoicePlaying();
                    pauseThreadRecording();
                    isNeedToShowBannerBottom = true;
                    setBannerPosition(true);
                    // Same path as button4, with sound 12 and clip 11; animationNum 2 marks it for
                    // onCreate.
                    animationNum = 2;
                    isNeedToPlayAnimationAfterChangeOrientation = true;
                    isMusicAnimation = true;
                    soundToPlayNumber = 12;
                    animationToPlayNumber = R.raw.animation_11;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!isMusicAnimation) {
                    if (isFirstTime) {
                        return;
                    }
                    Analytics.logAnimationEvent(VideoApp.this, "animation_12");
                    setBannerPosition(false);
                    cancelVoicePlaying();
                    isMusicAnimation = true;
                    hideMainAnimationButtons();
                    playAnimationDuringSound(sound_13, R.raw.animation_12, true);
                }
            }
        });

        // Buttons 7 and 8 only silence voice playback before opening another screen; onPause then
        // stops everything else.
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                Intent intent = new Intent(VideoApp.this, AdsViewActivity.class);
                startActivity(intent);
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                Intent intent = new Intent(VideoApp.this, ChooseGameActivity.class);
                startActivity(intent);
            }
        });

        // Close button; what it does depends on the mode. Kitchen mode returns to main mode after
        // the interstitial step. Music mode ends a running instrument clip, or leaves music mode
        // when none runs. Main mode closes a running one-shot clip, or finishes the activity after
        // the interstitial step.
        button9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                stopSound();
                if (GameState.KitchenAnimation.equals(gameState)) {
                    adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                        @Override
                        public void startAction() {
                            hideKitchenButtons();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutBottomButtons.setVisibility(View.VISIBLE);
                                    layoutRightButtons.setVisibility(View.VISIBLE);
                                    layoutLeftButtons.setVisibility(View.VISIBLE);
                                    gameState = GameState.MainAnimation;
                                    button9.setVisibility(Button.GONE);

                                }
                            });

                            // Pauses the pool and unloads the last two sample IDs before returning
                            // to the idle loop.
                            soundPool.autoPause();
                            soundPool.unload(currentLoadedSound - 1);
                            soundPool.unload(currentLoadedSound);
                            audioTrack.flush();
                            audioTrack.release();
                            playMainAnimation();
                            resumeThreadRecording();
                        }
                    }, 3);
                } else if (GameState.MusicAnimation.equals(gameState)) {
                    // Here isMusicAnimation means an instrument clip is still running.
                    if (isMusicAnimation) {
                        adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                            @Override
                            public void startAction() {
                                isMusicAnimation = false;
                                playMusicAnimation();
                                audioTrack.flush();
                                audioTrack.release();
                                soundPool.unload(currentLoadedSound);
                                if (!isThreadRecordingStarted) {
                                    startThreadRecording();
                                    isThreadRecordingStarted = true;
                                } else {
                                    resumeThreadRecording();
                                }
                            }
                        }, 3);
                    } else {
                        hideMusicButtons();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutBottomButtons.setVisibility(View.VISIBLE);
                                layoutRightButtons.setVisibility(View.VISIBLE);
                                layoutLeftButtons.setVisibility(View.VISIBLE);
                                gameState = GameState.MainAnimation;
                                button9.setVisibility(Button.GONE);
                            }
                        });
                        Log.d("check playMainAnimation", " button9_2");
                        playMainAnimation();
                        resumeThreadRecording();
                    }
                } else {
                    // Main mode: a running one-shot clip is closed through the shared teardown
                    // instead of leaving the screen.
                    if (isMusicAnimation) {
                        changeButtonsVisibilityDuringMusicAnimation(false);
                    } else {
                        adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                            @Override
                            public void startAction() {
                                finish();
                            }
                        });
                    }
                }
            }
        });

        // Entering kitchen mode cancels the recorder outright, so playKitchenAnimation's
        // completion listener submits a fresh one after the first loop pass.
        button_kitchen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                cancelThreadRecording();
                stopAnimation();
                playKitchenAnimation();
                gameState = GameState.KitchenAnimation;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutBottomButtons.setVisibility(View.GONE);
                        layoutRightButtons.setVisibility(View.GONE);
                        layoutLeftButtons.setVisibility(View.GONE);
                        showKitchenButtons();
                        button9.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        button_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                cancelThreadRecording();
                stopAnimation();
                playMusicAnimation();
                gameState = GameState.MusicAnimation;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutBottomButtons.setVisibility(View.GONE);
                        layoutRightButtons.setVisibility(View.GONE);
                        layoutLeftButtons.setVisibility(View.GONE);
                        button9.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // The burger clip is bundled, so it plays directly and returns to the kitchen loop on
        // completion. The other food buttons go through kitchenExtraContent, which plays a
        // downloaded clip or downloads it first.
        button18Burger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logAnimationEvent(VideoApp.this, "mp4_26n");
                cancelVoicePlaying();
                pauseThreadRecording();
                button9.setVisibility(View.VISIBLE);
                hideKitchenButtons();
                playBurgerAnimation();
            }
        });

        button19Drink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                hideKitchenButtons();
                // The argument is the content key that names both the local file and the download
                // folder.
                kitchenExtraContent("-LAmMhcrq_ZSOxozO0L8");
            }
        });

        button20Jajko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                hideKitchenButtons();
                kitchenExtraContent("-LAHqHYeFlM8WWjerVAI");
            }
        });

        button21Makaron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                hideKitchenButtons();
                kitchenExtraContent("-LAHrjhiUOLjVRMueF5P");
            }
        });

        button22Mikser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                hideKitchenButtons();
                kitchenExtraContent("-LAIazlSPHFxFgrw7mkQ");
            }
        });

        button23Popcorn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                hideKitchenButtons();
                kitchenExtraContent("-LAHsdt5ZTItXgYDel80");
            }
        });

        button24Salatka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                hideKitchenButtons();
                kitchenExtraContent("-LAHtE6r_RhCv9FPYK5i");
            }
        });

        // Cymbals is the bundled instrument. The other instruments pass a content key and an audio
        // file name to musicExtraContent.
        button25Cymbals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logAnimationEvent(VideoApp.this, "mp4_37n");
                cancelVoicePlaying();
                pauseThreadRecording();
                isMusicAnimation = true;
                hideMusicButtons();
                playAnimationDuringSound(sound_18, R.raw.mp4_37n, true);
            }
        });

        button26Guitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                // The file name becomes the last segment of the audio URL and also supplies the
                // extension used when the file is stored.
                musicExtraContent("-LAHvcHH5gOZuB-gHyWH", "dzwiek_19_gitara1523970395538.mp3");
            }
        });

        button27Harp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                musicExtraContent("-LAm1ujRNCBRcp293kNz", "dzwiek_20_harfa1524482911964.mp3");
            }
        });

        button28Singing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                musicExtraContent("-LAI_or6EJ7bU5EuBuX7", "dzwiek_21_spiew1523971993702.mp3");
            }
        });

        button29Saksophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                musicExtraContent("-LAIa68on5HXB0hQXsAW", "dzwiek_22_saksofon1523972039339.mp3");
            }
        });

        button30ElectricGuitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                musicExtraContent("-LAIaEs_Jyv2tJKhuUyu", "dzwiek_23_gitaraelektryczna1523972091582.mp3");
            }
        });

        button31Doublebass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVoicePlaying();
                pauseThreadRecording();
                musicExtraContent("-LAIamVrweYvqosA41bz", "dzwiek_24_kontrabas1523972228179.mp3");
            }
        });
        // Set last; showRateDialog uses it as the Intent's context.
        activity = this;
    }

    /**
     * Toggles the music-animation state. When no music animation runs it only marks one as
     * running. Otherwise it stops every player and returns to the loop of the current mode.
     * isAfterRateScreen true skips the MainAnimation branches and the music interstitial.
     */
    private void changeButtonsVisibilityDuringMusicAnimation(boolean isAfterRateScreen) {
        Log.d("talking_puppy", "changeButtonsVisibilityDuringMusicAnimation");
        // Clearing the break lets the next load callback play its clip.
        if (!isMusicAnimation) {
            isMusicAnimation = true;
            isHaveToBreakMusicAnimation = false;
        } else {
            // Teardown order: stop the timer so that it cannot fire halfway through, pause and
            // unload the sample, drop the voice track, then stop the clip and any sound player.
            if (countDownTimerSoundLength != null) {
                countDownTimerSoundLength.cancel();
            }
            isMusicAnimation = false;
            soundPool.autoPause();
            soundPool.unload(currentLoadedSound);
            audioTrack.flush();
            audioTrack.release();
            stopAnimation();
            stopSound();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stays disabled until one of the play*Animation loops re-enables it, so a
                    // second tap cannot run this teardown twice.
                    button9.setEnabled(false);
                }
            });
            // Blocks onBackPressed over the same span, until a loop clears it.
            isBackPress = true;
            // A landscape clip is closed by turning back to portrait and restoring the full-size
            // close button; the queued-clip flag is cleared so that surfaceCreated loads nothing
            // further.
            if (isNeedToPlayAnimationAfterChangeOrientation) {
                isNeedToPlayAnimationAfterChangeOrientation = false;
                isAfterAnimation = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setCloseButtonPosition(false);
            } else {
                // If the clip was closed before its load callback ran, the break flag makes that
                // callback skip it.
                if (!isAnimationsPlayed) {
                    isHaveToBreakMusicAnimation = true;
                } else {
                    isHaveToBreakMusicAnimation = false;
                }
                Log.d("DEBUG", String.valueOf(isAnimationsPlayed) + " " + gameState.name() + " " + String.valueOf(currentVideo != R.raw.animation_2));
                // Two near-identical branches follow. When the idle loop is not the current clip,
                // the flow returns to the mode's loop and resumes recording only in main mode.
                // When it is, isAnimationsPlayed is set first and recording is resumed afterwards
                // in every mode.
                if (currentVideo != R.raw.animation_2) {
                    if (GameState.MainAnimation.equals(gameState)) {
                        if (!isAfterRateScreen) {
                            // endOnBack means the call came from onBackPressed, which skips the
                            // interstitial step.
                            if (endOnBack) {
                                playMainAnimation();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutBottomButtons.setVisibility(View.VISIBLE);
                                        layoutRightButtons.setVisibility(View.VISIBLE);
                                        layoutLeftButtons.setVisibility(View.VISIBLE);
                                        button9.setVisibility(Button.GONE);
                                    }
                                });
                                resumeThreadRecording();

                            } else {
                                adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                                    @Override
                                    public void startAction() {
                                        playMainAnimation();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                layoutBottomButtons.setVisibility(View.VISIBLE);
                                                layoutRightButtons.setVisibility(View.VISIBLE);
                                                layoutLeftButtons.setVisibility(View.VISIBLE);
                                                button9.setVisibility(Button.GONE);
                                            }
                                        });
                                        resumeThreadRecording();
                                    }
                                }, 3);
                            }
                        }
                    } else if (GameState.KitchenAnimation.equals(gameState)) {
                        playKitchenAnimation();
                        showKitchenButtons();
                    } else if (GameState.MusicAnimation.equals(gameState)) {
                        playMusicAnimation();
                        showMusicButtons();
                    }
                } else {
                    isAnimationsPlayed = true;
                    if (GameState.MainAnimation.equals(gameState)) {
                        if (!isAfterRateScreen) {
                            if (endOnBack) {
                                playMainAnimation();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutBottomButtons.setVisibility(View.VISIBLE);
                                        layoutRightButtons.setVisibility(View.VISIBLE);
                                        layoutLeftButtons.setVisibility(View.VISIBLE);
                                        button9.setVisibility(Button.GONE);
                                    }
                                });
                            } else {
                                adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                                    @Override
                                    public void startAction() {
                                        playMainAnimation();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                layoutBottomButtons.setVisibility(View.VISIBLE);
                                                layoutRightButtons.setVisibility(View.VISIBLE);
                                                layoutLeftButtons.setVisibility(View.VISIBLE);
                                                button9.setVisibility(Button.GONE);
                                            }
                                        });
                                    }
                                }, 3);
                            }
                        }
                    } else if (GameState.KitchenAnimation.equals(gameState)) {
                        playKitchenAnimation();
                        showKitchenButtons();
                    } else if (GameState.MusicAnimation.equals(gameState)) {
                        if (!isAfterRateScreen) {
                            adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                                @Override
                                public void startAction() {
                                    playMusicAnimation();
                                    showMusicButtons();
                                }
                            }, 3);
                        }
                    }
                    resumeThreadRecording();
                }

                // Reset so that the next clip must again be started by the load callback before a
                // close counts it as played.
                isAnimationsPlayed = false;
            }

            // Moves the banner back to its portrait place once the clip is closed.
            setBannerPosition(false);
        }
    }

    /**
     * Frees the players, pool and voice track and shuts the recorder executor. A task that is
     * already running is allowed to finish.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        soundPool.release();
        audioTrack.release();
        singleThreadExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Stops all sound and recording and hides the surface. Hiding the SurfaceView destroys its
     * surface, so surfaceDestroyed releases both players. When onResume shows it again,
     * surfaceCreated restarts the right loop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("talking_puppy", "onPause");
        if (countDownTimerSoundLength != null) {
            countDownTimerSoundLength.cancel();
        }
        cancelVoicePlaying();
        cancelThreadRecording();
        stopAnimation();
        stopSound();
        soundPool.autoPause();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surfaceViewVideo.setVisibility(View.GONE);
                layoutRightButtons.setVisibility(View.GONE);
                layoutLeftButtons.setVisibility(View.GONE);
                layoutBottomButtons.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("talking_puppy", "onResume " + isMusicAnimation);
        // Purchase flags are read again on every resume, so a purchase made on another screen
        // hides the ads here.
        isPremium = Preferences.getBoolean(this, Preferences.Keys.Premium, false);
        isFull = Preferences.getBoolean(this, "full_is_bought", false);
        if (isPremium) {
            bannerContainer.setVisibility(View.GONE);
            buttonNoAds.setVisibility(View.GONE);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surfaceViewVideo.setVisibility(View.VISIBLE);
                surfaceViewVideo.getHolder().addCallback(VideoApp.this);
            }
        });

        if (isAfterAnimation) {
            isAfterAnimation = false;
        }

        // The banner moves to the bottom whenever the screen is in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBannerPosition(true);
        }
        // A pending isBannerActive, kept in the saved state, is consumed once. Forcing
        // isMusicAnimation first makes onBackPressed take its close-clip path in main and music
        // mode instead of leaving or changing mode.
        if (isBannerActive) {
            isBannerActive = false;
            isMusicAnimation = true;
            stopAnimation();
            onBackPressed();
        }
    }

    /**
     * The keys must match those read in onCreate, one for one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstTime", isFirstTime);
        outState.putBoolean("isNeedToPlayAnimationAfterChangeOrientation", isNeedToPlayAnimationAfterChangeOrientation);
        outState.putInt("soundToPlayNumber", soundToPlayNumber);
        outState.putInt("animationToPlayNumber", animationToPlayNumber);
        outState.putBoolean("isAfterAnimation", isAfterAnimation);
        outState.putBoolean("isMusicAnimation", isMusicAnimation);
        outState.putInt("animationNum", animationNum);
        outState.putBoolean("isBannerActive", isBannerActive);
    }

    protected void setBannerPosition(boolean isBottom) {
        setBannerPosition(bannerContainer, isBottom);
    }

    /**
     * While a one-shot clip runs, the main buttons go away and the close button appears.
     */
    private void hideMainAnimationButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutBottomButtons.setVisibility(View.GONE);
                layoutRightButtons.setVisibility(View.GONE);
                layoutLeftButtons.setVisibility(View.GONE);
                button9.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showKitchenButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button18Burger.setVisibility(View.VISIBLE);
                button19Drink.setVisibility(View.VISIBLE);
                button20Jajko.setVisibility(View.VISIBLE);
                button21Makaron.setVisibility(View.VISIBLE);
                button22Mikser.setVisibility(View.VISIBLE);
                button23Popcorn.setVisibility(View.VISIBLE);
                button24Salatka.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showMusicButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button25Cymbals.setVisibility(View.VISIBLE);
                button26Guitar.setVisibility(View.VISIBLE);
                button27Harp.setVisibility(View.VISIBLE);
                button28Singing.setVisibility(View.VISIBLE);
                button29Saksophone.setVisibility(View.VISIBLE);
                button30ElectricGuitar.setVisibility(View.VISIBLE);
                button31Doublebass.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps each button's space, so the row does not shift when it is
     * shown again.
     */
    private void hideKitchenButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button18Burger.setVisibility(View.INVISIBLE);
                button19Drink.setVisibility(View.INVISIBLE);
                button20Jajko.setVisibility(View.INVISIBLE);
                button21Makaron.setVisibility(View.INVISIBLE);
                button22Mikser.setVisibility(View.INVISIBLE);
                button23Popcorn.setVisibility(View.INVISIBLE);
                button24Salatka.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void hideMusicButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button25Cymbals.setVisibility(View.INVISIBLE);
                button26Guitar.setVisibility(View.INVISIBLE);
                button27Harp.setVisibility(View.INVISIBLE);
                button28Singing.setVisibility(View.INVISIBLE);
                button29Saksophone.setVisibility(View.INVISIBLE);
                button30ElectricGuitar.setVisibility(View.INVISIBLE);
                button31Doublebass.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Inclusive at both ends: (1, 5) gives nextInt(5) + 1, one of 1 to 5.
     */
    private int getRandNumber(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Reads a stored length in milliseconds. A missing key gives 0, and a timer started with 0
     * finishes at once.
     */
    private long getSoundDuration(String name) {
        long duration = HelperSharedPreferences.getSharedPreferencesLong(this, name, 0);
        return duration;
    }

    /**
     * Queues a clip: the sound number and clip are stored and the sample is loaded, and the
     * SoundPool load callback set in onCreate then starts both.
     */
    private void playAnim(int soundNumber, int soundResourceID, int currentAnimation) {
        soundToPlayNumber = soundNumber;
        animationToPlayNumber = currentAnimation;
        isHaveToBreakMusicAnimation = false; // a break left by an earlier close must not swallow this touch
        loadSoundId(soundResourceID);
    }

    /**
     * Asks the recorder to stop playing back; does nothing when no recorder exists.
     */
    private void cancelVoicePlaying() {
        Log.d("talking_puppy", "cancelVoicePlaying");
        if (soundRecorder != null) {
            soundRecorder.playCancel();
        }
    }

    //--------------------------> Share <-----------------------------//

    @OnClick(R.id.button_share)
    void buttonShare() {
        // Opens the system share sheet with a fixed plain-text message, then logs a share event.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Great app, I highly recommend you. https://puppy-share.example/app");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
        Analytics.logShareEvent(getApplicationContext(), "App share");
    }

    //----------------------> Extra content <-------------------------//
    void kitchenExtraContent(String extraContentKey) {
        // Plays a downloaded kitchen clip stored as VIDEO_CONTENT_DIRECTORY plus key plus ".mp4".
        // When that file is absent it downloads the clip, and DownloadVideoWithSound plays it when
        // done.
        hideKitchenButtons();
        String movie720Name = Const.VIDEO_CONTENT_DIRECTORY + extraContentKey + ".mp4";

        if (new File(movie720Name).exists()) {
            stopAnimation();
            playDownloadedAnimation(false, extraContentKey);
        } else {
            String movie720 = "https://media-cdn.example/cmmanager/" + extraContentKey + "/" + "movie720.mp4";
            String movie480 = "https://media-cdn.example/cmmanager/" + extraContentKey + "/" + "movie480.mp4";
            String movie320 = "https://media-cdn.example/cmmanager/" + extraContentKey + "/" + "movie320.mp4";
            downloadAction(extraContentKey, movie720, movie480, movie320, null);
        }
    }

    /**
     * Starts the purchase flow for the no-ads product through the superclass billing manager and
     * logs the click first.
     */
    @OnClick(R.id.button_no_ads)
    void launchNoAds() {
        Analytics.logInAppEvent(this, Analytics.Purchase_Click_Game);
        billingManager.initiatePurchaseFlow(Const.SKU_noAds_10, "inapp");
    }

    /**
     * Like kitchenExtraContent, but the clip has its own audio file. A present .mp4 is played with
     * the .mp3 beside it; otherwise both are downloaded. The clip is marked as running before any
     * download, so the close and back paths treat it as one.
     */
    void musicExtraContent(String extraContentKey, String extraAudioFileName) {
        hideMusicButtons();
        isMusicAnimation = true;
        String movie720Name = Const.VIDEO_CONTENT_DIRECTORY + extraContentKey + ".mp4";

        if (new File(movie720Name).exists()) {
            stopAnimation();
            playDownloadedAnimation(true, extraContentKey);
        } else {
            String movie720 = "https://media-cdn.example/cmmanager/" + extraContentKey + "/" + "movie720.mp4";
            String movie480 = "https://media-cdn.example/cmmanager/" + extraContentKey + "/" + "movie480.mp4";
            String movie320 = "https://media-cdn.example/cmmanager/" + extraContentKey + "/" + "movie320.mp4";
            String mp3URL = "https://media-cdn.example/cmmanager/com.jalbeza.app.talkingpuppy/" + extraContentKey + "/" + extraAudioFileName;
            downloadAction(extraContentKey, movie720, movie480, movie320, mp3URL);
        }
    }

    /**
     * Takes the saved file names from the last URL segment, e.g. a URL ending in /key/movie720.mp4
     * gives movie720.mp4. A null mp3URL means a silent clip with no audio file.
     */
    private void downloadAction(String key, String movie720URL, String movie480URL, String movie320URL, String mp3URL) {
        String movieName = movie720URL.substring(movie720URL.lastIndexOf("/") + 1);
        String mp3Name;
        if (mp3URL != null) {
            mp3Name = mp3URL.substring(mp3URL.lastIndexOf("/") + 1);
        } else {
            mp3Name = null;
        }
        new DownloadVideoWithSound(key, movie720URL, movieName, mp3URL, mp3Name).execute();
    }

    /**
     * With music, the video and its .mp3 play together through the Uri overload, which returns
     * through the sound's completion. Without music, the recorder is cancelled and the clip plays
     * once, and its completion returns to the kitchen loop, or to the music loop after the
     * interstitial step.
     */
    private void playDownloadedAnimation(boolean hasMusic, String key) {
        Analytics.logAnimationPaidEvent(this, key);
        String videoUri = Const.VIDEO_CONTENT_DIRECTORY + key + ".mp4";
        Uri url = Uri.parse(videoUri);
        hideMusicButtons();
        hideKitchenButtons();
        if (hasMusic) {
            playAnimationDuringSound(Uri.parse(Const.VIDEO_CONTENT_DIRECTORY + key + ".mp3"), url);
        } else {
            cancelVoicePlaying();
            pauseThreadRecording();
            cancelThreadRecording();
            stopAnimation();
            try {
                startAnimation(url, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (GameState.KitchenAnimation.equals(gameState)) {
                            playKitchenAnimation();
                        } else if (GameState.MusicAnimation.equals(gameState)) {
                            adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                                @Override
                                public void startAction() {
                                    playMusicAnimation();
                                }
                            }, 3);
                        }
                    }
                }, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the rate screen unless the user opted out or the current day of month equals the
     * stored pref_last_opened_day; e.g. a stored 14 blocks it on the 14th of any month. When
     * shown, the result comes back through onActivityResult with the same request code. Otherwise
     * the flow continues at once with isAfterRateScreen false.
     */
    private void showRateDialog(int requestCode) {
        int dayOfMonth = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DAY_OF_MONTH);
        SharedPreferences ratePreferences = getSharedPreferences("Rate", MODE_PRIVATE);
        if (!ratePreferences.getBoolean("pref_do_not_show_again", false)
                && dayOfMonth != ratePreferences.getInt("pref_last_opened_day", 0)) {
            // Posts an AppRaterShow event on the default EventBus before starting the rate screen.
            EventBus.getDefault().post(new AppRaterShow());
            Intent intent = new Intent(activity, AndroidLauncher.class);
            intent.putExtra(AndroidLauncher.GAME_TYPE, AndroidLauncher.RATE_DIALOG);
            startActivityForResult(intent, requestCode);
        } else {
            continueAfterRateDialog(requestCode, false);
        }
    }

    /**
     * Downloads a clip, and its audio when given, into the temporary cache. It moves each file
     * into the content directory under the key and then plays the clip. Construction happens on
     * the UI thread in downloadAction and shows a non-cancelable progress dialog, which
     * onPostExecute dismisses.
     */
    private class DownloadVideoWithSound extends AsyncTask<String, Integer, Boolean> {
        private String key;
        private String movieName;
        private String mp3Name;
        private String movieURL, mp3URL;
        private Dialog progressDialog;
        private int mp3RawId = 0;
        private int soundId = 0;
        private ImageView imageViewProgressIcon, imageViewProgress, imageViewBackground;
        private Long timeStart;

        DownloadVideoWithSound(String key, String movieURL, String movieName, String mp3URL, String mp3Name) {
            this.key = key;
            this.movieURL = movieURL;
            this.movieName = movieName;
            this.mp3Name = mp3Name;
            this.mp3URL = mp3URL;
            progressDialog = new Dialog(VideoApp.this, R.style.PauseDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            imageViewProgress = (ImageView) progressDialog.findViewById(R.id.imageViewProgress);
            imageViewBackground = (ImageView) progressDialog.findViewById(R.id.imageViewBackground);
            setProgress(0);
            progressDialog.show();
            timeStart = System.currentTimeMillis();
        }

        /**
         * Bar width is the fraction times 95% of the background width, with a 2.5% left margin.
         * E.g. a 400 px background at 0.5 gives a 190 px bar that starts 10 px in.
         */
        private void setProgress(float percent) {
            RelativeLayout.LayoutParams layoutParamsProgress = new RelativeLayout.LayoutParams((int) (percent * imageViewBackground.getWidth() * 0.95F), RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsProgress.setMargins((int) (imageViewBackground.getWidth() * 0.025F), 0, 0, 0);
            imageViewProgress.setLayoutParams(layoutParamsProgress);
        }

        /**
         * The audio is fetched first and then the movie, with one running total so that the bar
         * covers both. E.g. with an 8,000,000-byte movie and 2,000,000 bytes of audio, the bar
         * reads 20 once the audio is done. Any exception is logged and the result is false.
         */
        @Override
        protected Boolean doInBackground(String... f_url) {
            try {
                FileUtils.createOrExistsDir(Const.VIDEO_TEMP_CACHE_DIRECTORY);
                float downloadedSize = 0;
                float totalSize;
                URL url = new URL(movieURL.replace(" ", "%20"));
                URLConnection conection = url.openConnection();
                conection.connect();

                // Both Content-Length values are added before any data is read, so the percentage
                // is over the combined size.
                totalSize = conection.getContentLength();
                if (mp3URL != null) {
                    URL mp3Url = new URL(mp3URL.replace(" ", "%20"));
                    URLConnection mp3Conection = mp3Url.openConnection();
                    mp3Conection.connect();
                    totalSize += mp3Conection.getContentLength();

                    try (InputStream input = new BufferedInputStream(mp3Conection.getInputStream());
                         OutputStream output = new FileOutputStream(Const.VIDEO_TEMP_CACHE_DIRECTORY + mp3Name)) {
                        byte data[] = new byte[1024];

                        int count;
                        while ((count = input.read(data)) != -1) {
                            downloadedSize += count;
                            // Integer percent, e.g. 512,000 of 10,000,000 bytes gives 5.
                            publishProgress((int) (downloadedSize / totalSize * 100));
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                    // The audio is moved into the content directory as soon as it is complete,
                    // before the movie download starts.
                    integrateNewContentSound(key, mp3Name);
                }
                try (InputStream input = new BufferedInputStream(conection.getInputStream());
                     OutputStream output = new FileOutputStream(Const.VIDEO_TEMP_CACHE_DIRECTORY + movieName)) {
                    byte data[] = new byte[1024];

                    int count;
                    while ((count = input.read(data)) != -1) {
                        downloadedSize += count;
                        publishProgress((int) (downloadedSize / totalSize * 100));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                // The movie is moved last, and its presence in the content directory is what
                // kitchenExtraContent and musicExtraContent test.
                integrateNewContentVideo(key, movieName);
                return true;
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs on the UI thread. It closes the dialog, then either shows a Toast on failure or
         * plays the clip, with music when an audio URL was downloaded.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!result) {
                Toast.makeText(mContext, "Error! Try again, check your internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                if (mp3URL != null) {
                    playDownloadedAnimation(true, key);
                } else if (mp3RawId != 0) {
                    playDownloadedAnimation(true, key);
                } else {
                    playDownloadedAnimation(false, key);
                }
            }
        }

        /**
         * Turns the integer percent back into a fraction for setProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null) {
                setProgress(progress[0] / 100f);
            }
        }
    }

    /**
     * Pause and resume keep the recorder task alive; only cancelThreadRecording ends it.
     */
    public void pauseThreadRecording() {
        Log.d("talking_puppy", "pauseThreadRecording");
        if (soundRecorder != null) {
            soundRecorder.pause();
        }
    }

    public void resumeThreadRecording() {
        Log.d("talking_puppy", "resumeThreadRecording");
        if (soundRecorder != null) {
            soundRecorder.resume();
        }
    }

    /**
     * The references are cleared only when both a future and a recorder exist, and then the next
     * idle-loop completion submits a new recorder.
     */
    public void cancelThreadRecording() {
        Log.d("talking_puppy", "cancelThreadRecording");
        if (currentRecordingThread != null) {
            if (soundRecorder != null) {
                soundRecorder.cancel();
                soundRecorder = null;
                currentRecordingThread = null;
            }
        }
    }

    /**
     * Submits a new SoundRecorder when none was submitted, or when the earlier task's result is
     * null. get() waits for that earlier task to finish before its result is checked.
     */
    private void startThreadRecording() {
        Log.d("talking_puppy", "startThreadRecording");

        try {
            if (currentRecordingThread == null || currentRecordingThread.get() == null) {
                soundRecorder = new SoundRecorder(this);
                currentRecordingThread = singleThreadExecutor
                        .submit(soundRecorder);
            }
        } catch (InterruptedException e) {
            Log.e("talking_puppy", "InterruptedException in recording", e);
            // Restores the interrupt flag so that code further up can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.e("talking_puppy", "ExecutionException in recording", e);
        }
    }

    /**
     * Loops the last loaded sample (loop -1) with the sleeping clip, which also loops because no
     * completion listener is given.
     */
    private void playSleepingAnimation() {
        stopAnimation();
        try {
            soundPool.play(currentLoadedSound, 1, 1, 1, -1, 1);
            startAnimation(R.raw.animation_13, null);
        } catch (Exception ex) {
            Log.d("talking_puppy", "Failed to play video...", ex);
        }
    }

    /**
     * Replaces the sound player with one built by MediaPlayer.create. The two overloads differ
     * only in taking a Uri or a raw ID.
     */
    private void startSound(Uri soundLink) {

        if (mediaPlayerSound != null) {
            mediaPlayerSound.release();
        }
        mediaPlayerSound = MediaPlayer.create(this, soundLink);
        mediaPlayerSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayerSound.start();
            }
        });
    }

    private void startSound(int soundRawId) {

        if (mediaPlayerSound != null) {
            mediaPlayerSound.release();
        }
        mediaPlayerSound = MediaPlayer.create(this, soundRawId);
        mediaPlayerSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                mediaPlayerSound.start();
            }
        });
    }

    /**
     * Reads the whole stream into memory in 10240-byte chunks until read returns 0 or -1.
     */
    public byte[] convertStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[10240];
        int bytesRead;
        while ((bytesRead = is.read(buff, 0, buff.length)) > 0) {
            baos.write(buff, 0, bytesRead);
        }

        return baos.toByteArray(); // be sure to close InputStream in calling function
    }

    /**
     * Cancelled playback needs no reaction here, because the paths that cancel the voice start
     * their next clip themselves.
     */
    @Override
    public void playCancel() {
    }

    /**
     * Two-stage eat sequence on the shared timer. First the sample before currentLoadedSound plays
     * with clip 14 for listSoundsDuration[14] ms. Then clip 15 runs for listSoundsDuration[15] ms,
     * currentLoadedSound plays once when half of that time is left, and the sequence ends in the
     * idle loop, showing the kitchen buttons again when isDinner is set.
     */
    public void playAnimationAfterEat() {
        long durationTime = listSoundsDuration.get(14);
        stopAnimation();
        try {
            playSound(currentLoadedSound - 1);
            startAnimation(R.raw.animation_14, null);
            if (countDownTimerSoundLength != null) {
                countDownTimerSoundLength.cancel();
            }
            countDownTimerSoundLength = new CountDownTimer(durationTime, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    soundEatPlayed = false;
                    long durationTime = listSoundsDuration.get(15);
                    stopAnimation();
                    try {
                        startAnimation(R.raw.animation_15, null);
                        if (countDownTimerSoundLength != null) {
                            countDownTimerSoundLength.cancel();
                        }
                        countDownTimerSoundLength = new CountDownTimer(durationTime, 100) {
                            @Override
                            public void onTick(long l) {
                                // Ticks every 100 ms. With a 3000 ms length the sound starts on
                                // the first tick with under 1500 ms left, and soundEatPlayed
                                // limits it to once.
                                if (durationTime / 2 > l) {
                                    if (!soundEatPlayed) {
                                        soundEatPlayed = true;
                                        playSound(currentLoadedSound);
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                playMainAnimation();
                                if (isDinner) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            button18Burger.setVisibility(View.VISIBLE);
                                            button19Drink.setVisibility(View.VISIBLE);
                                            button20Jajko.setVisibility(View.VISIBLE);
                                            button21Makaron.setVisibility(View.VISIBLE);
                                            button22Mikser.setVisibility(View.VISIBLE);
                                            button23Popcorn.setVisibility(View.VISIBLE);
                                            button24Salatka.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } catch (IOException ex) {
                        // If a clip fails to start, the sequence falls back to the idle loop.
                        playMainAnimation();
                    }
                }
            }.start();
        } catch (IOException ex) {
            playMainAnimation();
        }
    }

    /**
     * Night version: a single stage with the night clip for listSoundsDuration[16] ms, then the
     * idle loop.
     */
    public void playAnimationAfterEatNight() {
        long durationTime = listSoundsDuration.get(16);
        stopAnimation();
        try {
            playSound(currentLoadedSound);
            startAnimation(R.raw.animation_1_night, null);
            if (countDownTimerSoundLength != null) {
                countDownTimerSoundLength.cancel();
            }
            countDownTimerSoundLength = new CountDownTimer(durationTime, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    playMainAnimation();
                }
            }.start();
        } catch (IOException ex) {
            playMainAnimation();
        }
    }

    /**
     * Raw-ID overload for bundled one-shot clips with a music track. The clip starts first and its
     * prepared listener starts the sound, because startAnimation replaces mediaPlayerSound. When
     * the sound completes while the clip is still marked running, the interstitial step is
     * followed by the rate screen with request code 1.
     */
    private void playAnimationDuringSound(int soundRawId, int currentAnimation, boolean isToBannerPosition) {
        cancelVoicePlaying();
        cancelThreadRecording();
        stopAnimation();

        // The sleeping loop's sample keeps looping in the pool unless it is paused here.
        if (isPuppySleeping) {
            soundPool.autoPause();
        }
        try {
            startAnimation(currentAnimation, null, new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        mediaPlayer.start();

                        startSound(soundRawId);
                        mediaPlayerSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (isMusicAnimation) {
                                    adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                                        @Override
                                        public void startAction() {
                                            showRateDialog(1);
                                        }
                                    }, 3);
                                }
                            }
                        });
                    } catch (IllegalStateException ex) {
                        Log.e("talking_puppy", "Failed to start animation", ex);
                    }
                }
            });
        } catch (IOException e) {
            // If the clip cannot be opened, the current mode's loop resumes instead.
            Log.e("talking_puppy", "Failed to play video...", e);

            if (GameState.KitchenAnimation.equals(gameState)) {
                playKitchenAnimation();
            } else if (GameState.MusicAnimation.equals(gameState)) {
                playMusicAnimation();
            } else if (GameState.MainAnimation.equals(gameState)) {
                playMainAnimation();
            }
        }
    }

    /**
     * Uri overload for downloaded clips with their .mp3. When the sound completes while the clip
     * is still marked running, it closes the clip through
     * changeButtonsVisibilityDuringMusicAnimation and restarts the kitchen loop, or the music loop
     * after the interstitial step.
     */
    private void playAnimationDuringSound(Uri soundLink, Uri currentAnimation) {
        cancelVoicePlaying();
        pauseThreadRecording();
        cancelThreadRecording();

        stopAnimation();

        try {
            startAnimation(currentAnimation, null, new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        mediaPlayer.start();

                        startSound(soundLink);
                        mediaPlayerSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (isMusicAnimation) {

                                    changeButtonsVisibilityDuringMusicAnimation(false);
                                    if (GameState.KitchenAnimation.equals(gameState)) {
                                        playKitchenAnimation();
                                    } else if (GameState.MusicAnimation.equals(gameState)) {
                                        adsManager.showInterstitial(VideoApp.this, new ActionAdListener() {
                                            @Override
                                            public void startAction() {
                                                playMusicAnimation();
                                            }
                                        }, 3);
                                    }
                                }
                            }
                        });
                    } catch (IllegalStateException ex) {
                        Log.e("talking_puppy", "Failed to start animation", ex);
                    }
                }
            });
        } catch (IOException e) {
            Log.e("talking_puppy", "Failed to play video...", e);

            if (GameState.KitchenAnimation.equals(gameState)) {
                playKitchenAnimation();
            } else if (GameState.MusicAnimation.equals(gameState)) {
                playMusicAnimation();
            } else if (GameState.MainAnimation.equals(gameState)) {
                playMainAnimation();
            }
        }
    }

    /**
     * Sound-number overload for the opening clip and touch reactions. The SoundPool sample and a
     * looping clip play together, and the shared timer, set to the sound's stored length, ends
     * them. Sound number n reads index n - 1, and 0 or less is clamped to index 0; e.g. sound 7
     * uses the length stored under sound_7.
     */
    private void playAnimationDuringSound(int soundNumber, int currentAnimation) {
        cancelVoicePlaying();
        pauseThreadRecording();

        stopAnimation();

        long durationTime = listSoundsDuration.get(soundNumber <= 0 ? 0 : soundNumber - 1);

        try {
            playSound(currentLoadedSound);
            startAnimation(currentAnimation, null);
            if (countDownTimerSoundLength != null) {
                countDownTimerSoundLength.cancel();
            }
            countDownTimerSoundLength = new CountDownTimer(durationTime, 100) {
                @Override
                public void onTick(long l) {

                    if (isMusicAnimation) {
                        // Active only during the first 5% of the run. With 4000 ms, ticks with
                        // 3800 < l < 3996 ms left hide the main buttons and show the close button
                        // while a one-shot clip runs in main mode.
                        if ((l > durationTime - (durationTime * 0.05)) && l < durationTime - (durationTime * 0.001)) {
                            if (GameState.MainAnimation.equals(gameState)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutBottomButtons.setVisibility(View.GONE);
                                        layoutRightButtons.setVisibility(View.GONE);
                                        layoutLeftButtons.setVisibility(View.GONE);
                                        button9.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The static flag lasts for the whole process. The first timer-driven
                    // animation after launch goes straight to continueAfterRateDialog(2), and
                    // every later one offers the rate screen first.
                    if (wasOpeningAnimationPlayed) {
                        showRateDialog(2);
                    } else {
                        wasOpeningAnimationPlayed = true;
                        continueAfterRateDialog(2, false);
                    }
                }
            }.start();
        } catch (IOException ex) {
            playMainAnimation();
        }
    }

    /**
     * Idle loop of main mode. It pauses pool sounds, stops the sound player, re-enables the close
     * button and clears isBackPress, then plays the day or night idle clip once. The clip's
     * completion starts the recorder if none was submitted, or resumes it, and the recorder's
     * callbacks then pick the next clip.
     */
    private void playMainAnimation() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
        stopSound();
        setBannerPosition(false);
        isBackPress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                button9.setEnabled(true);
            }
        });

        try {
            if (isNight) {
                startAnimation(R.raw.animation_2_night, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (currentRecordingThread == null) {
                            startThreadRecording();
                            isThreadRecordingStarted = true;
                        } else {
                            resumeThreadRecording();
                        }
                    }
                });
            } else {
                startAnimation(R.raw.animation_2, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (currentRecordingThread == null) {
                            startThreadRecording();
                            isThreadRecordingStarted = true;
                        } else {
                            resumeThreadRecording();
                        }

                    }
                });
            }
        } catch (Exception ex) {
            Log.d("talking_puppy", "Failed to play video...", ex);
        }
    }

    /**
     * A player in the wrong state makes stop throw; that is ignored, and the field then keeps its
     * old value.
     */
    private void stopSound() {

        if (mediaPlayerSound != null) {
            try {
                mediaPlayerSound.stop();
                mediaPlayerSound.release();
                mediaPlayerSound = null;
            } catch (IllegalStateException ex) {

            }
        }
    }

    /**
     * Pauses every pool stream first so that only one effect plays, then plays the sample once
     * (loop 0) at full volume.
     */
    private void playSound(int soundId) {
        soundPool.autoPause();
        soundPool.play(soundId, 1, 1, 1, 0, 1);
    }

    /**
     * Loading is asynchronous; the result arrives in the OnLoadCompleteListener set in onCreate,
     * which plays the queued clip.
     */
    private void loadSoundId(int soundResourceID) {
        Log.d("talking_puppy", "Start loading sound: " + soundResourceID);
        currentLoadedSound = soundPool.load(this, soundResourceID, 1);
    }

    /**
     * Recorder callbacks follow. newSoundLoaded and recordStarted switch to the mode's looping
     * clip through playAnimationStill, which does nothing while a one-shot clip runs.
     */
    @Override
    public void newSoundLoaded() {
        {
            if (GameState.MainAnimation.equals(gameState)) {

                if (isNight) {
                    playAnimationStill(-1, R.raw.animation_1_night);
                } else {
                    playAnimationStill(-1, R.raw.animation_1);
                }
            } else if (GameState.KitchenAnimation.equals(gameState)) {
                playAnimationStill(-1, R.raw.mp4_25n);
            } else if (GameState.MusicAnimation.equals(gameState)) {
                playAnimationStill(-1, R.raw.mp4_36n);
            }
        }
    }

    /**
     * isRecording lets a later head tap replay the voice. In main mode, the listening clip is
     * shown only when no one-shot clip runs.
     */
    @Override
    public void recordStarted() {
        isRecording = true;
        if (GameState.MainAnimation.equals(gameState)) {
            if (!isMusicAnimation) {
                if (isNight) {
                    playAnimationStill(-1, R.raw.animation_5_night);
                } else {
                    playAnimationStill(-1, R.raw.animation_5);
                }
            }
        } else if (GameState.KitchenAnimation.equals(gameState)) {
            playAnimationStill(-1, R.raw.mp4_24n);
        } else if (GameState.MusicAnimation.equals(gameState)) {
            playAnimationStill(-1, R.raw.mp4_35n);
        }
    }

    /**
     * Voice playback has finished, so the mode's loop resumes.
     */
    @Override
    public void playComplete() {
        if (GameState.MainAnimation.equals(gameState)) {
            playMainAnimation();
        } else if (GameState.MusicAnimation.equals(gameState)) {
            playMusicAnimation();
        } else if (GameState.KitchenAnimation.equals(gameState)) {
            playKitchenAnimation();
        }
    }

    /**
     * A finished recording is played back through the voice track.
     */
    @Override
    public void recordComplete() {
        new OnEndRecordingVoice().execute();
    }

    /**
     * A recording the recorder judges too short returns to the mode's loop without playback.
     */
    @Override
    public void tooShort() {

        if (GameState.MainAnimation.equals(gameState)) {
            playMainAnimation();
        } else if (GameState.KitchenAnimation.equals(gameState)) {
            playKitchenAnimation();
        } else if (GameState.MusicAnimation.equals(gameState)) {
            playMusicAnimation();
        }
    }

    /**
     * Looping clip with an optional looping sample. A soundId of -1 pauses the pool instead, and
     * every caller here passes -1.
     */
    private void playAnimationStill(int soundId, int animationID) {
        if (!isMusicAnimation) {
            stopAnimation();
            stopSound();
            try {
                if (soundId != -1) {
                    soundPool.play(soundId, 1, 1, 1, -1, 1);
                } else {

                    soundPool.autoPause();
                }
                startAnimation(animationID, null);
            } catch (Exception ex) {
                Log.d("talking_puppy", "Failed to play video...", ex);
            }
        }
    }

    /**
     * Kitchen idle loop: three passes of mp4_22n and one of mp4_23n, each started from the
     * completion of the one before, and then the whole method again. The recorder starts or
     * resumes after the first pass, and the buttons and close button are set up again on each
     * cycle.
     */
    private void playKitchenAnimation() {

        if (soundPool != null) {
            soundPool.autoPause();
        }
        button9.setVisibility(View.VISIBLE);
        showKitchenButtons();
        setBannerPosition(false);
        isBackPress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button9.setEnabled(true);
            }
        });

        try {
            startAnimation(R.raw.mp4_22n, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    try {
                                        if (currentRecordingThread == null) {
                                            startThreadRecording();
                                            isThreadRecordingStarted = true;
                                        } else {
                                            resumeThreadRecording();
                                        }
                                        startAnimation(R.raw.mp4_22n, new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                try {
                                                    startAnimation(R.raw.mp4_22n, new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                                            try {
                                                                startAnimation(R.raw.mp4_23n, new MediaPlayer.OnCompletionListener() {
                                                                    @Override
                                                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                                                        // Calling itself restarts the cycle, which also
                                                                        // repeats the button and banner setup.
                                                                        playKitchenAnimation();
                                                                    }
                                                                });
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
            );
        } catch (
                Exception ex) {
            Log.d("talking_puppy", "Failed to play video...", ex);
        }
    }

    /**
     * Plays the bundled burger clip once, then returns to the kitchen loop.
     */
    private void playBurgerAnimation() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
        setBannerPosition(false);
        isBackPress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button9.setEnabled(true);
            }
        });
        try {
            startAnimation(R.raw.mp4_26n, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playKitchenAnimation();
                }
            });
        } catch (Exception ex) {
            Log.d("talking_puppy", "Failed to play video...", ex);
        }
    }

    /**
     * Music idle loop, built like the kitchen loop from three passes of mp4_33n and one of
     * mp4_34n.
     */
    private void playMusicAnimation() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
        showMusicButtons();
        setBannerPosition(false);
        isBackPress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button9.setEnabled(true);
            }
        });
        try {
            startAnimation(R.raw.mp4_33n, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    try {
                                        if (currentRecordingThread == null) {
                                            startThreadRecording();
                                            isThreadRecordingStarted = true;
                                        } else {
                                            resumeThreadRecording();
                                        }
                                        startAnimation(R.raw.mp4_33n, new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                try {
                                                    startAnimation(R.raw.mp4_33n, new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                                            try {
                                                                startAnimation(R.raw.mp4_34n, new MediaPlayer.OnCompletionListener() {
                                                                    @Override
                                                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                                                        playMusicAnimation();
                                                                    }
                                                                });
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
            );
        } catch (
                Exception ex) {
            Log.d("talking_puppy", "Failed to play video...", ex);
        }
    }

    /**
     * Timer-ended variant for music mode. The sample and a looping clip run for the stored length
     * of sound n at index n - 1; there is no clamp here, so n must be at least 1. One second after
     * that, the music loop returns, the clip is marked ended, the voice track and sample are
     * freed, and recording starts or resumes.
     */
    private void playMusicAnimationDuringSound(int soundNumber, int currentAnimation) {
        cancelVoicePlaying();
        pauseThreadRecording();
        stopAnimation();

        long durationTime = listSoundsDuration.get(soundNumber - 1);

        try {
            playSound(currentLoadedSound);
            startAnimation(currentAnimation, null);
            if (countDownTimerSoundLength != null) {
                countDownTimerSoundLength.cancel();
            }
            countDownTimerSoundLength = new CountDownTimer(durationTime, 100) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    new CountDownTimer(1000, 100) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            playMusicAnimation();
                            showMusicButtons();
                            isMusicAnimation = false;
                            audioTrack.flush();
                            audioTrack.release();
                            soundPool.unload(currentLoadedSound);
                            if (!isThreadRecordingStarted) {
                                startThreadRecording();
                                isThreadRecordingStarted = true;
                            } else {
                                resumeThreadRecording();
                            }
                        }
                    }.start();
                }
            }.start();
        } catch (IOException ex) {
            playMusicAnimation();
        }
    }

    /**
     * Keys sound_1 to sound_24 in order, so list index n - 1 holds sound_n; every timer depends on
     * this order.
     */
    private void fillListSoundsDuration() {
        listSoundsDuration.add(getSoundDuration("sound_1"));
        listSoundsDuration.add(getSoundDuration("sound_2"));
        listSoundsDuration.add(getSoundDuration("sound_3"));
        listSoundsDuration.add(getSoundDuration("sound_4"));
        listSoundsDuration.add(getSoundDuration("sound_5"));
        listSoundsDuration.add(getSoundDuration("sound_6"));
        listSoundsDuration.add(getSoundDuration("sound_7"));
        listSoundsDuration.add(getSoundDuration("sound_8"));
        listSoundsDuration.add(getSoundDuration("sound_9"));
        listSoundsDuration.add(getSoundDuration("sound_10"));
        listSoundsDuration.add(getSoundDuration("sound_11"));
        listSoundsDuration.add(getSoundDuration("sound_12"));
        listSoundsDuration.add(getSoundDuration("sound_13"));
        listSoundsDuration.add(getSoundDuration("sound_14"));
        listSoundsDuration.add(getSoundDuration("sound_15"));
        listSoundsDuration.add(getSoundDuration("sound_16"));
        listSoundsDuration.add(getSoundDuration("sound_17"));
        listSoundsDuration.add(getSoundDuration("sound_18"));
        listSoundsDuration.add(getSoundDuration("sound_19"));
        listSoundsDuration.add(getSoundDuration("sound_20"));
        listSoundsDuration.add(getSoundDuration("sound_21"));
        listSoundsDuration.add(getSoundDuration("sound_22"));
        listSoundsDuration.add(getSoundDuration("sound_23"));
        listSoundsDuration.add(getSoundDuration("sound_24"));
    }

    /**
     * Uri overload for downloaded clips. Unlike the raw-ID versions, it prepares with prepare()
     * instead of prepareAsync(), and it touches neither mediaPlayerSound nor currentVideo. A null
     * completion listener makes the clip loop, and a non-null one makes it play once.
     */
    private void startAnimation(Uri uri, MediaPlayer.OnCompletionListener completionListener,
                                MediaPlayer.OnPreparedListener preparedListener) throws IOException {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (IllegalStateException ex) {
                Log.e("talking_puppy", "Failed to stop sounds..", ex);
            }
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDisplay(surfaceViewVideo.getHolder());
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setVolume(1, 1);

            // Returning false makes the player also call the completion listener after an error,
            // so a chained loop continues.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
                    Log.e("talking_puppy", "Failed to run player: " + arg1 + " extra: " + arg2);
                    return false;
                }
            });

            if (preparedListener == null) {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        try {
                            mediaPlayer.start();
                        } catch (IllegalStateException ex) {
                            Log.e("talking_puppy", "Failed to start animation", ex);
                        }
                    }
                });
            } else {
                mediaPlayer.setOnPreparedListener(preparedListener);
            }

            if (completionListener != null) {
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setLooping(false);
            } else {
                mediaPlayer.setLooping(true);
            }

            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException ex) {
                Log.e("talking_puppy", "Failed to prepareAsync", ex);
            }
        } catch (Exception ex) {
            Log.e("talking_puppy", "Failed to start animation", ex);
        }
    }

    /**
     * Raw-ID overload that takes a custom prepared listener, used when a sound must start with the
     * clip. It releases and replaces both players, reads the clip through the raw resource's file
     * descriptor, and prepares asynchronously, so the listener runs later.
     */
    private void startAnimation(int id, MediaPlayer.OnCompletionListener onCompletionListener,
                                MediaPlayer.OnPreparedListener onPreparedListener) throws IOException {
        if (mediaPlayerSound == null) {
            mediaPlayerSound = new MediaPlayer();
        } else {
            mediaPlayerSound.release();
            mediaPlayerSound = new MediaPlayer();
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDisplay(surfaceViewVideo.getHolder());
            // The descriptor may be closed as soon as setDataSource returns, which the finally
            // block does.
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(id);
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
            } finally {
                if (descriptor != null) {
                    descriptor.close();
                }
            }
            mediaPlayer.setVolume(1, 1);

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("talking_puppy", "Failed to run player: " + what + " extra: " + extra);
                    return false;
                }
            });

            if (onPreparedListener == null) {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        try {
                            mediaPlayer.start();
                        } catch (IllegalStateException ex) {
                            Log.e("talking_puppy", "Failed to start animation", ex);
                        }
                    }
                });
            } else {
                mediaPlayer.setOnPreparedListener(onPreparedListener);
            }

            if (onCompletionListener != null) {
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                mediaPlayer.setLooping(false);
            } else {
                mediaPlayer.setLooping(true);
            }

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.prepareAsync();
                }
            } catch (IllegalStateException ex) {
                Log.e("talking_puppy", "Failed to prepareAsync", ex);
            }
        } catch (Exception ex) {
            Log.e("talking_puppy", "Failed to start animation", ex);
        }
    }

    /**
     * Two-argument raw-ID overload. The setup is the same as above, with a prepared listener that
     * simply starts the clip, and it records the clip in currentVideo for the touch and close
     * logic.
     */
    private void startAnimation(int id, MediaPlayer.OnCompletionListener onCompletionListener) throws IOException {
        currentVideo = id;
        if (mediaPlayerSound == null) {
            mediaPlayerSound = new MediaPlayer();
        } else {
            mediaPlayerSound.release();
            mediaPlayerSound = new MediaPlayer();
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDisplay(surfaceViewVideo.getHolder());
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(id);
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
            } finally {
                if (descriptor != null) {
                    descriptor.close();
                }
            }
            mediaPlayer.setVolume(1, 1);

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("talking_puppy", "Failed to run player: " + what + " extra: " + extra);
                    return false;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        mediaPlayer.start();
                    } catch (IllegalStateException ex) {
                        Log.e("talking_puppy", "Failed to start animation", ex);
                    }
                }
            });

            if (onCompletionListener != null) {
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                mediaPlayer.setLooping(false);
            } else {
                mediaPlayer.setLooping(true);
            }

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.prepareAsync();
                }
            } catch (IllegalStateException ex) {
                Log.e("talking_puppy", "Failed to prepareAsync", ex);
            }
        } catch (Exception ex) {
            Log.e("talking_puppy", "Failed to start animation..", ex);
        }
    }

    /**
     * The field keeps pointing at the released player until the next startAnimation replaces it or
     * surfaceDestroyed clears it.
     */
    private void stopAnimation() {

        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException ex) {
                Log.e("talking_puppy", "Failed to stop player.");
            }
            mediaPlayer.release();
        }
    }

    /**
     * Back follows the close button's mode rules but without interstitials, and while isBackPress
     * is set after a close it does nothing until a loop restarts. endOnBack is true only during
     * this call, so the shared teardown skips the interstitial step.
     */
    @Override
    public void onBackPressed() {
        if (!isBackPress) {
            endOnBack = true;
            cancelVoicePlaying();
            stopSound();
            if (GameState.KitchenAnimation.equals(gameState)) {
                hideKitchenButtons();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutBottomButtons.setVisibility(View.VISIBLE);
                        layoutRightButtons.setVisibility(View.VISIBLE);
                        layoutLeftButtons.setVisibility(View.VISIBLE);
                        gameState = GameState.MainAnimation;
                        button9.setVisibility(Button.GONE);
                    }
                });

                soundPool.autoPause();
                soundPool.unload(currentLoadedSound - 1);
                soundPool.unload(currentLoadedSound);
                audioTrack.flush();
                audioTrack.release();
                playMainAnimation();
                if (!isThreadRecordingStarted) {
                    startThreadRecording();
                    isThreadRecordingStarted = true;
                } else {
                    resumeThreadRecording();
                }
            } else if (GameState.MusicAnimation.equals(gameState)) {
                if (isMusicAnimation) {
                    isMusicAnimation = false;
                    audioTrack.flush();
                    audioTrack.release();

                    playMusicAnimation();
                    soundPool.unload(currentLoadedSound);
                    if (!isThreadRecordingStarted) {
                        startThreadRecording();
                        isThreadRecordingStarted = true;
                    } else {
                        resumeThreadRecording();
                    }
                } else {
                    hideMusicButtons();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutBottomButtons.setVisibility(View.VISIBLE);
                            layoutRightButtons.setVisibility(View.VISIBLE);
                            layoutLeftButtons.setVisibility(View.VISIBLE);
                            gameState = GameState.MainAnimation;
                            button9.setVisibility(Button.GONE);
                        }
                    });
                    playMainAnimation();
                    resumeThreadRecording();
                }
            } else {
                if (isMusicAnimation) {
                    changeButtonsVisibilityDuringMusicAnimation(false);
                } else {
                    finish();
                }
            }
            endOnBack = false;
        }
    }

    /**
     * Only records the new size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int w, int h) {
        mWidth = w;
        mHeight = h;
        Log.d("talking_puppy", "surfaceChanged");
    }

    /**
     * Restarts playback whenever a surface appears. Main mode replays the idle loop unless the
     * opening, a landscape clip or a return after a clip is pending; kitchen and music modes
     * restore their buttons and loop. Then, on first launch, the opening sound is loaded (the
     * sleeping one at night). After the landscape rotation, the queued sound 11 or 12 is loaded
     * with the small close button and no banner, and the load callback starts those clips.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("talking_puppy", "surfaceCreated");
        if (!isFirstTime && !isNeedToPlayAnimationAfterChangeOrientation && !isAfterAnimation && GameState.MainAnimation.equals(gameState)) {
            layoutBottomButtons.setVisibility(View.VISIBLE);
            layoutRightButtons.setVisibility(View.VISIBLE);
            layoutLeftButtons.setVisibility(View.VISIBLE);
            button9.setVisibility(Button.GONE);
            playMainAnimation();
        } else if (GameState.MusicAnimation.equals(gameState)) {
            hideKitchenButtons();
            layoutBottomButtons.setVisibility(View.INVISIBLE);
            layoutRightButtons.setVisibility(View.INVISIBLE);
            layoutLeftButtons.setVisibility(View.INVISIBLE);
            button9.setVisibility(Button.VISIBLE);
            showMusicButtons();
            playMusicAnimation();
        } else if (GameState.KitchenAnimation.equals(gameState)) {
            hideMusicButtons();
            layoutBottomButtons.setVisibility(View.INVISIBLE);
            layoutRightButtons.setVisibility(View.INVISIBLE);
            layoutLeftButtons.setVisibility(View.INVISIBLE);
            button9.setVisibility(Button.VISIBLE);
            showKitchenButtons();
            playKitchenAnimation();
        }
        if (isFirstTime) {
            if (isNight) {
                isPuppySleeping = true;
                loadSoundId(sound_14);
            } else {
                // The daytime opening picks one of sound_1 to sound_5 at random; soundNumber also
                // selects its stored length.
                soundNumber = getRandNumber(1, 5);
                if (soundNumber == 1) {
                    loadSoundId(sound_1);
                } else if (soundNumber == 2) {
                    loadSoundId(sound_2);
                } else if (soundNumber == 3) {
                    loadSoundId(sound_3);
                } else if (soundNumber == 4) {
                    loadSoundId(sound_4);
                } else {
                    loadSoundId(sound_5);
                }
            }
        } else if (isNeedToPlayAnimationAfterChangeOrientation) {
            setCloseButtonPosition(true);
            disableAdmobBanner(bannerContainer);
            if (soundToPlayNumber == 11) {
                loadSoundId(sound_11);
            } else {
                loadSoundId(sound_12);
            }
        }
    }

    /**
     * Places the close button at the top right with the right column's margins. The small size is
     * half the button side, e.g. 77 instead of 154 px, and is used for landscape clips.
     */
    private void setCloseButtonPosition(boolean isSmallButton) {
        if (!isSmallButton) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, convertPercentToPixelsHeight(0.1f, this), convertPercentToPixelsWidth(0.02f, this), 0);
            button9.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth / 2, buttonHeight / 2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, convertPercentToPixelsHeight(0.1f, this), convertPercentToPixelsWidth(0.02f, this), 0);
            button9.setLayoutParams(layoutParams);
        }
    }

    /**
     * The surface is gone, so both players are released and cleared; surfaceCreated starts fresh
     * ones.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.d("talking_puppy", "surfaceDestroyed");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayerSound != null) {
            mediaPlayerSound.release();
            mediaPlayerSound = null;
        }
    }

    /**
     * Moves the cached file into the content directory as key plus extension. The extension is the
     * part after the first dot, e.g. movie720.mp4 gives .mp4, while a name such as a.b.mp3 would
     * give .b.
     */
    private void integrateNewContentSound(String key, String fileName) {
        String fileFormat = "." + fileName.split("\\.")[1];
        FileUtils.move(Const.VIDEO_TEMP_CACHE_DIRECTORY + fileName, Const.VIDEO_CONTENT_DIRECTORY + key + fileFormat);
    }

    /**
     * Same move for the movie; later, only the key's .mp4 is checked to decide whether to
     * download.
     */
    private void integrateNewContentVideo(String key, String fileName) {
        String fileFormat = "." + fileName.split("\\.")[1];
        FileUtils.move(Const.VIDEO_TEMP_CACHE_DIRECTORY + fileName, Const.VIDEO_CONTENT_DIRECTORY + key + fileFormat);
    }

    /** The track that plays the recorded voice back: 14000 Hz, 16-bit mono, streamed. */
    private static AudioTrack newVoiceTrack() {
        // The 14000-byte buffer holds half a second of audio: 14000 samples per second at 2 bytes
        // per mono sample is 28000 bytes per second.
        return new AudioTrack(AudioManager.STREAM_MUSIC, 14000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 14000, AudioTrack.MODE_STREAM);
    }

    /**
     * Plays the recorded voice. The background step reads the whole recording from app storage and
     * writes it to the streaming track. The UI-thread end frees the track and returns to the idle
     * loop unless voice playback was cancelled or a one-shot clip runs.
     */
    private class OnEndRecordingVoice extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every playback ends by releasing the track, so a released one is made anew.
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                audioTrack = newVoiceTrack();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            InputStream is = null;
            // Reads from the app's private files directory. A missing file is reported to
            // Crashlytics, and nothing is played.
            try {
                is = openFileInput("fluffyRecord.wav");
                if (is != null) {
                    try {
                        byte[] bytes = convertStreamToByteArray(is);

                        is.close();
                        // In streaming mode, play starts the track and write blocks until the data
                        // has been queued, so this background step lasts roughly as long as the
                        // recording.
                        audioTrack.play();
                        audioTrack.write(bytes, 0, bytes.length);

                    } catch (IOException ex) {
                        Log.e("talking_puppy", "Failed to close fluffyRecord.wav", ex);
                    }
                }
            } catch (FileNotFoundException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            } catch (IOException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (FileNotFoundException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                } catch (IOException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The finally block still returns to the idle loop and clears isVoiceCancelled if
            // flush or release throws.
            try{
                audioTrack.flush();
                audioTrack.release();
            }finally {
                Log.i("check ", " check onPostExecute");
                if (!isVoiceCancelled && !isMusicAnimation) {
                    playMainAnimation();
                }
                isVoiceCancelled = false;
            }

        }
    }

    /**
     * Request codes 1 and 2 come from showRateDialog and resume the flow with isAfterRateScreen
     * true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code gets only the superclass call.
        switch (requestCode) {
            case 1: {
                continueAfterRateDialog(1, true);
                break;
            }
            case 2: {
                continueAfterRateDialog(2, true);
                break;
            }
        }
    }

    /**
     * Code 1 follows a sound-driven animation and code 2 a timer-driven one. isAfterRateScreen is
     * passed on to changeButtonsVisibilityDuringMusicAnimation.
     */
    private void continueAfterRateDialog(int requestCode, boolean isAfterRateScreen) {
        switch (requestCode) {
            // Code 1 closes the finished clip through the shared teardown, then restarts the
            // kitchen or music loop when in those modes.
            case 1: {
                changeButtonsVisibilityDuringMusicAnimation(isAfterRateScreen);
                if (GameState.KitchenAnimation.equals(gameState)) {
                    playKitchenAnimation();
                } else if (GameState.MusicAnimation.equals(gameState)) {
                    playMusicAnimation();
                }
                break;
            }
            case 2: {
                // isFirstTime is cleared one second later rather than at once, so if it was still
                // set, buttons 1 to 6 stay blocked for that second.
                new CountDownTimer(1000, 100) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        isFirstTime = false;
                    }
                }.start();
                if (GameState.MainAnimation.equals(gameState)) {
                    // A one-shot clip that the load callback started is closed by the shared
                    // teardown. Otherwise the opening or touch clip has ended, and the screen
                    // returns to the idle loop with the voice track freed and recording on.
                    if (isMusicAnimation && isAnimationsPlayed) {
                        changeButtonsVisibilityDuringMusicAnimation(isAfterRateScreen);
                    } else {
                        if (!isDinner) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutBottomButtons.setVisibility(View.VISIBLE);
                                    layoutRightButtons.setVisibility(View.VISIBLE);
                                    layoutLeftButtons.setVisibility(View.VISIBLE);
                                    button9.setVisibility(Button.GONE);
                                }
                            });
                        }
                        audioTrack.flush();
                        audioTrack.release();
                        playMainAnimation();
                        soundPool.unload(currentLoadedSound);
                        if (!isThreadRecordingStarted) {
                            startThreadRecording();
                            isThreadRecordingStarted = true;
                        } else {
                            resumeThreadRecording();
                        }
                    }
                    // Allows the stroke reaction on viewHead again.
                    if (isPlayingAnimationSapanie) {
                        isPlayingAnimationSapanie = false;
                    }
                }
                break;
            }
        }
    }

    /**
     * The three screen modes; each has its own idle loop, buttons and close behaviour.
     */
    private enum GameState {
        MainAnimation,
        KitchenAnimation,
        MusicAnimation
    }
}
