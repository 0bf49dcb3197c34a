// Stand-in for Google Mobile Ads (not served): a plain native ad with a headline; its other
// parts are empty (null) and it has no video.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable a();
    }

    // headline
    public String a() {
        return headline;
    }

    // body
    public String c() {
        return null;
    }

    // icon
    public Image d() {
        return null;
    }

    // call to action
    public String e() {
        return null;
    }

    // advertiser
    public String f() {
        return null;
    }

    // star rating
    public Double g() {
        return null;
    }

    // store
    public String h() {
        return null;
    }

    // price
    public String i() {
        return null;
    }

    public VideoController j() {
        return new VideoController();
    }

    // destroy
    public void p() {
    }
}
