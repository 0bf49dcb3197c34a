/*
 * Android screen that shows a photo whose path comes from the launching intent and offers a
 * horizontal list of style effects read from a bundled JSON asset. Tapping an effect stores that
 * effect's ids in fields and starts an AsyncTask that uploads the photo with those ids and
 * receives a rendered bitmap. The task then posts a message to a main-thread Handler, which either
 * shows the result with an intensity seek bar or shows an error dialog. Releasing the seek bar
 * redraws the rendered bitmap over the original at the chosen alpha. Saving draws the whole
 * container to a PNG in an app-named folder and opens the share screen, while banner and
 * interstitial ads load around these steps when stored flags allow.
 */
package org.dalmevia.dalmevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.adapter.ThemeGridAdapter;
import org.dalmevia.dalmevia.util.ConsentHelper;
import org.dalmevia.dalmevia.utility.EffectItem;
import org.dalmevia.dalmevia.utility.HorizontalListView;
import org.dalmevia.dalmevia.utility.MultipartUploader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtEditorActivity extends AppCompatActivity {
    /**
     * Reset to null at the start of every effect task and set to the upload result; notifyResult
     * tests it to choose the success or error message.
     */
    Bitmap serverResult;

    EffectItem currentEffect;
    Bitmap cachedBitmap;

    ImageView resultView;
    ImageView originalView;
    private static final String ASSET_BASE_URL = "file:///android_asset/";
    AdView bannerView;

    LinearLayout adContainer;
    AdRequest adRequest;
    DiscreteSeekBar intensitySeekBar;
    /**
     * Rendered bitmap that the seek bar blends. It is assigned only when the upload finishes
     * without an IOException, so after such a failure it still holds the previous effect's result.
     */
    Bitmap effectBitmap;
    /**
     * This field and the next three describe the tapped effect and are set by the list click
     * before the task starts; the task sends sharpenId and styleId, and the progress title uses
     * effectName.
     */
    String sharpenId;
    String defaultIntensity;
    String styleId;
    String effectName;
    TextView titleText;
    TextView sumText = null;
    RelativeLayout container;
    ImageView saveButton;
    ArrayList<EffectItem> effectItems;
    /**
     * Set by a list tap when AppHelper allows an interstitial, and consumed by the success branch
     * of the handler.
     */
    boolean showAdAfterEffect = false;
    Dialog progressDialog;
    /**
     * Static reference set in onCreate and passed to ConsentHelper as the activity that asks for
     * consent.
     */
    public static Activity currentActivity;
    Uri imageUri;
    String imagePath;
    InterstitialAd interstitialAd;
    ThemeGridAdapter gridAdapter;
    HorizontalListView effectList;
    Bitmap originalBitmap;
    String charset = "UTF-8";
    /**
     * Alpha used when blending, set to twice the seek bar progress; the starting value 200 matches
     * progress 100.
     */
    int intensity = 200;
    Bitmap scaledBitmap;

    /**
     * Returns a value in the closed range [start, end]; for 100 and 1000, nextInt(901) gives
     * 0..900, shifted to 100..1000. If end is less than start, the bound is zero or negative and
     * nextInt throws.
     */
    private int randomInRange(int start, int end) {
        Random r = new Random();
        return r.nextInt(end - start + 1) + start;
    }

    Dialog errorDialog;

    /**
     * Maps the EXIF orientation tag to a clockwise rotation of 90, 180 or 270 degrees; any other
     * tag value gives 0, and so does any exception thrown while reading the file.
     */
    public static int getExifRotation(String photoPath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            Log.d("exifOrientation", exifOrientation);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("orientation :", photoPath + "");
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Builds the save target inside a folder named after the app at the external storage root, and
     * returns null when that folder is absent and cannot be created. The name joins a random
     * number from 100 to 1000 with a day-month-year_hour-minute stamp, so within one minute only
     * the random part tells two names apart.
     */
    private File createOutputFile() {
        File outputDir;
        File outputFile;
        String rootSdDirectory = String.valueOf(Environment.getExternalStorageDirectory());
        String albumName = ArtEditorActivity.this.getResources().getString(R.string.app_name);
        outputDir = new File(rootSdDirectory+"/"+albumName);
        if ((!outputDir.exists() && !outputDir.mkdirs()) ) {
            return null;
        } else {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("ddMMyyyy_HHmm");
            String filename = "Cartoon_Effect-"+ randomInRange(100, 1000) +"_" + timeStampFormat.format(new Date()) + ".png";
            outputFile = new File(outputDir.getPath() + File.separator + filename);
            return outputFile;
        }
    }

    /**
     * Returns a new bitmap with bitmap1's size and config: bitmap1 is drawn first, then bitmap2 is
     * stretched without filtering to the same size and drawn on top. For example, a 512x384 effect
     * over a 1200x900 photo is scaled to 1200x900.
     */
    private Bitmap overlayBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap1.getWidth(),
                bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap1, matrix, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap2, bitmap1.getWidth(),
                bitmap1.getHeight(), false), 0, 0, null);
        return resultBitmap;
    }

    /**
     * Renders the view hierarchy into an ARGB_8888 bitmap of the view's current size. The view
     * must already be laid out, because a zero width or height makes createBitmap throw.
     */
    private Bitmap captureView(View view) {

        Bitmap b;
        try {
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.draw(c);
        } finally {
            view.destroyDrawingCache();
        }
        return b;
    }

    /**
     * Empties a directory depth first, because a directory can be deleted only once it is empty;
     * an argument that is not a directory is left untouched.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(fileOrDirectory, children[i]);
                if (child.isDirectory()) {
                    deleteRecursive(child);
                }
                child.delete();
            }

            fileOrDirectory.delete();
        }
    }

    /**
     * Any exception, including a null active network when the device is offline, is reported as no
     * connection.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ads are skipped when REMOVE_ADS is set or the device is offline. An EEA user without stored
     * consent is sent to the consent flow instead, and otherwise a banner and an interstitial are
     * both requested.
     */
    private void showAds() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (isNetworkAvailable()) {
                if (FastSave.getInstance().getBoolean("EEA_USER") && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                    ConsentHelper.requestConsent(ArtEditorActivity.this, ArtEditorActivity.currentActivity);
                } else {
                    loadBannerAd();
                    showInterstitialAd(ArtEditorActivity.this);
                }
            }
        }
    }

    /**
     * Rebuilds effectItems from the "list" array of the asset JSON; optString yields an empty
     * string for a missing key, so incomplete entries still become items. Both id and styleId
     * receive the entry's "id" value. On a JSONException, the entries parsed before it are kept.
     */
    private void loadEffects() {
        try {
            effectItems.clear();
            try {
                JSONObject jsonObj = new JSONObject(readEffectsJson());
                JSONArray effectsArray = jsonObj.optJSONArray("list");
                for (int index = 0; index < effectsArray.length(); index++) {
                    JSONObject item = effectsArray.optJSONObject(index);
                    currentEffect = new EffectItem();
                    String id = item.optString("id");
                    String styleId = item.optString("id");
                    String name = item.optString("name");
                    String defaultIntensity = item.optString("defaultIntensity");
                    String sharpenId = item.optString("sharpenId");
                    currentEffect.styleId = id;
                    currentEffect.id = styleId;
                    currentEffect.defaultIntensity = defaultIntensity;
                    currentEffect.name = name;
                    currentEffect.sharpenId = sharpenId;
                    effectItems.add(currentEffect);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is set only when at least one effect was parsed; otherwise the user sees
            // a toast. A failure other than JSONException goes to the outer catch and skips both.
            if (effectItems.size() != 0) {
                gridAdapter = new ThemeGridAdapter(this, R.layout.edit_grid_item, effectItems);
                effectList.setAdapter(gridAdapter);
            } else {
                showNoDataToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoDataToast() {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getApplicationContext(), "No data found", duration);
        toast.show();
    }

    /**
     * Copies the bitmap onto a transparent ARGB_8888 canvas through a paint with the given alpha.
     * For example, alpha 200 draws each pixel at about 200/255, or 78 percent, of its opacity, and
     * alpha 255 keeps it unchanged.
     */
    public Bitmap applyAlpha(Bitmap original, int alpha) {
        Bitmap transparent = Bitmap.createBitmap(original.getWidth(),
                original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparent);
        // Fills the new canvas with fully transparent pixels before the faded copy is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(original, 0, 0, paint);
        return transparent;
    }

    /**
     * The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads; it is attached
     * only when SHOW_NON_PERSONALIZE_ADS is stored.
     */
    public Bundle createAdExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread; what 0 means an effect arrived and what 1 means the
     * upload gave no bitmap.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    intensitySeekBar.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.VISIBLE);
                    // Clearing the drawable first makes the view drop its previous image before
                    // showing the new one. The raw effect is shown unblended, and blending happens
                    // only after the seek bar is released.
                    resultView.setImageDrawable(null);
                    resultView.setImageBitmap(effectBitmap);
                    intensitySeekBar.setProgress(100);
                    // Repeats the gating in showAds, but only for the interstitial.
                    if (showAdAfterEffect) {
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
                            if (isNetworkAvailable()) {
                                if (FastSave.getInstance().getBoolean("EEA_USER") && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                                    ConsentHelper.requestConsent(ArtEditorActivity.this, ArtEditorActivity.currentActivity);
                                } else {
                                    showInterstitialAd(ArtEditorActivity.this);
                                    // The flag is cleared only once an interstitial is requested,
                                    // so after the consent path it stays set and the next
                                    // successful effect tries again.
                                    showAdAfterEffect = false;
                                }
                            }
                        }
                    }

                    break;
                // Failure path: the progress dialog is replaced by a cancelable error dialog built
                // from the error_dialog layout.
                case 1:
                    progressDialog.dismiss();
                    try {
                        errorDialog = new Dialog(ArtEditorActivity.this);
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        errorDialog.setContentView(R.layout.error_dialog);
                        errorDialog.setCancelable(true);
                        errorDialog.setCanceledOnTouchOutside(true);
                        errorDialog.show();
                        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * A non-cancelable waiting dialog covers the screen while the interstitial loads. The listener
     * cancels it when the ad loads, fails or closes, so the user is never left behind it.
     */
    public void showInterstitialAd(Context context) {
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

        // The same personalization choice as the banner: with the stored flag, the request carries
        // the npa extras bundle.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, createAdExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();

        }
        // The ad is built on this activity rather than on the context argument, which is used only
        // for the waiting dialog.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppHelper.nativeAdUnitId);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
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
     * Adds a smart banner to the linearAds container only when the container has no children, so
     * repeated calls do not stack banners.
     */
    void loadBannerAd() {
        boolean nonPersonalized = FastSave.getInstance()
                .getBoolean("SHOW_NON_PERSONALIZE_ADS");
        adContainer = (LinearLayout) findViewById(R.id.linearAds);
        if (isNetworkAvailable()) {
            if (adContainer.getChildCount() <= 0) {
                bannerView = new AdView(this);
                bannerView.setAdSize(AdSize.SMART_BANNER);
                bannerView.setAdUnitId(AppHelper.rewardedAdUnitId);

                AdRequest adRequest;

                if (nonPersonalized) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, createAdExtras())
                            .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .build();
                }
                adContainer.addView(bannerView);
                bannerView.loadAd(adRequest);
            }
        }

    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, and doInBackground runs the upload
     * off it. onPostExecute then returns to the UI thread to post the outcome. The task reads the
     * selection fields that the list click set just before execute.
     */
    private class EffectTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return runEffect(strings);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String s) {
            notifyResult(s);
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new Dialog(ArtEditorActivity.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setContentView(R.layout.effect_progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                titleText = (TextView) progressDialog.findViewById(R.id.dd);
                sumText = (TextView) progressDialog.findViewById(R.id.sum);
                // For an effect named "Sketch", the title reads "Sketch effect is painting...".
                titleText.setText(effectName + " effect is painting...");
                progressDialog.show();
                progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uploads the picture with the chosen style and reads back the rendered bitmap
        protected String runEffect(String... strings) {
            // Sends sharpenId and styleId as form fields and the photo at imagePath as the
            // "filename" part; finish() returns the response as a bitmap. The returned string is
            // always empty, because the outcome travels through serverResult.
            try {
                serverResult = null;
                String requestURL = AppHelper.effectServerUrl;
                MultipartUploader multipart = new MultipartUploader(requestURL, charset);

                multipart.addFormField("sharpenId", sharpenId);
                multipart.addFormField("styleId", styleId);
                multipart.addFilePart("filename", new File(imagePath));
                serverResult = multipart.finish();
                effectBitmap = serverResult;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return "";
        }

        protected void updateProgress(Void... progress) {
        }

        /**
         * Posting to the handler rather than updating views here keeps the success and error UI in
         * one place; serverResult decides which message is sent.
         */
        protected void notifyResult(String s) {
            if (serverResult != null) {
                handler.sendMessage(handler.obtainMessage(0));
            } else {
                handler.sendMessage(handler.obtainMessage(1));
            }
        }
    }

    /**
     * Reads the whole art.json asset into one buffer sized by available() and decodes it as UTF-8;
     * it returns null on an IOException.
     */
    public String readEffectsJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("art.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * After the default back handling, deletes the ".Crop Folder" directory inside the app's
     * external folder together with everything in it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        File file = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/"+".Crop Folder");
        deleteRecursive(file);
    }

    /**
     * The seek bar stays hidden until an effect result arrives. The photo path comes from the
     * "image" extra and is decoded at full size for both display and later blending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        container = (RelativeLayout) findViewById(R.id.rl_container);
        originalView = (ImageView) findViewById(R.id.imgg);
        resultView = (ImageView) findViewById(R.id.img1);
        intensitySeekBar = (DiscreteSeekBar) findViewById(R.id.seek);
        intensitySeekBar.setVisibility(View.GONE);
        intensitySeekBar.setOnProgressChangeListener(new ArtEditorActivity.IntensityListener());
        imagePath = getIntent().getStringExtra("image");
        imageUri = Uri.parse(imagePath);
        currentActivity = this;
        try {
            // decodeFile returns null instead of throwing when the path cannot be decoded, so
            // originalBitmap can be null here.
            originalBitmap = BitmapFactory.decodeFile((new File(imagePath)).getAbsolutePath());
            originalView.setImageBitmap(originalBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isNetworkAvailable()) {
            try {
                showAds();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // effectItems must exist before loadEffects runs, because loadEffects starts by clearing
        // it.
        effectItems = new ArrayList<EffectItem>();
        effectList = (HorizontalListView) findViewById(R.id.listview);
        // Effects are listed only when online, even though the list is read from a local asset,
        // since every effect needs the upload.
        if(isNetworkAvailable()){
            loadEffects();
        } else {
            Toast.makeText(ArtEditorActivity.this, "no internet",Toast.LENGTH_SHORT).show();
        }
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveButton = (ImageView) findViewById(R.id.save_btn);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if (AppHelper.shouldShowInterstitial()) {
                    showAdAfterEffect = true;
                }

                try {
                    // Hides the seek bar so it cannot blend the previous effect while the new one
                    // is rendering.
                    intensitySeekBar.setVisibility(View.GONE);
                    styleId = effectItems.get(index).styleId;
                    sharpenId = effectItems.get(index).sharpenId;
                    defaultIntensity = effectItems.get(index).defaultIntensity;
                    effectName = effectItems.get(index).name;
                    new ArtEditorActivity.EffectTask().execute("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If createOutputFile returns null, opening the stream throws, the catch logs it,
                // fos stays null, and nothing further happens.
                File output = createOutputFile();
                Bitmap b = captureView(container);
                FileOutputStream fos = null;
                String path = null;
                try {
                    fos = new FileOutputStream(output);
                    // Quality 100 is ignored for lossless PNG; the capture contains everything
                    // drawn in the container, including the blended result.
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    path = output.getAbsolutePath().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The broadcast, the share screen and finish() run only when the stream was
                    // opened and closed without error. If compress throws after the stream opens,
                    // path stays null and the share screen receives a null path.
                    if (fos != null) {
                        try {
                            fos.close();
                            // Asks the media scanner to index the new PNG so gallery apps can see
                            // it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)));
                            Intent intent = new Intent(getApplicationContext(), ImgShareActivity.class);
                            intent.putExtra("path", path);
                            startActivity(intent);
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        });
    }
    /**
     * Tracks the seek bar: each move updates the alpha, but the costly blend runs only when the
     * finger lifts.
     */
    class IntensityListener implements DiscreteSeekBar.OnProgressChangeListener {

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
            // Progress 100 gives alpha 200, and progress 127 gives 254.
            intensity = i * 2;
        }

        // Blends the effect over the original picture with the chosen alpha
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            // Before the first successful effect there is nothing to blend. Afterwards the faded
            // effect is stretched to the original photo's size and drawn over it.
            if (effectBitmap != null) {
                Bitmap alphaEffect = applyAlpha(effectBitmap, intensity);
                Bitmap combinedEffect;
                combinedEffect = overlayBitmap(originalBitmap, alphaEffect);
                resultView.setImageBitmap(combinedEffect);
            }
        }
    }

}
