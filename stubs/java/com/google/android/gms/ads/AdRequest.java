// Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): an ad request.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class AdRequest {
    final Bundle networkExtras = new Bundle();

    // The stand-in's ads load when a network is connected.
    static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            request.networkExtras.putBundle(adapter.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
