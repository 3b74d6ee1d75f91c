/*
 * Runs a payment in the PayU custom browser using values passed in by the launching screen.
 * onCreate copies the intent extras into fields, assembles the form body postData from them and
 * the caller's hash, then calls payUMoney, which configures and starts the browser. The browser
 * later calls setCBProperties, where its WebView posts postData to the payment URL. It then calls
 * the success or failure callback, which hands the merchant transaction id back through setResult
 * and closes the screen. The fields must be filled before payUMoney runs; getPostString instead
 * builds a body whose hash is computed here from the salt.
 */
package com.brimedor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.magicretry.MagicRetryFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PaymentIntegrationActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate; a missing extra stays null and appears as the text
     * null in postData.
     */
    String userid,txnid, key,saltKey ,
            name, email, phone, amount, productinfo;

    Toolbar toolbar;
    private static final String TAG = "PaymentActivity";

    /**
     * Static and always empty here; udf1 to udf5 only fill their slots in the hash string built by
     * getPostString.
     */
    private static String udf1 = "", udf2 = "";
    private static String udf3 = "", udf4 = "", udf5 = "";
    private static String offer_key = " ";
    private static String cardBin = " ";
    private static String user_credentials;
    /**
     * Static, so each onCreate overwrites the success and failure URLs for every instance.
     */
    private static String s_Url;
    private static String f_Url;

    /**
     * Payment endpoint that setCBProperties posts to and that keys the magic-retry map.
     */
    private String url = "https://secure.payu.in/_payment";
    private String postData;
    private boolean viewPortWide = false;
    private ProgressBar spinner;
    String hash;
    String type;
    double TOTAL_PAY_AMOUNT = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment__itegration);

        spinner = (ProgressBar) findViewById(R.id.progressBar);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getIntent() != null) {

            userid = getIntent().getStringExtra("id");
            txnid = getIntent().getStringExtra("txnid");
            key = getIntent().getStringExtra("key");
            saltKey = getIntent().getStringExtra("saltKey");
            name = getIntent().getStringExtra("name");
            email = getIntent().getStringExtra("email");
            phone = getIntent().getStringExtra("phone");
            amount = getIntent().getStringExtra("amount");
            productinfo = getIntent().getStringExtra("productinfo");
            type = getIntent().getStringExtra("type");
            s_Url = getIntent().getStringExtra("surl");
            f_Url = getIntent().getStringExtra("furl");
            TOTAL_PAY_AMOUNT = getIntent().getDoubleExtra("TOTAL_PAY_AMOUNT", 0);
            user_credentials="default";

            // The hash arrives ready-made from the caller; postData uses it as is, unlike
            // getPostString, which computes its own.
            hash = getIntent().getStringExtra("hash");
        }

        // Form body posted by setCBProperties and kept for magic retry; values are joined exactly
        // as received from the extras above.
        postData = "&txnid=" + txnid + "&device_type=1&ismobileview=1&productinfo=" + productinfo + "&user_credentials=" + user_credentials + "&key=" + key
                + "&instrument_type=Put here Device info &surl=" + s_Url + "&furl=" + f_Url
                + "&instrument_id=" + "7dd17561243c202" + "&firstname=" + name + "&email=" + email + "&phone=" + phone + "&amount=" + amount + "&hash=" + hash;


        payUMoney();

    }

    /**
     * Builds a body of key through furl, then hash and service_provider=payu_paisa, computing the
     * hash itself as SHA-512 over 17 pipe-separated fields: key, txnid, amount, productinfo,
     * firstname, email, udf1 to udf5, five empty slots, then the salt. With every udf empty, ten
     * empty fields sit between email and the salt, giving eleven pipes in a row.
     */
    private String getPostString() {
        StringBuilder builder = new StringBuilder();

        builder.append("key=").append(key).append("&");
        builder.append("txnid=").append(txnid).append("&");
        builder.append("amount=").append(amount).append("&");
        builder.append("productinfo=").append(productinfo).append("&");
        builder.append("firstname=").append(name).append("&");
        builder.append("email=").append(email).append("&");
        builder.append("phone=").append(phone).append("&");
        builder.append("surl=").append(s_Url).append("&");
        builder.append("furl=").append(f_Url).append("&");
        StringBuilder hash_data = new StringBuilder();
        try {
            MessageDigest mdSha512 = MessageDigest.getInstance("SHA-512");
            hash_data.append(key).append("|").append(txnid).append("|").append(amount)
                    .append("|").append(productinfo).append("|").append(name).append("|")
                    .append(email).append("|").append(udf1).append("|").append(udf2).append("|")
                    .append(udf3).append("|").append(udf4).append("|").append(udf5).append("|")
                    .append("").append("|").append("").append("|")
                    .append("").append("|").append("").append("|").append("").append("|")
                    .append(saltKey);
            String data = hash_data.toString();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] mdbytes = mdSha512.digest(data.getBytes());
            String hash = bytesToHexString(mdbytes);
            builder.append("hash=").append(hash).append("&");
            Log.i(TAG, "SHA result is " + hash);

        } catch (NoSuchAlgorithmException e) {
            // If SHA-512 is unavailable, no hash field is added and the body goes straight on to
            // service_provider.
            e.printStackTrace();
        }

        // Last field, so it gets no trailing &.
        builder.append("service_provider=").append("payu_paisa");

        return builder.toString();
    }

    /**
     * Function use to convert bytes to hex
     *
     * @param b : byte [] to be converts to hex string
     * @return String Hex value
     */
    private static String bytesToHexString(byte[] b) {
        StringBuffer hs = new StringBuffer();
        String stmp;

        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF turns negative bytes into 0 to 255: byte -1 becomes 255, "ff";
            // byte 10 gives "a", padded to "0a" below, so each byte yields two digits and a
            // 64-byte SHA-512 digest yields 128 characters.
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1)
                hs.append('0');

            hs.append(stmp);
        }
        return hs.toString();
    }



    private void payUMoney() {

        // Callback the browser drives through the payment; its handlers read key, url and
        // postData, so they rely on onCreate having set them.
        PayUCustomBrowserCallback customBrowserCallback = new PayUCustomBrowserCallback() {
            @Override
            public void initializeMagicRetry(Bank bank, WebView webView, MagicRetryFragment magicRetryFragment) {
                // Gives the bank a client built on the supplied retry fragment and a map from the
                // payment URL to postData.
                webView.setWebViewClient(new PayUWebViewClient(bank, magicRetryFragment, ""));
                final Map<String, String> postParam = new HashMap<>();
                postParam.put(url, postData);
                bank.setMagicRetry(postParam);
            }


            public void onCBErrorReceived(int code, String s2) {

            }


            // Closing without setResult leaves the caller with RESULT_CANCELED and no data;
            // onBackApprove below ends the same way.
            public void onPaymentTerminate() {
                finish();
            }

            // Reports RESULT_OK with the merchant transaction id under the cb_payu_response key
            // and an empty cb_result; paymentId is not passed on.
            public void onPaymentSuccess(String merchantTxnId, String paymentId) {

                Log.e("respo ", merchantTxnId);
                Intent returnIntent = new Intent();

                returnIntent.putExtra(getString(R.string.cb_result), "");
                returnIntent.putExtra(getString(R.string.cb_payu_response), merchantTxnId);

                setResult(RESULT_OK, returnIntent);

                finish();
            }

            // Same extras as on success but with RESULT_CANCELED, so the caller tells the outcome
            // apart by result code alone.
            public void onPaymentFailure(String merchantTxnId, String s1) {
                Intent returnIntent = new Intent();

                returnIntent.putExtra(getString(R.string.cb_result), "");
                returnIntent.putExtra(getString(R.string.cb_payu_response), merchantTxnId);

                setResult(RESULT_CANCELED, returnIntent);

                finish();
            }

            @Override
            public void setCBProperties(WebView webview, Bank bank) {
                webview.setWebChromeClient(new PayUWebChromeClient(bank));
                webview.setWebViewClient(new PayUWebViewClient(bank, key));
                // Sends postData as a POST to the payment URL in the browser's WebView; this is
                // where the payment page loads.
                webview.postUrl(url, postData.getBytes());
            }

            public void onBackApprove() {
                finish();
            }

            public void onBackDismiss() {
                super.onBackDismiss();
            }

            public void onBackButton(AlertDialog.Builder builder) {
                super.onBackButton(builder);
            }
        };

        // Both key and txnid come from the intent, so a missing extra passes null into the config.
        CustomBrowserConfig customBrowserConfig = new CustomBrowserConfig(key, txnid);

        customBrowserConfig.setViewPortWideEnable(viewPortWide);

        customBrowserConfig.setAutoApprove(false);
        customBrowserConfig.setAutoSelectOTP(false);
        customBrowserConfig.setDisableBackButtonDialog(false);
        customBrowserConfig.setStoreOneClickHash(1);
        customBrowserConfig.setMerchantSMSPermission(false);
        customBrowserConfig.setmagicRetry(true);

        CustomBrowser customBrowser = new CustomBrowser();
        // Starts the browser with this activity as host; the result arrives later through the
        // callback above.
        customBrowser.addCustomBrowser(this, customBrowserConfig, customBrowserCallback);

    }

}
