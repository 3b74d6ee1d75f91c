// Stand-in for PayU CustomBrowser's com.payu.custombrowser.bean.CustomBrowserConfig. Only the
// merchant key and transaction id matter to the stand-in browser; the other settings are accepted.
package com.payu.custombrowser.bean;

public class CustomBrowserConfig {
    private final String merchantKey;
    private final String transactionID;

    public CustomBrowserConfig(String merchantKey, String transactionID) {
        this.merchantKey = merchantKey;
        this.transactionID = transactionID;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setViewPortWideEnable(boolean viewPortWideEnable) {
    }

    public void setAutoApprove(boolean autoApprove) {
    }

    public void setAutoSelectOTP(boolean autoSelectOTP) {
    }

    public void setDisableBackButtonDialog(boolean disableBackButtonDialog) {
    }

    public void setStoreOneClickHash(int storeOneClickHash) {
    }

    public void setMerchantSMSPermission(boolean merchantSMSPermission) {
    }

    public void setmagicRetry(boolean magicRetry) {
    }
}
