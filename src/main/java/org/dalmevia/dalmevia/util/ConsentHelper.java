/*
 * Helpers for the ad-consent flow: a connectivity check, a short toast, and a dialog that records
 * the user's choice. The dialog's buttons share one listener. "Learn more" opens the privacy URL
 * and leaves the dialog up. Each other button closes the dialog and then opens Settings, finishes
 * the screen, or saves personalised or non-personalised ads through ConsentInformation and three
 * FastSave flags.
 */
package org.dalmevia.dalmevia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.activity.SettingActivity;

public class ConsentHelper {

    // The consent lookup needs a network connection
    public static boolean shouldAskConsent(Context context) {
        // True only when an active network exists and is connected. With no network the info is
        // null, giving false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // Asks an EEA user who has not chosen yet, with the consent dialog over the given screen
    public static void requestConsent(final Context context, final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.consent);
        // Not cancelable, so neither the back key nor an outside tap can close it. Only the
        // buttons can.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.eudialog_txt_appname)).setText(AppHelper.appName);
        ((TextView) dialog.findViewById(R.id.eudialog_txt_desc)).setText(AppHelper.consentDescription);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.eudialog_lbl_learnmore) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelper.privacyPolicyUrl)));
                    return;
                }
                dialog.cancel();
                if (id == R.id.eudialog_rel_removeads) {
                    activity.startActivity(new Intent(activity, SettingActivity.class));
                } else if (id == R.id.eudialog_rel_exit) {
                    activity.finish();
                } else {
                    // Any id that reaches this branch is continue or irrelevant, and only
                    // irrelevant selects non-personalised ads.
                    boolean nonPersonalized = id == R.id.eudialog_rel_irrelevant;
                    ConsentInformation.getInstance(context).setConsentStatus(nonPersonalized ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.PERSONALIZED);
                    // Choosing ads here resets REMOVE_ADS to false, and ADS_CONSENT_SET records
                    // that a choice has been saved.
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                    FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalized);
                    FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                    showMessage(context, context.getString(R.string.thank_you));
                }
            }
        };
        for (int id : new int[]{R.id.eudialog_rel_continue, R.id.eudialog_rel_irrelevant, R.id.eudialog_rel_removeads,
                R.id.eudialog_rel_exit, R.id.eudialog_lbl_learnmore}) {
            // Each of these ids must exist in the consent layout. Otherwise findViewById returns
            // null and this call throws.
            dialog.findViewById(id).setOnClickListener(listener);
        }
        dialog.show();
    }
}
