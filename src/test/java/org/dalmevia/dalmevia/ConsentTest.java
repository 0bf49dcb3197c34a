/*
 * Robolectric tests of the consent dialog under a German locale and region. Each test finds the
 * dialog that SplashActivity or ArtEditorActivity shows, taps one of its buttons, and checks the
 * toast, the saved FastSave flags, or the screen that opens next.
 */
package org.dalmevia.dalmevia;

import static org.dalmevia.dalmevia.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.dalmevia.dalmevia.activity.ArtEditorActivity;
import org.dalmevia.dalmevia.activity.HomeActivity;
import org.dalmevia.dalmevia.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ConsentTest {

    /**
     * Idles first so work posted by the splash has run before its next started screen is read.
     */
    private static void assertOpensHome(SplashActivity splash) {
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static Dialog consentDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the app name confirms that the latest dialog is the consent dialog and not some
        // other one.
        assertEquals(AppHelper.appName, ((TextView) dialog.findViewById(R.id.eudialog_txt_appname)).getText().toString());
        return dialog;
    }

    @Test
    public void continueSavesPersonalisedAdsOnce() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        consentDialog().findViewById(R.id.eudialog_rel_continue).performClick();
        // Compares the literal English text, so this depends on R.string.thank_you resolving to it
        // under the de-rDE qualifiers.
        assertEquals("Thank you for your choice!", ShadowToast.getTextOfLatestToast());
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertFalse(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertOpensHome(splash);
        // A second, fresh splash must also reach Home now that the choice is saved.
        assertOpensHome(Robolectric.setupActivity(SplashActivity.class));
    }

    @Test
    public void lessRelevantSavesNonPersonalisedAds() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        consentDialog().findViewById(R.id.eudialog_rel_irrelevant).performClick();
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertOpensHome(splash);
    }

    @Test
    public void learnMoreOpensPrivacyUrl() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The view intent is read from the splash because the dialog's listener starts it with the
        // splash as its activity.
        consentDialog().findViewById(R.id.eudialog_lbl_learnmore).performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Uri.parse(AppHelper.privacyPolicyUrl), view.getData());
    }

    @Test
    public void editorAsksUnconsentedEeaUser() {
        // Set before the editor is created, so its start-up sees an EEA user with no saved choice.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        Intent open = new Intent().putExtra("image", "photo.jpg");
        ArtEditorActivity editor = Robolectric.buildActivity(ArtEditorActivity.class, open).setup().get();
        consentDialog().findViewById(R.id.eudialog_rel_irrelevant).performClick();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        // Choosing less relevant ads must leave the editor open, unlike the exit button.
        assertFalse(editor.isFinishing());
    }
}
