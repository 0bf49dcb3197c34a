// Stand-in for the ads consent library (not served): a(status) on an answer, a(error) on a failure.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void a(ConsentStatus consentStatus);

    void a(String errorDescription);
}
