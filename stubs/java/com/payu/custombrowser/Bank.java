// Stand-in for PayU CustomBrowser's com.payu.custombrowser.Bank (no payment page here).
package com.payu.custombrowser;

import java.util.Map;

public class Bank {
    public void setMagicRetry(Map<String, String> urlToPostData) {
    }
}
