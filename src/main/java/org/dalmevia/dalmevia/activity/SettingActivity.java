/*
 * Shows the settings screen: an ad-removal purchase row, privacy policy and license links, and a
 * native ad in the linearAds container when ads are allowed. onCreate calls initViews, which sets
 * the layout, requests ads, starts billing setup and wires the row click listeners. A successful
 * or already-owned purchase stores REMOVE_ADS in FastSave. showAdsIfAllowed, here and in the
 * image-list screen, reads that flag to skip all ad loading. The loaded native ad is kept in a
 * field so it can be destroyed when it is replaced and in onDestroy.
 */
package org.dalmevia.dalmevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.psdev.licensesdialog.LicensesDialog;

import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.billing.BillingHelper;
import org.dalmevia.dalmevia.billing.BillingResult;
import org.dalmevia.dalmevia.billing.Purchase;
import org.dalmevia.dalmevia.util.ConsentHelper;
import org.dalmevia.dalmevia.util.Eu_Consent_PrivacyPolicy;

public class SettingActivity extends AppCompatActivity  {
    RelativeLayout adLayout;
    private BillingHelper billingHelper;
    /**
     * Request code for the purchase flow. onActivityResult hands results to billingHelper, which
     * claims those it recognizes.
     */
    protected static final int REQUEST_PURCHASE = 10001;
    public Activity currentActivity;

    TextView adFreeLabel,admobConsentLabel,privacyLabel,licenseLabel;

    RelativeLayout adFreeLayout,admobConsentLayout,privacyLayout,licenseLayout,aboutLayout;
    View separatorView1,separatorView2;

