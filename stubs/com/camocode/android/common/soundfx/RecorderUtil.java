// Stand-in for another maker's voice engine: a small working replacement, written from its callers.
package com.camocode.android.common.soundfx;

/**
 * Listens for a voice, records it to a WAV file and plays it back.
 */
public interface RecorderUtil {

    /**
     * Receives the engine's reports, always on the main thread.
     */
    interface CallbackRecorder {
        void changeRecorderState(MediaUtil.RECORDING_STATE state);

        void newSoundLoaded();

        void playCancel();

        void playComplete();

        void recordComplete();

        void recordStarted();

        void tooShort();
    }

    /**
     * Starts listening on a thread of its own and returns at once. A voice of at least
     * minVoiceMs, cut at maxVoiceMs, is written to path.
     */
    void initRecorder(CallbackRecorder callback, long minVoiceMs, long maxVoiceMs, String path);

    /**
     * Loads the written recording, then reports newSoundLoaded.
     */
    void loadNewSound();

    /**
     * Plays the loaded recording at rate times its speed, then reports playComplete and listens
     * again.
     */
    void playRecord(float rate, float leftVolume, float rightVolume);

    void pause();

    void resume();

    /**
     * Stops for good: no further reports.
     */
    void cancel();

    /**
     * Stops the play-back without playComplete and listens again.
     */
    void playCancel();
}
