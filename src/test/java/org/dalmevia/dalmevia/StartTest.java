/*
 * Checks that the splash screen ends in HomeActivity along three paths: the normal ad path, ads
 * removed through FastSave, and no network. Each test sets its condition before setupActivity and
 * then drives the main looper itself.
 */
package org.dalmevia.dalmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.appizona.yehiahd.fastsave.FastSave;

import java.time.Duration;

import org.dalmevia.dalmevia.activity.HomeActivity;
import org.dalmevia.dalmevia.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void assertOpensHome(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started; in that case this fails with a NullPointerException rather than an assertion
        // message.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interstitialShowsThenHomeOpens() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // idle runs only tasks that are already due, without moving the clock, so Home must open
        // without any timed wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensHome(splash);
    }

    @Test
    public void removedAdsOpenHomeAfterThreeSeconds() {
        // Stored before the splash is created, so the flag is already set when it starts.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing started after 2900 ms, then Home opened after 200 ms more (3100 in all), pins
        // the splash's delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertOpensHome(splash);
    }

    @Test
    public void failedAdStillOpensHome() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes getActiveNetworkInfo return null, which the consent stub
        // reports to its listener as a failed lookup.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpensHome(splash);
    }
}
