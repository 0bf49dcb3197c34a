// Stand-in for Google Mobile Ads (not served): the stand-in's native ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    // whether the ad has video content
    public boolean l() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void d() {
        }
    }
}
