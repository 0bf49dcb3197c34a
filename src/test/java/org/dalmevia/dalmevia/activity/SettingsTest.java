/*
 * Tests the settings screen reached from Home: the native ad in the ad slot, the privacy and
 * licences entries, and the ad-free purchase flow. The purchase tests register a fake store in
 * Robolectric's package manager so the purchase intent resolves, then answer the
 * started-for-result intent with crafted data. The outcome shows in FastSave's REMOVE_ADS flag and
 * in the visibility of the ad layout and the ad-free row.
 */
package org.dalmevia.dalmevia.activity;

import static org.dalmevia.dalmevia.AppRun.follow;
import static org.dalmevia.dalmevia.AppRun.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.billing.BillingHelper;
import org.dalmevia.dalmevia.util.Eu_Consent_PrivacyPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void nativeAdShowsWithMissingPartsHidden() throws Exception {
        SettingActivity settings = fromHome(R.id.home_btn_settings);
        UnifiedNativeAdView ad = (UnifiedNativeAdView) ((LinearLayout) settings.findViewById(R.id.linearAds)).getChildAt(0);
        assertEquals("Test ad", ((TextView) ad.getHeadlineView()).getText().toString());
        // Parts the ad lacks are expected to be INVISIBLE, which keeps their space, rather than
        // GONE.
        assertEquals(View.INVISIBLE, ad.getBodyView().getVisibility());
        // Under Robolectric's default en-US locale, the consent stub's
        // isRequestLocationInEeaOrUnknown is false because US is not in its list, and the consent
        // row is expected to be hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_rel_admobconsent).getVisibility());
    }

    @Test
    public void privacyOpensPolicyPage() throws Exception {
        SettingActivity settings = fromHome(R.id.home_btn_settings);
        settings.findViewById(R.id.setting_rel_privacy).performClick();
        Eu_Consent_PrivacyPolicy policy = follow(settings);
        WebView page = policy.findViewById(R.id.privacy_webview);
        // The policy page must load exactly the URL held in AppHelper.privacyPolicyUrl.
        assertEquals(AppHelper.privacyPolicyUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void licencesDialogListsNotices() throws Exception {
        fromHome(R.id.home_btn_settings).findViewById(R.id.setting_rel_license).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // androidx.appcompat.R.id.custom is the AppCompat dialog's container for a custom view.
        // Its first child must be the WebView whose loaded HTML names the notices.
        WebView notices = (WebView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertTrue(shadowOf(notices).getLastLoadDataWithBaseURL().data.contains("AndroidX AppCompat"));
    }

    @Test
    public void unpaidPurchaseChangesNothing() throws Exception {
        SettingActivity settings = fromHome(R.id.home_btn_settings);
        // Without the store registration that buyFromStore adds, the click must start nothing,
        // leave REMOVE_ADS false and keep the ads shown.
        settings.findViewById(R.id.setting_rel_adfree).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ad_layout).getVisibility());
    }

    // A store that a test makes answer the purchase with the given result
    private static SettingActivity buyFromStore(Intent answer) throws Exception {
        // The ResolveInfo only needs the store package and an activity name for the purchase
        // intent, restricted to that package, to resolve in Robolectric's package manager.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = BillingHelper.STORE_PACKAGE;
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(BillingHelper.ACTION_PURCHASE).setPackage(BillingHelper.STORE_PACKAGE), store);
        SettingActivity settings = fromHome(R.id.home_btn_settings);
        settings.findViewById(R.id.setting_rel_adfree).performClick();
        // The intent the click started for a result is answered with RESULT_OK and the given data,
        // which reaches the settings screen's result handling.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        return settings;
    }

    @Test
    public void alreadyOwnedRemovesAds() throws Exception {
        // A response code of 7 alone, with no purchase data, must turn ads off and hide both the
        // ad layout and the ad-free row.
        SettingActivity settings = buyFromStore(new Intent().putExtra("RESPONSE_CODE", 7));
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.GONE, settings.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_rel_adfree).getVisibility());
    }

    @Test
    public void unverifiedPurchaseIsRefused() throws Exception {
        // Purchase data that names remove_ads but carries a signature the app does not accept must
        // leave REMOVE_ADS false and the ads shown.
        SettingActivity settings = buyFromStore(new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ad_layout).getVisibility());
    }
}
