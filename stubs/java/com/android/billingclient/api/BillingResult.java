// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not available here. Only the members
// the app calls. There is no store behind it: a connection always succeeds and the query for purchases always answers
// an empty list, so nothing is ever paid through it.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
