/*
 * Immutable pair of a response code and a message. Only code 0 counts as success, so the store's
 * error codes and BillingHelper's negative codes are all failures.
 */
package org.dalmevia.dalmevia.billing;

/** Result of a billing operation: response 0 means success. */
public class BillingResult {
    private final int mResponse;
    private final String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
