// Stand-in for PayU's com.payu.custombrowser.CustomBrowser (the payment web page). Billing stand-in:
// no payment is ever made; on the main looper it answers through `answer`, whose default reports a
// failed payment: onPaymentFailure(json, json) with the PayU response
// {"status":"failure","unmappedstatus":"failed","id":"0","key":<merchant key>,"txnid":<txn id>,"error_Message":...}.
// Only code inside a test may replace `answer` (e.g. to call onPaymentSuccess).
package com.payu.custombrowser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.custombrowser.bean.CustomBrowserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBrowser {

    public interface Answer {
        void answer(Activity activity, CustomBrowserConfig config, PayUCustomBrowserCallback callback);
    }

    public static final Answer UNPAID = new Answer() {
        @Override
        public void answer(Activity activity, CustomBrowserConfig config, PayUCustomBrowserCallback callback) {
            try {
                String response = new JSONObject().put("status", "failure").put("unmappedstatus", "failed").put("id", "0")
                        .put("key", config.getMerchantKey()).put("txnid", config.getTransactionID())
                        .put("error_Message", "Payment not completed").toString();
                callback.onPaymentFailure(response, response);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    public static Answer answer = UNPAID;

    public void addCustomBrowser(final Activity activity, final CustomBrowserConfig config, final PayUCustomBrowserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.answer(activity, config, callback);
            }
        });
    }
}
