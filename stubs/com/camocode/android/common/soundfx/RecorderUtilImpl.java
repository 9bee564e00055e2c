// Stand-in for another maker's voice engine: a small working replacement, written from its callers.
package com.camocode.android.common.soundfx;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.camocode.android.common.soundfx.MediaUtil.RECORDING_STATE;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Listens with AudioRecord (22050 Hz, mono, 16-bit PCM) on a thread of its own, in 50 ms chunks.
 * A chunk whose peak passes THRESHOLD is voice. A sound starts RECORDING; once it has lasted
 * minVoiceMs it is WRITING; SILENCE_MS of quiet before that goes back to INIT. SILENCE_MS of quiet
 * while WRITING, or maxVoiceMs in all, writes the WAV and reports PLAYING. States reach the
 * callback on the main thread, in order.
 */
public class RecorderUtilImpl implements RecorderUtil {

    static final int RATE = 22050;
    static final int THRESHOLD = 2000;
    static final int SILENCE_MS = 700;
    private static final String TAG = "RecorderUtil";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final Runnable playDone = new Runnable() {
        @Override
        public void run() {
            stopPlaying();
            if (move(RECORDING_STATE.STATE_PLAYING, RECORDING_STATE.STATE_INIT)) {
                post(() -> callback.playComplete());
            }
        }
    };
    private CallbackRecorder callback;
    private long minVoiceMs, maxVoiceMs;
    private String path;
    private RECORDING_STATE state = RECORDING_STATE.STATE_PAUSED;
    private volatile boolean cancelled;
    private Thread thread;
    private byte[] sound;
    private AudioTrack track;

    @Override
    public void initRecorder(CallbackRecorder callback, long minVoiceMs, long maxVoiceMs, String path) {
        this.callback = callback;
        this.minVoiceMs = minVoiceMs;
        this.maxVoiceMs = maxVoiceMs;
        this.path = path;
        move(RECORDING_STATE.STATE_PAUSED, RECORDING_STATE.STATE_INIT);
        thread = new Thread(this::listen, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads the PCM after the 44-byte header. Reports newSoundLoaded, or RESET when it fails.
     */
    @Override
    public void loadNewSound() {
        if (state() != RECORDING_STATE.STATE_PLAYING) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] pcm = new byte[(int) Math.max(0, file.length() - 44)];
            file.seek(44);
            file.readFully(pcm);
            sound = pcm;
            post(() -> {
                if (sound != null && state() == RECORDING_STATE.STATE_PLAYING) {
                    callback.newSoundLoaded();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "cannot load " + path, e);
            if (move(RECORDING_STATE.STATE_PLAYING, RECORDING_STATE.STATE_RESET)) {
                move(RECORDING_STATE.STATE_RESET, RECORDING_STATE.STATE_INIT);
            }
        }
    }

    /**
     * An AudioTrack at rate times the recorded sample rate; playComplete follows after the
     * played length, whether or not the track could play.
     */
    @Override
    public void playRecord(float rate, float leftVolume, float rightVolume) {
        if (sound == null || track != null || state() != RECORDING_STATE.STATE_PLAYING) {
            return;
        }
        int playRate = Math.round(RATE * rate);
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, playRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(2, sound.length), AudioTrack.MODE_STATIC);
            track.write(sound, 0, sound.length);
            track.setStereoVolume(leftVolume, rightVolume);
            track.play();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot play", e);
        }
        main.postDelayed(playDone, sound.length / 2 * 1000L / playRate);
    }

    @Override
    public void pause() {
        synchronized (lock) {
            if (!cancelled && state != RECORDING_STATE.STATE_PAUSED) {
                stopPlaying();
                move(state, RECORDING_STATE.STATE_PAUSED);
            }
        }
    }

