// Stand-in for Google Mobile Ads (not served): ad events. a: loaded, b: opened, c: closed, d: left the app.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
