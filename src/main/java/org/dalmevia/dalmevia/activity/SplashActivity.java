/*
 * Shows a full-screen splash, sets up in-app billing, then takes one of three routes to
 * HomeActivity based on flags kept in FastSave. The three routes are straight home after 3 seconds
 * when REMOVE_ADS is set, a consent request (and possibly a consent dialog) when consent must be
 * asked and was not yet recorded, or an interstitial ad. The waitingForAd flag is shared by the ad
 * listener and the delayed timeouts, so whichever fires first opens HomeActivity and the rest do
 * nothing. The consent dialog records the user's choice, starts the remove-ads purchase, or ends
 * the process.
 */
package org.dalmevia.dalmevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.billing.BillingHelper;
import org.dalmevia.dalmevia.billing.BillingResult;
import org.dalmevia.dalmevia.billing.Purchase;
import org.dalmevia.dalmevia.util.ConsentHelper;

public class SplashActivity extends Activity {

    /**
     * Request code handed to launchPurchaseFlow for the remove-ads purchase, so its result comes
     * back through onActivityResult to billingHelper.
     */
    protected static final int REQUEST_CODE_PURCHASE = 10001;
    String logTag = "SplashActivity :";
    /**
     * True from the start of an interstitial load until a route to HomeActivity runs. openHome and
     * goHomeAndFinish clear it, so the 5-second timeout, the post-failure delay and onAdLoaded act
     * only if nothing has navigated yet.
     */
    boolean waitingForAd = false;

    private InterstitialAd interstitialAd;
    AdRequest adRequest;
    private BillingHelper billingHelper;

