/*
 * Lists the images saved in the app's external-storage folder in a grid, newest first, and opens a
 * share screen for the tapped image. When allowed, it also shows a banner and an interstitial ad.
 * onCreate builds the folder path, clears the hidden crop subfolder and then calls loadFiles.
 * loadFiles fills the parallel filePaths and fileNames arrays, which both the adapter and the
 * click listener index by grid position. Ads go through showAdsIfAllowed, which reads FastSave
 * flags and either asks for consent or loads both ad kinds.
 */
package org.dalmevia.dalmevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.adapter.MyCreationAdapter;
import org.dalmevia.dalmevia.util.ConsentHelper;

public class MyCreationActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate before any ad or adapter code runs, since both pass it on as their
     * activity.
     */
    public Activity activity;
    private GridView gridView;
    private GridView gridViewFavorites;
    private MyCreationAdapter imageAdapter ;
    /**
     * Null when external storage isn't mounted, in which case loadFiles finds no files and shows
     * the empty view.
     */
    private File saveDirectory;
    /**
     * Parallel arrays filled by loadFiles in sorted file order, so index i in either array refers
     * to the same file and to grid position i. Both stay null when the folder can't be listed.
     */
    private String[] filePaths;
    private String[] fileNames;
    private File[] files;

    InterstitialAd interstitialAd;
    AdRequest adRequest;
    LinearLayout adsContainer;
    File cropFolder;

    private LinearLayout emptyLayout;
    AdView bannerAdView;

    /**
     * Deletes a directory tree depth-first: each subdirectory is emptied by the recursive call
     * before its own delete, because a non-empty directory can't be removed. Anything that isn't a
     * directory, including a path that doesn't exist, is left untouched.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File file = new File(fileOrDirectory, children[i]);

                if (file.isDirectory()) {
                    deleteRecursive(file);
                }

                file.delete();
            }

            // Runs after the loop, so the directory is already empty by the time it is deleted.
            fileOrDirectory.delete();
        }
    }


    public void loadFiles() {
        filePaths = null;
        fileNames = null;
        // listFiles returns null for a missing or unreadable folder; the arrays then stay null and
        // the empty view is shown.
        files = saveDirectory == null ? null : saveDirectory.listFiles();
        if (files != null) {
            // Newest files first
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Sorts descending by modification time: a file at 2000 ms compared with one
                    // at 1000 ms gives -1, so it sorts first. Equal times give 0 and keep their
                    // relative order.
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    }
                    return ((File) o1).lastModified() < ((File) o2).lastModified() ? 1 : 0;
                }
            });
            filePaths = new String[files.length];
            fileNames = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filePaths[i] = files[i].getAbsolutePath();
                fileNames[i] = files[i].getName();
            }
        }
        // An empty or missing folder shows the placeholder but still attaches an adapter, with
        // null arrays in the missing case.
        if (files == null || files.length == 0) {
            showEmptyView();
        }
        // A new adapter is built on every call, so the grid always reflects the current listing.
        imageAdapter = new MyCreationAdapter(activity, filePaths, fileNames);
        gridView.setAdapter(imageAdapter);

    }

    public void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }



    private boolean isNetworkAvailable() {
        try {
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo returns null; the resulting exception
            // is caught, so the method returns false instead.
            return networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    private void showAdsIfAllowed() {
        // Don't show ads if user has removed them
        if (FastSave.getInstance().getBoolean("REMOVE_ADS"))
            return;

        // Consent is requested instead of loading ads only for an EEA user whose consent isn't yet
        // recorded. Everyone else gets the banner and the interstitial right away.
        if (isNetworkAvailable()) {
            // First we need to check whether the user is from EU region if not then show ads
            if(FastSave.getInstance().getBoolean("EEA_USER") && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                // User is from EEA region and has not set ads consent yet
                ConsentHelper.requestConsent(this,activity);
            } else {
                loadBannerAd();
                showInterstitialAd(this);
            }
        }
    }

    public Bundle getAdRequestExtras() {
        // Extras that request non-personalized ads
        Bundle bundle = new Bundle();
        // The "npa" extra set to "1" is the AdMob network extra for non-personalized ads. It is
        // attached only when SHOW_NON_PERSONALIZE_ADS is set.
        bundle.putString("npa", "1");
        return bundle;
    }

    /**
     * A non-cancelable loading dialog covers the screen until the interstitial loads, fails or
     * closes. Each of those callbacks cancels it, so the user isn't left blocked. Errors while
     * building the dialog are only printed, so the ad request still goes out.
     */
    public void showInterstitialAd(Context context) {
        // show loading dialog
        final Dialog dialog = new Dialog(context);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.fb_int);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        // Request non-personalized ads if the user chose them
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"))
            builder.addNetworkExtrasBundle(AdMobAdapter.class, getAdRequestExtras());
        adRequest = builder.build();

        // A new interstitial is built on every call, and the field keeps only the latest one.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppHelper.nativeAdUnitId);
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                dialog.cancel();
                interstitialAd.show();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                try {
                    // A failed load only closes the dialog; no retry is made.
                    dialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                try {
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

        });
    }




    /**
     * Adds at most one banner: if linearAds already has a child, nothing is added or reloaded, so
     * repeated calls don't stack banners.
     */
    void loadBannerAd() {
        boolean isNonPersonalizeADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        AdRequest.Builder builder;

        adsContainer = (LinearLayout) findViewById(R.id.linearAds);

        if (isNetworkAvailable()) {
            if (adsContainer.getChildCount() <= 0) {

                bannerAdView = new AdView(this);
                bannerAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdView.setAdUnitId(AppHelper.rewardedAdUnitId);

                builder = new AdRequest.Builder();

                // Request non-personalized ads if the user chose them
                if(isNonPersonalizeADS)
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, getAdRequestExtras());

                // Build the ad request
                AdRequest adRequest = builder.build();

                adsContainer.addView(bannerAdView);


                // start loading the ad
                bannerAdView.loadAd(adRequest);


            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_folder);
        activity = this;

        // The try keeps any exception from ad setup from aborting the rest of onCreate.
        if (isNetworkAvailable()) {
            try {
                showAdsIfAllowed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ((ImageView)findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Looked up before loadFiles, which calls showEmptyView on this layout.
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nofav);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String absoluteImagePath = String.valueOf(Environment.getExternalStorageDirectory());
            String albumName = getResources().getString(R.string.app_name);
            // The folder is "<external storage>/<app name>", the same parent as the crop folder
            // cleared below.
            saveDirectory = new File(absoluteImagePath + "/" + albumName);
            saveDirectory.mkdirs();
        } else {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        gridView = (GridView) findViewById(R.id.gridviewimage);


        // Clears the hidden ".Crop Folder" inside the save folder before listing, so it never
        // shows up as a grid item.
        deleteRecursive(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Crop Folder"));
        loadFiles();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long keyCode) {
                Intent intent = new Intent(getApplicationContext(),
                        ImgShareActivity.class);
                // position indexes filePaths, which matches the adapter order because both come
                // from the same loadFiles call.
                intent.putExtra("path", filePaths[position]);
                startActivity(intent);

            }
        });
    }
}
