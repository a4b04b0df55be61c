/*
 * Checks where the launcher screen leads. A logged-out user is taken to the login screen. When the
 * update check reports an update, the screen starts the immediate update flow for a result and
 * opens no app screen, even well past the splash delay.
 */
package com.cyvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvaren.app.auth.LoginActivity;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class SplashActivityTest extends TestSupport {

    @Test
    public void aLoggedOutUserReachesTheLoginScreen() {
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void anAvailableUpdateStartsTheImmediateUpdateFlowInsteadOfRouting() throws Exception {
        // This flag is reset after each test by TestSupport.stopServer, so the other tests see no
        // update.
        AppUpdateManagerFactory.setUpdateAvailableForTest(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult update = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, update.intent.getAction());
        // The request code is checked exactly as the app passes it to the update flow.
        assertEquals(34, update.requestCode);
        // Past the splash delay, nothing routes on this path.
        long end = System.currentTimeMillis() + 3500;
        // For 3.5 s, each pass calls waitUntil with a condition that is already true, so it idles
        // the main looper once and returns. The 100 ms sleep then lets real time move toward the
        // splash delay.
        while (System.currentTimeMillis() < end) {
            waitUntil("the splash delay", () -> true);
            Thread.sleep(100);
        }
        Intent started;
        // Intents with no component, such as system requests, are allowed. Any intent that names
        // an app screen fails the test.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull("routed to " + started.getComponent(), started.getComponent());
        }
    }
}
