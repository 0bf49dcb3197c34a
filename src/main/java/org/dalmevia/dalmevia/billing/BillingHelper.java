/*
 * Runs one in-app purchase through the store's purchase activity using plain intents. startSetup
 * checks that such an activity exists. launchPurchaseFlow then records the request code and
 * listener and starts the activity. The host activity must pass its onActivityResult arguments to
 * handleActivityResult, which matches the code, clears the pending listener, and checks the store
 * response, the activity result and the RSA signature. It then reports a Purchase or a failure
 * code. Every failure goes through fail, which logs it and gives the listener a null Purchase.
 */
package org.dalmevia.dalmevia.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Minimal in-app billing helper talking to the store activity via intents. */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String STORE_PACKAGE = "com.android.vending";
    private static final String ITEM_TYPE_INAPP = "inapp";

    private static final String EXTRA_ITEM_ID = "ITEM_ID";
    private static final String EXTRA_ITEM_TYPE = "ITEM_TYPE";
    private static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    // Local helper error codes (IabHelper style)
    private static final int ERROR_NOT_SET_UP = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_VERIFICATION_FAILED = -1003;
    private static final int ERROR_USER_CANCELLED = -1005;
    private static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    private final Context mContext;
    private final String mBase64PublicKey;
    /**
     * Stays false until startSetup finds the store activity. Purchases are refused before that.
     */
    private boolean mSetupDone;
    /**
     * Set by launchPurchaseFlow. Only results that carry this code are handled.
     */
    private int mRequestCode = -1;
    /**
     * Non-null only while a purchase waits for its result, so it doubles as the "pending" flag.
     */
    private OnPurchaseFinishedListener mPurchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Uses the application context when there is one, so the helper does not hold on to the
        // activity it was built with.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mBase64PublicKey = base64PublicKey;
    }

    private static Intent purchaseIntent() {
        return new Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE);
    }

    public void startSetup(OnSetupFinishedListener listener) {
        // Setup succeeds only when the store package has an activity for the purchase action. The
        // check is synchronous, so the listener is called before this method returns.
        mSetupDone = !mContext.getPackageManager().queryIntentActivities(purchaseIntent(), 0).isEmpty();
        BillingResult result = mSetupDone
                ? new BillingResult(RESULT_OK, "Setup successful.")
                : new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        if (!mSetupDone) Log.e(TAG, result.toString());
        if (listener != null) listener.onSetupFinished(result);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        // Without setup, the listener gets ERROR_NOT_SET_UP and a null Purchase, and no activity
        // is started.
        if (!mSetupDone) {
            fail(listener, ERROR_NOT_SET_UP, "Billing helper is not set up.");
            return;
        }
        Intent intent = purchaseIntent()
                .putExtra(EXTRA_ITEM_ID, sku)
                .putExtra(EXTRA_ITEM_TYPE, ITEM_TYPE_INAPP)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        // Only one purchase is tracked. A second launch before the first result replaces both the
        // request code and the listener.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results that belong to something else, so the caller can handle them
        // itself. Every other path returns true.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before reporting, so a repeated result with the same code is ignored and the
        // listener hears only once.
        mPurchaseListener = null;

        if (data == null) {
            fail(listener, ERROR_BAD_RESPONSE, "Null data in purchase result.");
            return true;
        }
        // A missing response code counts as success, which leaves the decision to the activity
        // result code checked below.
        int response = data.getIntExtra(RESPONSE_CODE, RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_SIGNATURE);

        // Checks run in this order: store error, activity result, presence of data, signature,
        // then JSON parsing. For example, a response of 0 with RESULT_CANCELED gives
        // ERROR_USER_CANCELLED (-1005).
        if (response != RESULT_OK) {
            // store-reported error, e.g. 1 user cancelled, 7 item already owned
            fail(listener, response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            fail(listener, ERROR_USER_CANCELLED, "User cancelled.");
        } else if (resultCode != Activity.RESULT_OK) {
            fail(listener, ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (purchaseData == null || signature == null) {
            fail(listener, ERROR_UNKNOWN_PURCHASE_RESPONSE, "Missing purchase data or signature.");
        } else if (!verifyPurchase(purchaseData, signature)) {
            fail(listener, ERROR_VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            try {
                Purchase purchase = new Purchase(purchaseData, signature);
                listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.", e);
                // Verified data that is not a JSON object, or has no productId, still fails,
                // reported as ERROR_BAD_RESPONSE.
                fail(listener, ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        return true;
    }

    private static void fail(OnPurchaseFinishedListener listener, int response, String message) {
        // The helper's own codes are negative, so the logged number tells them apart from codes
        // the store reports.
        Log.e(TAG, "Purchase failed: " + message + " (response: " + response + ")");
        if (listener != null) listener.onPurchaseFinished(new BillingResult(response, message), null);
    }

    // Any decoding or verification problem means "not verified".
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The signature is checked against the UTF-8 bytes of the purchase JSON exactly as
            // received. Any change to the string before this point would make verification fail.
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(generatePublicKey(mBase64PublicKey));
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private static PublicKey generatePublicKey(String encodedKey) throws BillingException {
        if (TextUtils.isEmpty(encodedKey)) throw new BillingException("Missing public key.");
        try {
            byte[] decoded = Base64.decode(encodedKey, Base64.DEFAULT);
            // The key is expected as Base64 text of an X.509-encoded RSA public key.
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decoded));
        } catch (Exception e) {
            // Any decoding or key-format error is rethrown as BillingException, which
            // verifyPurchase turns into false.
            throw new BillingException("Invalid public key: " + e.getMessage());
        }
    }
}