    /*
     * Set up billing and decide whether to ask for ad consent.
     */
    private void initialize() {

        // Kept in a static field so the consent dialog can use it as its title.
        AppHelper.appName = getApplicationContext().getString(R.string.app_name);

        //initialize in-app purchase
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // The setup outcome is only logged; the routing below runs at once and does not wait for
        // this callback.
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Log.e(logTag, "In-App setup Failed: " + result);
                } else {
                    Log.e(logTag, "In-app setup OK");
                }
            }
        });

        // Routing example: REMOVE_ADS false with consent needed and ADS_CONSENT_SET false goes to
        // requestConsent. REMOVE_ADS false with consent already recorded goes to
        // scheduleAdAndHome. REMOVE_ADS true goes home after 3 seconds with no ad.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (ConsentHelper.shouldAskConsent(this) && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                requestConsent();
            } else {
                scheduleAdAndHome();
            }
        } else {
            goHomeAfterDelay();
        }
    }

    /*
     * In-App purchase Start
     */
    private void purchaseRemoveAds(String productId) {
        billingHelper.launchPurchaseFlow(SplashActivity.this, productId, REQUEST_CODE_PURCHASE, new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase info) {
                try {
                    // Success or an already-owned result both persist REMOVE_ADS, so later
                    // launches take the no-ad branch in initialize. A failed purchase ends the
                    // process through exitApp.
                    if (result.isSuccess()) {

                        String msg = "Ads removed successfully!";
                        ConsentHelper.showMessage(SplashActivity.this, msg);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        goHomeAfterDelay();
                    } else if (result.getResponse() == 7) {
                        // 7: the item is already owned
                        String msg = "Item already purchased.";
                        ConsentHelper.showMessage(SplashActivity.this, msg);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        goHomeAfterDelay();
                    } else if (result.isFailure()) {
                        Log.e(logTag, "In-App purchase failed!");
                        exitApp();
                    }
                } catch (Exception e) {
                    // Exceptions from the callback are printed and swallowed, which leaves the
                    // activity on the splash screen.
                    e.printStackTrace();
                }
            }
        }, "");
    }

    /*
     * In-app purchase End
     */

    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {AppHelper.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Only EEA or unknown-location users get consent handling. Other users only save
                // EEA_USER false and go to the ad path; ADS_CONSENT_SET is not saved there, so
                // initialize can reach this request again on a later launch.
                if (ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown()) {
                    Log.e(logTag, "User is from EEA!");
                    FastSave.getInstance().saveBoolean("EEA_USER", true);

                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e("Consent Status :", "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(logTag, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                    } else {
                        // Any status other than PERSONALIZED or NON_PERSONALIZED returns without
                        // routing. For UNKNOWN, the dialog's buttons take over navigation.
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            Log.e(logTag, "User has neither granted nor declined consent!");
                            showConsentDialog(false);
                        }
                        return;
                    }
                    // Saved only after a definite choice, so initialize skips the consent request
                    // on later launches.
                    FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                } else {
                    Log.e(logTag, "User is not from EEA!");
                    FastSave.getInstance().saveBoolean("EEA_USER", false);
                }
                scheduleAdAndHome();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e("Consent Status :", "Status Failed :" + errorDescription);
                // When the consent lookup fails, routing falls back on REMOVE_ADS alone, as
                // initialize does without the consent step.
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
                    scheduleAdAndHome();
                } else {
                    goHomeAfterDelay();
                }
            }
        });
    }

    private void scheduleAdAndHome() {

        // Timeout of 5 seconds: if the ad has not shown by then, go home without it. It is posted
        // before loadInterstitial sets waitingForAd, but it runs later, when the flag is already
        // set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingForAd) {
                    goHomeAndFinish();
                }
            }
        }, 5000);
        loadInterstitial();
    }

    private void goHomeAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goHomeAndFinish();
            }
        }, 3000);
    }

    /**
     * load interstitial ads
     */
    private void loadInterstitial() {

        Bundle extras = new Bundle();
        // The extras are attached to the request only when SHOW_NON_PERSONALIZE_ADS is set;
        // otherwise a plain builder is used.
        extras.putString("npa", "1");

        AdRequest.Builder builder = new AdRequest.Builder();
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")){
            builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adRequest = builder.build();

        // Load the interstitial ad and listen for its events.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppHelper.interstitialAdUnitId);
        interstitialAd.loadAd(adRequest);
        // Arms the pending timeouts and onAdLoaded; openHome or goHomeAndFinish clears it again.
        waitingForAd = true;

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad only if no timeout has navigated yet. HomeActivity is started
                // first, underneath the ad, and the splash stays alive until onAdClosed finishes
                // it.
                if (interstitialAd.isLoaded() && waitingForAd) {
                    openHome();
                    waitingForAd = false;
                    interstitialAd.show();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdClosed() {
                // Finishes the splash only when the ad closes, which leaves HomeActivity, already
                // started by openHome, in front.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Waits 3 more seconds after a load failure, then goes home if nothing else has.
                // The 5-second timeout is also pending, so whichever runs first navigates and
                // clears waitingForAd, and the other then does nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (waitingForAd) {
                            goHomeAndFinish();
                        }
                    }
                }, 3000);
            }
        });
    }

    /**
     * Starts HomeActivity without finishing the splash; used when the interstitial is about to
     * cover the screen.
     */
    private void openHome() {
        waitingForAd = false;
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
    }

    private void goHomeAndFinish() {
        waitingForAd = false;
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Moves the task to the back, finishes the splash and kills the process, which also drops any
     * pending delayed navigation.
     */
    private void exitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    // Dialog to set consent from user
    public void showConsentDialog(boolean cancel){
        // With cancel false, as called from requestConsent, the dialog cannot be dismissed, so the
        // user must pick one of the four buttons.
        final Dialog dialog = new Dialog(this,R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.consent);
        dialog.setCancelable(cancel);

        TextView txttitle = (TextView) dialog.findViewById(R.id.eudialog_txt_appname);
        TextView txtcare = (TextView) dialog.findViewById(R.id.eudialog_txt_care);
        TextView txtaskcontinue = (TextView) dialog.findViewById(R.id.eudialog_txt_askcontinue);
        TextView txtdesc = (TextView) dialog.findViewById(R.id.eudialog_txt_desc);
        TextView lbllearmore = (TextView) dialog.findViewById(R.id.eudialog_lbl_learnmore);

        RelativeLayout btn_continue = (RelativeLayout) dialog.findViewById(R.id.eudialog_rel_continue);
        RelativeLayout btn_irrelavant = (RelativeLayout) dialog.findViewById(R.id.eudialog_rel_irrelevant);
        RelativeLayout btn_removeads = (RelativeLayout) dialog.findViewById(R.id.eudialog_rel_removeads);
        RelativeLayout btn_exit = (RelativeLayout) dialog.findViewById(R.id.eudialog_rel_exit);

        txttitle.setText(AppHelper.appName);
        txtcare.setText("We care about your privacy & data security.We keep this app free by showing ads.");
        txtaskcontinue.setText("Can we continue to use yor data to tailor ads for you?");
        txtdesc.setText(AppHelper.consentDescription);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records PERSONALIZED in both ConsentInformation and FastSave and sets
                // ADS_CONSENT_SET so later launches skip the request, then takes the ad path.
                dialog.cancel();
                String msg = getString(R.string.thank_you);
                ConsentHelper.showMessage(SplashActivity.this, msg);
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                scheduleAdAndHome();
            }
        });
        btn_irrelavant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as continue, but with NON_PERSONALIZED; SHOW_NON_PERSONALIZE_ADS true makes
                // loadInterstitial attach the extras bundle.
                dialog.cancel();
                String msg = getString(R.string.thank_you);
                ConsentHelper.showMessage(SplashActivity.this, msg);
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                scheduleAdAndHome();
            }
        });
        btn_removeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // No navigation happens here; the purchase callback either goes home or exits.
                purchaseRemoveAds(AppHelper.removeAdsProductId);
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                exitApp();
            }
        });
        lbllearmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy in a viewer, and the dialog stays open behind it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelper.privacyPolicyUrl));
                startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * Results are offered to billingHelper, which reports whether it handled them; nothing is
     * offered when initialize has not created it yet.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (billingHelper == null) {
            // Do nothing if helper undefined
        } else if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the splash ends the whole process rather than only closing this activity.
        super.onBackPressed();
        exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