    @Override
    public void resume() {
        if (!cancelled) {
            move(RECORDING_STATE.STATE_PAUSED, RECORDING_STATE.STATE_INIT);
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            stopPlaying();
            main.removeCallbacksAndMessages(null);
            lock.notifyAll();
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void playCancel() {
        if (state() == RECORDING_STATE.STATE_PLAYING) {
            stopPlaying();
            move(RECORDING_STATE.STATE_PLAYING, RECORDING_STATE.STATE_INIT);
        }
    }

    private void stopPlaying() {
        main.removeCallbacks(playDone);
        sound = null;
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "track not playing", e);
            }
            track.release();
            track = null;
        }
    }

    private RECORDING_STATE state() {
        synchronized (lock) {
            return state;
        }
    }

    /**
     * Goes from one state to another only if the engine is still in the first one, and reports it.
     */
    private boolean move(RECORDING_STATE from, RECORDING_STATE to) {
        synchronized (lock) {
            if (cancelled || state != from) {
                return false;
            }
            state = to;
            lock.notifyAll();
            post(() -> callback.changeRecorderState(to));
            return true;
        }
    }

    private void post(Runnable report) {
        main.post(() -> {
            if (!cancelled) {
                report.run();
            }
        });
    }

    private boolean listening() {
        return state == RECORDING_STATE.STATE_INIT || state == RECORDING_STATE.STATE_RECORDING
                || state == RECORDING_STATE.STATE_WRITING;
    }

    /**
     * The listening thread. Stops the AudioRecord while not listening and releases it when
     * cancelled. Reads are paced to real time, for sources that answer at once.
     */
    private void listen() {
        int chunk = RATE / 20;
        int size = Math.max(chunk * 2, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = null;
        short[] buffer = new short[chunk];
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        long voice = 0, silence = 0, read = 0, start = 0;
        boolean running = false;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            while (true) {
                synchronized (lock) {
                    if (running && !listening()) {
                        record.stop();
                        running = false;
                    }
                    while (!listening() && !cancelled) {
                        lock.wait();
                    }
                    if (cancelled) {
                        break;
                    }
                }
                if (!running) {
                    record.startRecording();
                    running = true;
                    read = 0;
                    start = System.nanoTime();
                }
                int n = record.read(buffer, 0, chunk);
                read += n > 0 ? n : chunk;
                long ahead = start + read * 1000000000L / RATE - System.nanoTime();
                if (ahead > 0) {
                    Thread.sleep(ahead / 1000000);
                }
                if (n <= 0) {
                    continue;
                }
                boolean loud = false;
                for (int i = 0; i < n; i++) {
                    loud |= Math.abs(buffer[i]) > THRESHOLD;
                }
                RECORDING_STATE now = state();
                if (now == RECORDING_STATE.STATE_INIT) {
                    if (!loud || !move(now, RECORDING_STATE.STATE_RECORDING)) {
                        continue;
                    }
                    pcm.reset();
                    voice = 0;
                    silence = 0;
                    now = RECORDING_STATE.STATE_RECORDING;
                }
                for (int i = 0; i < n; i++) {
                    pcm.write(buffer[i]);
                    pcm.write(buffer[i] >> 8);
                }
                voice += n;
                silence = loud ? 0 : silence + n;
                boolean quiet = silence * 1000 / RATE >= SILENCE_MS;
                if (now == RECORDING_STATE.STATE_RECORDING) {
                    if (quiet) {
                        move(now, RECORDING_STATE.STATE_INIT);
                    } else if ((voice - silence) * 1000 / RATE >= minVoiceMs) {
                        move(now, RECORDING_STATE.STATE_WRITING);
                    }
                } else if (now == RECORDING_STATE.STATE_WRITING
                        && (quiet || voice * 1000 / RATE >= maxVoiceMs)) {
                    if (write(pcm.toByteArray(), (int) (voice - silence) * 2)) {
                        move(now, RECORDING_STATE.STATE_PLAYING);
                    } else if (move(now, RECORDING_STATE.STATE_RESET)) {
                        move(RECORDING_STATE.STATE_RESET, RECORDING_STATE.STATE_INIT);
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "listening stopped");
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot listen", e);
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    /**
     * A 44-byte RIFF header, then the PCM without its trailing silence.
     */
    private boolean write(byte[] pcm, int length) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            out.write(pcm, 0, length);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
            return false;
        }
    }
}
