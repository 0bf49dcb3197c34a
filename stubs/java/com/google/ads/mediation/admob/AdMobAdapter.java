// Stand-in for Google Mobile Ads' AdMob adapter (not served): only names the network of extras.
package com.google.ads.mediation.admob;

/**
 * Empty class, unlike the real adapter.
 */
public class AdMobAdapter {
}
