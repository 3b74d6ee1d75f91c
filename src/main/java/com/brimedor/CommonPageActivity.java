/*
 * Shows a content page fetched from the server. On creation it sets up the toolbar with an up
 * arrow and the title held in ApiConstant.TITLE. Then, if isOnline(true) passes, it posts a
 * getpageinfo request for the page id passed in the launching intent. The response's info.content
 * HTML is rendered in the WebView, a false status shows the server's msg as a toast, and the up
 * arrow finishes the activity.
 */
package com.brimedor;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.utils.ApiConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_page);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView)findViewById(R.id.text_title)).setText(ApiConstant.TITLE+"");
        // When isOnline(true) returns false no request is sent, so nothing is loaded into the
        // WebView.
        if(isOnline(true))
            getDataRequest();
    }

    private void getDataRequest() {
        // The dialog is shown before the request is queued, and both listeners below dismiss it,
        // so it closes on success, on a server-reported failure and on a network error.
        showProgressDialog();
        try{
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res",""+response);
                            // Dismissed before parsing, so a malformed body that throws below
                            // still closes the dialog.
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // Status is read as a string and compared ignoring case, so a JSON
                                // true (which getString turns into "true") and the text "TRUE"
                                // both pass. A missing key throws into the catch, which only
                                // prints the trace.
                                if(jsonObject.getString("status").equalsIgnoreCase("true")){
                                    JSONObject infoObject=jsonObject.getJSONObject("info");
                                    String data=infoObject.getString("content");
                                    final WebView webView = (WebView) findViewById(R.id.tv_common_text);
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    // The content string is rendered as an HTML page in the
                                    // WebView, and any scripts inside it can run because
                                    // JavaScript was just enabled.
                                    webView.loadData(data, "text/html", "UTF-8");
                                }else{
                                    jsonObject=new JSONObject(response);
                                    Toast.makeText(CommonPageActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("fail",""+error);
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params=new HashMap<>();
                    params.put("ActionToCall","getpageinfo");
                    // The launching intent must carry extras; the +"" means a missing pageId key
                    // is sent as the text "null".
                    params.put("page",getIntent().getExtras().getString("pageId")+"");
                    params.put("location","");
                    Log.e("sfsdfsd",""+params);
                    return params;
                }

            };
            // Each attempt gets a 30 s timeout, and retry rethrows every error, so Volley makes no
            // further attempt and the first timeout or failure goes straight to onErrorResponse.
            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 30000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_getpageinfo");

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow finishes this activity, returning to the screen that started
            // it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
