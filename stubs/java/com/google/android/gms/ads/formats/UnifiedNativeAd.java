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
        public abstract Drawable getDrawable();
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    /**
     * Does nothing here; the real destroy frees the ad's resources.
     */
    public void destroy() {
    }
}
