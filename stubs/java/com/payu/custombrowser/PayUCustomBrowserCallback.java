// Stand-in for PayU CustomBrowser's com.payu.custombrowser.PayUCustomBrowserCallback: the merchant
// overrides the outcomes it needs; every method does nothing by default.
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.payu.magicretry.MagicRetryFragment;

public class PayUCustomBrowserCallback {
    public void initializeMagicRetry(Bank bank, WebView webView, MagicRetryFragment magicRetryFragment) {
    }

    public void setCBProperties(WebView webView, Bank bank) {
    }

    public void onCBErrorReceived(int code, String errormsg) {
    }

    public void onPaymentTerminate() {
    }

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onBackApprove() {
    }

    public void onBackDismiss() {
    }

    public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
    }
}
