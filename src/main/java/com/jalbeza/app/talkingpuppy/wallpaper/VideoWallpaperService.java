/*
 * Runs a live wallpaper that loops a video chosen in shared preferences and can loop a matching
 * background sound. Each engine owns one video player and one sound player: onVisibilityChanged
 * builds and starts them when the wallpaper appears, and stops and releases them when it hides.
 * onDestroy releases whatever is left. A double tap on the wallpaper opens the preference screen.
 * The gesture detector and the sound pool are fields of the service, so each engine that is
 * created replaces the ones an earlier engine set.
 */
package com.jalbeza.app.talkingpuppy.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.R;
import com.jalbeza.app.talkingpuppy.helpers.VideoHelper;

public class VideoWallpaperService extends WallpaperService implements Const {

	/**
	 * Each engine's onCreate reassigns this field, so every engine's onTouchEvent feeds the
	 * detector that was built last.
	 */
	GestureDetector mGestureDetector;
	MediaPlayer player = null;
	private SoundPool soundPool = null;

	@Override
	public Engine onCreateEngine() {
		return new VideoWallpaperServiceEngine();
	}

	private class VideoWallpaperServiceEngine extends Engine {
		// Each engine, such as the preview beside the installed wallpaper, has its own players.
		private MediaPlayer mediaPlayerVideo = null;
		private MediaPlayer mediaPlayerSound = null;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Older platforms need a push-buffer surface to show MediaPlayer output, while later
			// ones set the type themselves and ignore this call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Without this, onTouchEvent is never called and the double tap cannot open the
			// settings.
			setTouchEventsEnabled(true);

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			mGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {

					// The preference defaults to true, so the shortcut works until the user turns
					// it off.
					if (prefs.getBoolean("prefSettingsShortcut", true)) {
						Intent settingsIntent = new Intent(getApplicationContext(), VideoPreferenceActivity.class);
						settingsIntent.setAction("com.jalbeza.app.talkingpuppy.wallpaper.SKIP_ADS");
						// The activity is started from a service context rather than from an
						// activity, so it needs a new task.
						settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(settingsIntent);
					}

					return true;
				}
			});

			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			if (mediaPlayerVideo != null) {
				mediaPlayerVideo.release();
			}
			stopSound();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Removing the prefix turns "Background 3" into 3. Any value that is not that prefix
			// followed by digits makes Integer.valueOf throw NumberFormatException.
			int selectedSound = Integer.valueOf(prefs.getString("PREF_SELECTED_VIDEO", "Background 1").replaceAll("Background ", ""));

			boolean bSound = prefs.getBoolean("prefSettingsSound", false);

			Log.d("talking_puppy", "onVisibilityChanged: " + visible + " sound: " + bSound + " selectedSound: " + selectedSound);
			
			if (visible) {

				prepareVideo();
				// Sound is off unless it has been enabled, and when it is off any sound left
				// playing from before is stopped.
				if (bSound) {
					// Background 3 maps to sound_10. A number outside 1 to 4 starts nothing and
					// leaves any running sound untouched.
					switch (selectedSound) {
					case 1:
						startSound(R.raw.sound_8);
						break;

					case 2:
						startSound(R.raw.sound_9);
						break;

					case 3:
						startSound(R.raw.sound_10);
						break;

					case 4:
						startSound(R.raw.sound_13);
						break;

					default:
						break;
					}
				} else {
					stopSound();
				}
			} else {
				// Calling stop in a wrong player state throws IllegalStateException, which is
				// logged. The finally block releases the player in both cases.
				try {
					if (mediaPlayerVideo != null && mediaPlayerVideo.isPlaying()) {
						mediaPlayerVideo.stop();
						Log.d("talking_puppy", "Media mediaPlayerVideo stopped...");
					}
				} catch (IllegalStateException e) {
					Log.e("talking_puppy", "Media mediaPlayerVideo not playing...", e);
				} finally {
					if (mediaPlayerVideo != null) {
						mediaPlayerVideo.release();
					}
				}

				stopSound();
			}
		}

		private void prepareVideo() {

			try {
				// A fresh player is built on every show because hiding releases the previous one.
				mediaPlayerVideo = new MediaPlayer();

				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
				// Before API 14, the preview shows a black canvas with the launcher icon at (10,
				// 10) in place of the video.
				if (isPreview() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					SurfaceHolder holder = getSurfaceHolder();
					Canvas c = null;
					try {
						c = getSurfaceHolder().lockCanvas(null);

						synchronized (holder) {
							Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							c.drawColor(Color.BLACK);
							c.drawBitmap(bm, 10, 10, new Paint());
						}
					} catch (Exception e) {
						Log.e("talking_puppy", "Failed to prepare video", e);
					} finally {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
					}
				} else {
					int selectedVideo = VideoHelper.getVideoForBackground(prefs.getString("PREF_SELECTED_VIDEO", "Background 1"));
					// Raw resources are stored inside the package file, so the start offset and
					// length are what pick out the clip within the descriptor.
					AssetFileDescriptor afd = getResources().openRawResourceFd(selectedVideo);
					try {
						mediaPlayerVideo.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						if (afd != null) {
							afd.close();
						}
					}

					mediaPlayerVideo.setDisplay(new VideoSurfaceHolder(getSurfaceHolder()));
					mediaPlayerVideo.setOnErrorListener(new OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							return false;
						}
					});

					mediaPlayerVideo.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// Turning on looping makes the clip repeat until the wallpaper is
							// hidden.
							mp.setLooping(true);
							mp.start();
						}
					});

					mediaPlayerVideo.prepare();
				}

			} catch (Exception e) {
				// A failure anywhere in setup is only logged, without its exception, and the
				// wallpaper then shows no video.
				Log.e("talking_puppy", "error");
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
		}

		/*
		 * Start looping sound
		 */
		private void startSound(int resID) {
			// Releasing the old player first keeps only one sound playing when visibility changes
			// again and again.
			if (mediaPlayerSound != null) {
				mediaPlayerSound.release();
			}
			mediaPlayerSound = MediaPlayer.create(getApplicationContext(), resID);
			mediaPlayerSound.setLooping(true);
			mediaPlayerSound.start();			
		}

		/*
		 * Stop sound
		 */
		private void stopSound() {
			if (mediaPlayerSound != null) {
				// The IllegalStateException that stop can throw is ignored so that release still
				// runs.
				try {
					mediaPlayerSound.stop();
				} catch (IllegalStateException e) {

				}
				mediaPlayerSound.release();
				// Once the field is null, later calls such as the one in onDestroy after a hide do
				// nothing.
				mediaPlayerSound = null;
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}
}
