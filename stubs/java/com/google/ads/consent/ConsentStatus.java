// Stand-in for the ads consent library (not served): the user's choice of ads.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
