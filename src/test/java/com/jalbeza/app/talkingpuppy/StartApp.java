/*
 * Walks the app's launch chain under Robolectric, one activity at a time. Each activity is built
 * and taken through setup. The Intent it starts next names the class to build after it, and that
 * Intent is passed on so its extras reach the new screen. print logs each screen's class name with
 * the text of every visible button, found by a depth-first walk of the view tree.
 */
package com.jalbeza.app.talkingpuppy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalbeza.app.talkingpuppy.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: launches SplashActivity, lets its 3000 ms pass, follows each
 * started activity and prints every screen reached with its visible buttons.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        // Moves the main looper clock forward so delayed posts from the splash screen run and can
        // start the next activity.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next;
        // Stops once the latest activity has started nothing; only the newest activity's queue is
        // read, so intents from earlier screens are not followed again.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Resolves the class by name, since the Intent carries only the component name;
            // asSubclass fails at once if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            // Runs what the new activity posted during setup, so the buttons it shows after that
            // are printed too.
            shadowOf(activity.getMainLooper()).idle();
            print(activity);
        }
    }

    private static void print(Activity activity) {
        StringBuilder buttons = new StringBuilder();
        collectButtons(activity.getWindow().getDecorView(), buttons);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " | buttons:" + buttons);
    }

    private static void collectButtons(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so nothing under it is searched and its buttons
        // are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) out.append(" [").append(((Button) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectButtons(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
