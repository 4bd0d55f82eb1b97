// Stand-in for the store's in-app billing service (not reachable here): every purchase answers
// unpaid (user cancelled). Only a test's own call to answerForTest can make it answer otherwise.
package com.belvatix.iaputils;

import android.app.Activity;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    private static int answer = BILLING_RESPONSE_RESULT_USER_CANCELED;

    /** For tests only: the response that the next purchases get. */
    public static void answerForTest(int response) {
        answer = response;
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(answer, answer == BILLING_RESPONSE_RESULT_OK
                ? "Purchase successful." : "User canceled."), sku);
    }
}
