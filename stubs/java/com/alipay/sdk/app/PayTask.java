// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which is not available here. Only the member the app
// calls. It opens no cashier and takes no money: every order string is answered "6001" (cancelled by the user), so
// nothing is ever paid through it. The app does not trust this answer anyway; it asks its pay server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers as the SDK does when the user leaves the cashier without paying. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "stand-in: no payment made");
        return result;
    }
}
