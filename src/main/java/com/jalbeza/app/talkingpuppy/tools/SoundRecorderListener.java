package com.jalbeza.app.talkingpuppy.tools;

/**
 * What SoundRecorder tells its owner. Every call comes on the main thread.
 */
public interface SoundRecorderListener {

    /**
     * The recording is loaded and starts playing.
     */
    void newSoundLoaded();

    void playCancel();

    /**
     * The recording has played to its end.
     */
    void playComplete();

    void recordComplete();

    /**
     * A voice is being recorded.
     */
    void recordStarted();

    /**
     * The sound heard was too short to keep.
     */
    void tooShort();
}
