// Stand-in for another maker's voice engine: a small working replacement, written from its callers.
package com.camocode.android.common.soundfx;

import java.util.EnumSet;

/**
 * States of the voice engine and the transitions between them.
 */
public class MediaUtil {

    /**
     * PAUSED: not listening. INIT: listening for a voice. RECORDING: a sound began, not yet long
     * enough. WRITING: a voice is being recorded. PLAYING: the recording is written, loaded and
     * played. RESET: the recording could not be written or loaded.
     */
    public enum RECORDING_STATE {
        STATE_PAUSED, STATE_INIT, STATE_RECORDING, STATE_WRITING, STATE_PLAYING, STATE_RESET
    }

    /**
     * True when the engine can go from last to next: start or resume (PAUSED to INIT), a sound
     * (INIT to RECORDING), too short (RECORDING to INIT), long enough (RECORDING to WRITING),
     * written (WRITING to PLAYING), played or cancelled (PLAYING to INIT), a failed file (WRITING
     * or PLAYING to RESET, then INIT) and a pause from any active state.
     */
    public static boolean contains(RECORDING_STATE last, RECORDING_STATE next) {
        return next(last).contains(next);
    }

    private static EnumSet<RECORDING_STATE> next(RECORDING_STATE state) {
        switch (state) {
            case STATE_PAUSED:
                return EnumSet.of(RECORDING_STATE.STATE_INIT);
            case STATE_INIT:
                return EnumSet.of(RECORDING_STATE.STATE_RECORDING, RECORDING_STATE.STATE_PAUSED);
            case STATE_RECORDING:
                return EnumSet.of(RECORDING_STATE.STATE_INIT, RECORDING_STATE.STATE_WRITING,
                        RECORDING_STATE.STATE_PAUSED);
            case STATE_WRITING:
                return EnumSet.of(RECORDING_STATE.STATE_PLAYING, RECORDING_STATE.STATE_RESET,
                        RECORDING_STATE.STATE_PAUSED);
            case STATE_PLAYING:
                return EnumSet.of(RECORDING_STATE.STATE_INIT, RECORDING_STATE.STATE_RESET,
                        RECORDING_STATE.STATE_PAUSED);
            default:
                return EnumSet.of(RECORDING_STATE.STATE_INIT);
        }
    }
}
