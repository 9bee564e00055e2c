/*
 * Drives a record-then-play-back cycle through a RecorderUtil and relays its progress to a
 * SoundRecorderListener. run creates the output file location and starts the recorder with this
 * object as its callback. The recorder then reports state changes, which changeRecorderState
 * filters against the last accepted state and maps to listener calls. A completed recording is
 * loaded, then played back once loaded. cancel drops the recorder, after which the null-checked
 * methods do nothing.
 */
package com.jalbeza.app.talkingpuppy.tools;

import android.os.Environment;
import android.util.Log;

import com.camocode.android.common.soundfx.MediaUtil;
import com.camocode.android.common.soundfx.RecorderUtil;
import com.camocode.android.common.soundfx.RecorderUtilImpl;
import com.jalbeza.app.talkingpuppy.Const;

import java.io.File;

public class SoundRecorder implements Const, Runnable, RecorderUtil.CallbackRecorder {
	
	RecorderUtil recorderUtil = null;
	/**
	 * Last accepted recorder state; it starts as paused and changes only when changeRecorderState
	 * accepts a transition.
	 */
	MediaUtil.RECORDING_STATE lastRecordingState = MediaUtil.RECORDING_STATE.STATE_PAUSED;
	
	/**
	 * Must be non-null, because every forwarding callback calls it without a check.
	 */
	SoundRecorderListener soundRecorderListener = null;
	
	public SoundRecorder(SoundRecorderListener recorderListener) {
		soundRecorderListener = recorderListener;
		recorderUtil = new RecorderUtilImpl();
	}
	
	/**
	 * A transition is accepted only when MediaUtil.contains(lastRecordingState, newRecordingState)
	 * is true; rejected states are dropped and do not update lastRecordingState.
	 */
	private boolean canChangeRecordingState(MediaUtil.RECORDING_STATE newRecordingState) {
		Log.i("talking_puppy", "canChangeRecordingState? lastState: " + lastRecordingState + ", state: " + newRecordingState);
		
		if(MediaUtil.contains(lastRecordingState, newRecordingState)) {
			Log.i("talking_puppy", "YES");
			return true;
		}
		Log.i("talking_puppy", "NO");
		return false;
	}
	
	public void cancel() {
		Log.i("talking_puppy", "SoundRecorder: cancel()");
		if(recorderUtil != null) {
			recorderUtil.cancel();
		}
		
		// After cancel the reference is null, so run and playCancel, which use it without a check,
		// must not be called afterwards on this instance.
		recorderUtil = null;
	}
	
	@Override
	public void changeRecorderState(MediaUtil.RECORDING_STATE state) {
		Log.i("talking_puppy", "SoundRecorder changeRecorderState");

		if(!canChangeRecordingState(state)) {
			Log.i("talking_puppy", "not contains, return");
			return;
		} else {
			Log.i("talking_puppy", "contains, continue to switch");
		}
		
		switch(state) {
			case STATE_INIT:
				// lastRecordingState is updated only after the switch, so this still sees the
				// previous state; returning to init straight from recording counts as a recording
				// that was too short.
				if(lastRecordingState.equals(MediaUtil.RECORDING_STATE.STATE_RECORDING)) {
					tooShort();
				}
			break;

			case STATE_WRITING:
				recordStarted();			
			break;	
						
			// Entering playback means recording finished; recordComplete asks the recorder to load
			// the new file, and the result arrives later in newSoundLoaded.
			case STATE_PLAYING:
				recordComplete();
			break;
			
			// A reset is reported to the listener the same way as a too-short recording.
			case STATE_RESET:
				tooShort();
			break;
			
			default:
			break;
		}
		lastRecordingState = state;
	}
	
	/**
	 * The listener is told first, then playback starts with the fixed arguments 1.5, 1.0 and 1.0.
	 */
	@Override
	public void newSoundLoaded() {
		Log.i("talking_puppy", "SoundRecorder: newSoundLoaded()");
		soundRecorderListener.newSoundLoaded();
		
		if(recorderUtil != null) {
			recorderUtil.playRecord(1.5F, 1.0F, 1.0F);
		}
	}
		
	public void pause() {
		Log.i("talking_puppy", "SoundRecorder: pause()");
		if(recorderUtil != null) {
			recorderUtil.pause();
		}
	}
	
	@Override
	public void playCancel() {
		Log.i("talking_puppy", "SoundRecorder: playCancel()");
		recorderUtil.playCancel();
		soundRecorderListener.playCancel();
	}
	
	@Override
	public void playComplete() {
		Log.i("talking_puppy", "SoundRecorder: playComplete()");
		soundRecorderListener.playComplete();
	}
		
	@Override
	public void recordComplete() {
		Log.i("talking_puppy", "SoundRecorder: recordComplete()");
		if(recorderUtil != null) {
			recorderUtil.loadNewSound();
		}
	}
	
	@Override
	public void recordStarted() {
		soundRecorderListener.recordStarted();
	}
	
	public void resume() {
		Log.i("talking_puppy", "SoundRecorder: resume()");
		if(recorderUtil != null) {
			recorderUtil.resume();
		}
	}
	
	/**
	 * Creates the Fluffy directory under external storage when it is missing, then starts the
	 * recorder writing to fluffyRecord.wav there, passing 500 and 15000. The recorder must still
	 * exist, so run has to come before cancel.
	 */
	@Override
	public void run() {
		Log.i("talking_puppy", "SoundRecorder: run()");
		
		String rootDir = Environment.getExternalStorageDirectory().getPath();

		File path = new File(rootDir, "Fluffy");
		if (!path.exists()) {
			path.mkdirs();
		}

		recorderUtil.initRecorder(this, 500L, 15000L, path.getAbsolutePath()
				+ "/fluffyRecord.wav");
		
		Log.i("talking_puppy", "SoundRecorder: after recorderUtil.startRecording()");
	}
	
	@Override
	public void tooShort() {
		Log.i("talking_puppy", "SoundRecorder: tooShort()");
		soundRecorderListener.tooShort();
	}
}
