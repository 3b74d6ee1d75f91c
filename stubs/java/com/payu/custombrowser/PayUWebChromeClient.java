// Stand-in for PayU CustomBrowser's com.payu.custombrowser.PayUWebChromeClient.
package com.payu.custombrowser;

import android.webkit.WebChromeClient;

public class PayUWebChromeClient extends WebChromeClient {
    public PayUWebChromeClient(Bank bank) {
    }
}
