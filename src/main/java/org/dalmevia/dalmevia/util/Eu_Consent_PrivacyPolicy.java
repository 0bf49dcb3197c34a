/*
 * Screen that loads AppHelper.privacyPolicyUrl into a WebView and closes through its back button,
 * as the system back key would.
 */
package org.dalmevia.dalmevia.util;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;

// Shows the privacy policy
public class Eu_Consent_PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = (WebView) findViewById(R.id.privacy_webview);
        // With a WebViewClient set, links followed on the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppHelper.privacyPolicyUrl);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
