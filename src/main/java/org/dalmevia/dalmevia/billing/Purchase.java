/*
 * Holds the signed purchase JSON exactly as received, its signature, and the product id, which is
 * read from the JSON once at construction.
 */
package org.dalmevia.dalmevia.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as reported by the store (JSON plus its signature). */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Throws JSONException when the text is not a JSON object or has no "productId", so a
        // Purchase never exists without an id.
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
