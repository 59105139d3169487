// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing library that can't be had
// and whose pay service can't be reached from this machine: every payment answers unpaid (status
// 6001, as when the payer leaves the cashier without paying), so no order is ever paid through it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call (it is made off the main thread) and answers unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Both arguments go unused and no cashier opens, unlike the Alipay SDK's payV2.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成，订单未支付");
        return result;
    }
}
