/*
 * Static settings that other classes read directly, plus an in-memory tap counter, all held in the
 * Application subclass whose start-up prepares FastSave.
 */
package org.dalmevia.dalmevia;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/*
 * The app's settings, read by all activities, and FastSave set up at start-up.
 */
public class AppHelper extends Application {

    public static String appName = "Dalmevia";
    public static String publisherId = "pub-0000000000000000";
    public static String interstitialAdUnitId = "ca-app-pub-0000000000000000/1000000001";
    public static String nativeAdUnitId = "ca-app-pub-0000000000000000/1000000002";
    public static String rewardedAdUnitId = "ca-app-pub-0000000000000000/1000000003";
    public static String consentDescription = "We and our ad partners use your data to show ads that fit your interests."
            + " You can change your choice at any time in Settings.";
    public static String privacyPolicyUrl = "https://example.com/privacy-policy";
    public static String removeAdsProductId = "remove_ads";
    // The effect server's upload address
    public static String effectServerUrl = "https://203.0.113.1:8008/upload";

    /**
     * Kept only in memory, so the count starts again at zero with each new process.
     */
    private static int effectCount = 0;

    // Counts effect taps: every third one shows an interstitial
    public static boolean shouldShowInterstitial() {
        // The count is raised before the test, so calls 1 and 2 return false and call 3 returns
        // true, then calls 6, 9 and so on.
        effectCount++;
        return effectCount % 3 == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so FastSave.getInstance can be
        // used from the first screen on.
        FastSave.init(this);
    }
}
