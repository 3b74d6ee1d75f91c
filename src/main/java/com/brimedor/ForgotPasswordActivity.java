/*
 * Password-reset screen. A tap on submit checks that the email is filled in and well formed,
 * checks connectivity, then posts a forgotPassword action to the API as form fields. The server's
 * "msg" is shown as a toast, and a "true" status closes the screen. A spinner covers the request
 * and is dismissed on both the success and the error path.
 */
package com.brimedor;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.utils.ApiConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The screen registers only the submit button, so any other view id is ignored.
        if (v.getId() != R.id.btn_submit) {
            return;
        }
        String email = ((EditText) findViewById(R.id.edt_email)).getText().toString().trim();
        TextInputLayout inputEmail = (TextInputLayout) findViewById(R.id.text_input_email);
        // An empty field and a malformed address get different error strings. Only a valid address
        // clears the error and disables it.
        if (email.isEmpty()) {
            inputEmail.setErrorEnabled(true);
            inputEmail.setError(getResources().getString(R.string.email_error));
        } else if (!ApiConstant.isEmailValid(email)) {
            inputEmail.setErrorEnabled(true);
            inputEmail.setError(getResources().getString(R.string.email_vslid_error));
        } else {
            inputEmail.setError(null);
            inputEmail.setErrorEnabled(false);
            // When offline, isOnline(true) shows a toast and no request is sent.
            if (isOnline(true)) {
                sendRequest(email);
            }
        }
    }

    private void sendRequest(final String email) {
        showProgressDialog();
        // Volley sends the map from getParams as a form-encoded POST body.
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res", "" + response);
                        // Dismissed before parsing so the spinner closes even when the body is not
                        // valid JSON.
                        dismissProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The message toast shows whatever the status. A missing "msg" or
                            // "status" key throws into the catch, so the screen stays open.
                            Toast.makeText(ForgotPasswordActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            // equalsIgnoreCase makes "True" or "TRUE" also close the screen. Any
                            // other value keeps the user on the form.
                            if (obj.getString("status").equalsIgnoreCase("true")) {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fail", "" + error);
                // On a network or timeout error only the spinner closes, and the user sees no
                // message.
                dismissProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ActionToCall", "forgotPassword");
                params.put("email", email);
                return params;
            }
        };
        request.setRetryPolicy(ApiConstant.RETRY_POLICY);
        // The tag groups this request in the shared queue under its own name.
        BrimeDor.getInstance().addToRequestQueue(request, "req_forgotPassword");
    }
}
