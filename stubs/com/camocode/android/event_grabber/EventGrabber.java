// Stand-in for the EventGrabber statistics service: events are logged with android.util.Log, nothing is sent.
package com.camocode.android.event_grabber;

import android.content.Context;
import android.util.Log;

/** Event collector that logs what it is told. */
public final class EventGrabber {
    private static final String TAG = "EventGrabber";
    private static final EventGrabber INSTANCE = new EventGrabber();

    private EventGrabber() {
    }

    public static EventGrabber getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, boolean testDevice) {
        Log.d(TAG, "init " + appId + " test device: " + testDevice);
    }

    public void resume(Context context) {
        Log.d(TAG, "resume");
    }

    public void setPremiumUser(boolean premium) {
        Log.d(TAG, "setPremiumUser " + premium);
    }

    public void sendAppEvent(String name, String value) {
        Log.d(TAG, "sendAppEvent " + name + " " + value);
    }

    public void sendAppEvent(String name, long value) {
        Log.d(TAG, "sendAppEvent " + name + " " + value);
    }
}