    LinearLayout adsContainer;
    /**
     * Holds the ad currently displayed; it is destroyed when a newer ad arrives and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView nativeAdView;

    boolean adsRequested = false;

    /**
     * Registers each asset view with the ad view, then fills it from the ad. Every asset except
     * the headline may be null and is hidden in that case. The icon uses GONE so its space
     * collapses; the others use INVISIBLE so the layout keeps its shape.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // Set the media view and the other asset views.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the asset views whose assets are missing.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called only after all asset views are registered, so the ad view knows which views
        // belong to the ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // The video callback only forwards to the base class, so no video event changes this
        // screen.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

        }
    }


    /**
     * Any result other than success or response 7, which this handler treats as an already-owned
     * item, produces no message. Exceptions inside the handler are printed.
     */
    private void purchaseRemoveAds(String productId) {

        billingHelper.launchPurchaseFlow(this,productId, REQUEST_PURCHASE, new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase info) {
                try {
                    if (result.isSuccess()) {
                        // Handle successful in-app purchase, execute premium feature
                        ConsentHelper.showMessage(SettingActivity.this, "Ads removed successfully.");
                        // Save the entitlement
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        // Hides the on-screen ad, the ad-free row and its separator together, so
                        // the screen matches the stored entitlement without reloading.
                        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
                        adLayout.setVisibility(View.GONE);
                        adFreeLayout.setVisibility(View.GONE);
                        separatorView1.setVisibility(View.GONE);
                    } else {
                        // Handle errors
                        if (result.getResponse() == 7) {
                            ConsentHelper.showMessage(SettingActivity.this, "Item already purchased.");
                            // Save the entitlement

                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                            adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
                            adLayout.setVisibility(View.GONE);
                            adFreeLayout.setVisibility(View.GONE);
                            separatorView1.setVisibility(View.GONE);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "");
    }

    /**
     * Everything runs inside one try, so an exception at any step is printed and the later lookups
     * and listeners are skipped.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_settings);
            // Ads are requested right after setContentView because the native ad callback looks up
            // linearAds in this layout.
            if (isNetworkAvailable()) {
                try {
                    showAdsIfAllowed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentActivity = this;

            ((ImageView)findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Init Billing
            billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            // Setup completes asynchronously and only logs its outcome; nothing else in this class
            // waits for it.
            billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener(){
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        Log.e("InApp", "Failed: " + result);
                    } else {
                        Log.e("InApp", "In-app set up OK");
                    }
                }
            });

            adFreeLabel = (TextView) findViewById(R.id.setting_lbl_adfree);
            admobConsentLabel = (TextView) findViewById(R.id.setting_lbl_admobconsent);
            privacyLabel = (TextView) findViewById(R.id.setting_lbl_privacy);
            licenseLabel = (TextView) findViewById(R.id.setting_lbl_license);

            adFreeLayout = (RelativeLayout) findViewById(R.id.setting_rel_adfree);
            admobConsentLayout = (RelativeLayout) findViewById(R.id.setting_rel_admobconsent);
            // The ad consent row is always hidden on this screen.
            admobConsentLayout.setVisibility(View.GONE);
            privacyLayout = (RelativeLayout) findViewById(R.id.setting_rel_privacy);
            licenseLayout = (RelativeLayout) findViewById(R.id.setting_rel_license);
            aboutLayout = (RelativeLayout) findViewById(R.id.about_rel);

            separatorView1 = findViewById(R.id.setting_view_1);
            separatorView2 = findViewById(R.id.setting_view_3);

            // Each tap starts a purchase flow for AppHelper.removeAdsProductId.
            adFreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchaseRemoveAds(AppHelper.removeAdsProductId);
                }
            });

            privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPrivacyPolicy();
                }
            });


            licenseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        openLicenses();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, Eu_Consent_PrivacyPolicy.class);
        startActivity(intent);
    }


    private void openLicenses() {
        // Builds the license dialog from the notices in the raw license resource.
        new LicensesDialog.Builder(this).setNotices(R.raw.license).build().show();
    }




    private boolean isNetworkAvailable() {
        try {
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Returns false when there is no active network, because the null NetworkInfo raises
            // an exception that the catch turns into false.
            return networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads one native ad. On success it destroys the previous ad, inflates a fresh ad_unified
     * view, fills it and replaces the contents of linearAds. On failure the listener does nothing,
     * and the container keeps whatever it already showed.
     */
    private void loadNativeAd() {
        // A native ad loads asynchronously; the listener is notified when an ad is loaded.

        boolean isNonPersonalizeADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        AdLoader.Builder builder = new AdLoader.Builder(this, AppHelper.interstitialAdUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativead) {
                // Release the previously shown ad before replacing it.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = nativead;
                adsContainer = (LinearLayout) findViewById(R.id.linearAds);

                nativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                populateNativeAdView(nativead, nativeAdView);
                // Removing all views before adding keeps exactly one ad view in the container.
                adsContainer.removeAllViews();
                adsContainer.addView(nativeAdView);
            }
        });

        // Set options for native ad.
        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

        // Set the AdListener.

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

            }
        });

        AdLoader adLoader = builder.build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        // Request non-personalized ads if the user chose them
        if (isNonPersonalizeADS)
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, getAdRequestExtras());

        AdRequest adRequest = requestBuilder.build();

        adLoader.loadAd(adRequest);
    }

    private void showAdsIfAllowed() {
        // Don't show ads if user has removed them

        boolean isAdsRemoved = FastSave.getInstance().getBoolean("REMOVE_ADS");
        if (isAdsRemoved)
            return;

        // Consent is requested instead of loading an ad only for an EEA user whose consent isn't
        // yet recorded.
        if (isNetworkAvailable()) {
            // First we need to check whether the user is from EU region if not then show ads
            if (FastSave.getInstance().getBoolean("EEA_USER") && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                // User is from EEA region and has not set ads consent yet
                ConsentHelper.requestConsent(this, currentActivity);
            } else {
                loadNativeAd();
            }
        }
    }

    public Bundle getAdRequestExtras() {
        // Extras that request non-personalized ads
        Bundle bundle = new Bundle();
        // The "npa" extra set to "1" is the AdMob network extra for non-personalized ads, attached
        // only when SHOW_NON_PERSONALIZE_ADS is set.
        bundle.putString("npa", "1");
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // billingHelper is null only if initViews stopped before creating it. In that case the
        // result returns here without reaching super.
        if (billingHelper == null) return;
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the current ad's resources before the activity is torn down.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All layout, ad and billing setup happens in initViews.
        initViews();
    }

}
