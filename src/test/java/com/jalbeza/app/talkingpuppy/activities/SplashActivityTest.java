/*
 * Robolectric tests of SplashActivity's timed hand-off. After setup, the main looper is advanced
 * in virtual time, and each test checks which activity, if any, the splash started. Outside the
 * EEA it opens LauncherActivity at 3000 ms and records non-personalized consent. Under a German
 * locale with unknown consent, it first starts GdprChildActivity for a result. Back or a Home-key
 * broadcast during the wait means nothing is started.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.app.Activity;
import android.content.Intent;

import com.camocode.android.ads.gdpr.GdprChildActivity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensLauncherAfterTheWaitOutsideTheEea() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2900 ms is just short of the wait, so nothing may have started yet; the next 100 ms
        // reach 3000 ms, and the launch must happen then.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(splash).getConsentStatus());
    }

    @Test
    public void backDuringTheWaitStartsNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaWithUnknownConsentAsksFirstThenOpensLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // The consent screen is started for a result with request code 1. Robolectric also queues
        // it as a plain started activity, so that queue holds it once and then nothing else.
        ShadowActivity.IntentForResult consent = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(GdprChildActivity.class.getName(), consent.intent.getComponent().getClassName());
        assertEquals(1, consent.requestCode);
        assertEquals(consent.intent, shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(splash).getConsentStatus());

        // Returning RESULT_OK from the consent screen is what lets the splash go on to
        // LauncherActivity.
        shadowOf(splash).receiveResult(consent.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeDuringTheWaitStartsNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The "homekey" reason extra mimics the broadcast Android sends when Home is pressed; 5000
        // ms is well past the wait.
        splash.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
