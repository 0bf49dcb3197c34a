// Stand-in for Google Mobile Ads (not served): an interstitial that loads when a network is
// connected (listener told on the main looper) and fails with error 2 (network) when none is.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdRequest.isConnected(context)) {
                    loaded = true;
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(2);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    // shows the loaded ad once: opened, then closed
    public void show() {
        if (loaded) {
            loaded = false;
            // Both callbacks fire at once, with nothing on screen, unlike the real ad, which
            // closes when the user dismisses it.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
