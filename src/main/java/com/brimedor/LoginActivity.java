/*
 * Signs a user in either with email and password or through Facebook or Google, then stores the
 * returned profile in AppPreferences and opens HomeActivity. Both paths need one of two role check
 * boxes, customer or event manager, to be ticked. onClick keeps those boxes mutually exclusive,
 * and the choice is sent to the server as iseventposter "0" or "1". Password login runs the
 * onClick validation and then callRequest. Social login starts FBLoginClass or GoogleLoginClass,
 * whose results come back through onActivityResult to onFBResult or onGoogleResult and then
 * socialLogin. Both requests POST form fields to the same index.php endpoint, told apart by
 * ActionToCall, and on success they send the FCM token and clear the task.
 */
package com.brimedor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.FBLoginClass;
import com.brimedor.utils.GoogleLoginClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements FBLoginClass.OnFBResultListener,GoogleLoginClass.OnGoogleResultListener {
    /**
     * Public and static, so the value outlives this activity and can be read without an instance;
     * the fab path sets it to 1 before opening HomeActivity without a login.
     */
    public static int flag=0;
    public FBLoginClass fbLoginClass;
    public GoogleLoginClass googleLoginClass;
    /**
     * Builder and dialog for the social-login rejection message; the field is kept so the OK
     * handler can dismiss the same dialog it was built into.
     */
    AlertDialog.Builder alBuilder;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.tv_reg_now)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_forgot)).setOnClickListener(this);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_email)).addTextChangedListener(new MyLoginValidation((EditText) findViewById(R.id.edt_email)));
        ((EditText) findViewById(R.id.edt_password)).addTextChangedListener(new MyLoginValidation((EditText) findViewById(R.id.edt_password)));
        ((CheckBox) findViewById(R.id.chk_customer)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.chk_evt_manager)).setOnClickListener(this);
        // Both helpers are only constructed here; sdkInitialize, initialize and the listener
        // setters are called later in onClick, just before each login starts.
        fbLoginClass = new FBLoginClass();
        googleLoginClass = new GoogleLoginClass();
        findViewById(R.id.tv_fb).setOnClickListener(this);
        findViewById(R.id.tv_gplus).setOnClickListener(this);
    }

    @Override
    public void onFBResult(JSONObject params) {
        // The Facebook profile is sent to the server only when isOnline(true) is true; otherwise
        // the result is dropped and the user has to start again.
        if (isOnline(true)){
            socialLogin(params,"facebook");
        }
}

    @Override
    public void onGoogleResult(JSONObject params) {
        // Same as the Facebook path, but the server is told the account type is "gmail".
        if (isOnline(true)){
            socialLogin(params,"gmail");
        }
    }

    /**
     * Posts the social profile with ActionToCall "fblogin" for both providers; type ("facebook" or
     * "gmail") is what tells them apart. The progress dialog shown here is dismissed by each
     * listener, whatever the outcome.
     */
    private void socialLogin(final JSONObject object, final String type) {
        showProgressDialog();
        try {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a status of "true", in any letter case, counts as success;
                                // every other value, including "false", goes to the rejection
                                // dialog in the else branch.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
//*************** Store user info in preferences *******************
                                    AppPreferences prefrences = AppPreferences.getAppPreferences(getApplicationContext());
                                    prefrences.putStringValue("USERID", new JSONObject(response).getJSONObject("info").getString("id"));
                                    prefrences.putBooleanValue("LOGIN_STATUS", true);
                                    prefrences.putBooleanValue("IS_SOCIAL_Login", true);

                                    // The role is taken from the server's reply, not from the
                                    // check box: "0" stores customer and any other value stores
                                    // event_manager.
                                    if (jsonObject.getJSONObject("info").getString("iseventposter").equalsIgnoreCase("0")) {
                                        prefrences.putStringValue("UERTYPE", "customer");
                                    } else {
                                        prefrences.putStringValue("UERTYPE", "event_manager");
                                    }
                                    prefrences.putStringValue("USERIMAGE", jsonObject.getJSONObject("info").getString("photo"));
                                    // USERLASTNAME ends up holding the full display name. For
                                    // example, fname "Ana" and lname "Lee" give "Ana Lee"; a blank
                                    // lname gives just "Ana"; a blank fname with lname "Lee" gives
                                    // " Lee".
                                    String firstName = jsonObject.getJSONObject("info").getString("fname").trim().isEmpty() ? "" : jsonObject.getJSONObject("info").getString("fname");
                                    prefrences.putStringValue("USERLASTNAME", jsonObject.getJSONObject("info").getString("lname").trim().isEmpty() ? firstName : firstName + " " + jsonObject.getJSONObject("info").getString("lname"));
                                    // Blank email or mobile values leave any earlier USEREMAIL or
                                    // USERPHONE in preferences untouched instead of overwriting
                                    // them.
                                    if (!jsonObject.getJSONObject("info").getString("email").trim().isEmpty())
                                        prefrences.putStringValue("USEREMAIL", jsonObject.getJSONObject("info").getString("email"));
                                    if (!jsonObject.getJSONObject("info").getString("mobile").trim().isEmpty())
                                        prefrences.putStringValue("USERPHONE", jsonObject.getJSONObject("info").getString("mobile"));
                                    // Token upload is wrapped in its own try so that a failure
                                    // here still lets the login continue to HomeActivity.
                                    try {
                                        String regId = FirebaseInstanceId.getInstance().getToken();
                                        ApiConstant.saveFcmIdToServer(LoginActivity.this, regId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dismissProgressDialog();
                                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                    // finishAffinity closes this activity and those below it in
                                    // the task, so Back from HomeActivity does not return to the
                                    // login screen.
                                    finishAffinity();

                                }else{
                                   // The message names the opposite role to the ticked box: with
                                   // customer ticked the text says the email belongs to an Event
                                   // Manager account, and the reverse. If neither box is ticked,
                                   // msg stays empty.
                                   String msg="";
                                    if(((CheckBox) findViewById(R.id.chk_customer)).isChecked()){
                                        msg="Event Manager";
                                    }else if(((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked()){
                                        msg="Customer";
                                    }
                                    alBuilder = new AlertDialog.Builder(LoginActivity.this);
                                    alBuilder.setMessage("Your email Id already associated with "+ msg +" account. Kindly use the different email Id.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The null and isShowing checks avoid dismissing a
                                                    // dialog that has not been created or is already
                                                    // closed.
                                                    if (alertDialog != null && alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                }
                                            });
                                    alertDialog = alBuilder.create();
                                    alertDialog.show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after success, rejection or a parse exception, so the progress
                            // dialog is always closed once a response arrives.
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    // Network errors and timeouts only log and close the dialog; the user gets no
                    // message.
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "fblogin");
                    // iseventposter is left out when neither box is ticked, though the tv_fb and
                    // tv_gplus click checks require one before login starts.
                    if (((CheckBox) findViewById(R.id.chk_customer)).isChecked()) {
                        params.put("iseventposter", "0");
                    } else if (((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked()) {
                        params.put("iseventposter", "1");
                    }
                    // Each getString throws if its key is missing, and the catch returns what was
                    // put so far. For example, with no "email" key the map has ActionToCall,
                    // iseventposter, fname, lname and type, but no email, photo or id.
                    try {
                        params.put("fname", "" + object.getString("name"));
                        params.put("lname", "");
                        params.put("type", "" + type);
                        params.put("email", "" + object.getString("email"));
                        params.put("mobile", "");
                        params.put("photo", "" + object.getString("photo_url"));
                        params.put("id", "" + object.getString("id"));
                        Log.e("prams", "" + params.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return params;
                }

            };
            // Timeout is 30000 ms. retry rethrows the error, so Volley makes no second attempt and
            // the first timeout goes straight to the error listener.
            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
            // The tag identifies this request in the shared queue kept by BrimeDor.
            BrimeDor.getInstance().addToRequestQueue(jsonObjReq, "req_fblogin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results are matched by RC_SIGN_IN; every other request code is passed to
        // the Facebook callback manager.
        if (requestCode == GoogleLoginClass.RC_SIGN_IN) {
            googleLoginClass.handleSignInResult(data);
        }else {
            fbLoginClass.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in a fixed order and stop at the first failure: empty email, invalid
                // email, empty password, password under 6 characters after trimming (for example
                // "abc12" is 5 and fails), then no role ticked. Only when all pass are both field
                // errors cleared and the request sent.
                if (((EditText) findViewById(R.id.edt_email)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_error));
                } else if (!ApiConstant.isEmailValid(((EditText) findViewById(R.id.edt_email)).getText().toString().trim())) {
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_vslid_error));
                } else if (((EditText) findViewById(R.id.edt_password)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(getResources().getString(R.string.password_error));
                } else if (((EditText) findViewById(R.id.edt_password)).getText().toString().trim().length() < 6) {
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(getResources().getString(R.string.password_length_error));
                } else if (!((CheckBox) findViewById(R.id.chk_customer)).isChecked() && !((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked()) {
                    // A missing role is reported as a centred toast instead of a field error.
                    Toast toast = Toast.makeText(this, "Please select user type", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(false);
                    // When offline, nothing is sent and the cleared field errors stay cleared.
                    if (isOnline(true)) {
                        callRequest();
                    }
                }
                break;
            case R.id.tv_forgot:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.fab:
                // Guest entry stores a default image URL in USERIMAGE and skips the login and
                // LOGIN_STATUS entirely.
                flag = 1;
               AppPreferences.getAppPreferences(LoginActivity.this).putStringValue("USERIMAGE", ApiConstant.BASE_URL + "/web/uploads/config/item_default.jpg");
                startActivity(new Intent(this, HomeActivity.class));
                finishAffinity();
                break;
            case R.id.tv_reg_now:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.chk_customer:
                // Ticking one box unticks the other. Unticking a box leaves both empty, which is
                // why every login path checks that at least one is ticked.
                if (((CheckBox) findViewById(R.id.chk_customer)).isChecked())
                    ((CheckBox) findViewById(R.id.chk_evt_manager)).setChecked(false);
                break;
            case R.id.chk_evt_manager:
                if (((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked())
                    ((CheckBox) findViewById(R.id.chk_customer)).setChecked(false);
                break;
            case R.id.tv_fb:
                    // The return stops the provider login from starting at all until a role is
                    // chosen.
                    if (!((CheckBox) findViewById(R.id.chk_customer)).isChecked() && !((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked()){
                        Toast toast = Toast.makeText(this, "Please select user type", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                // The listener is set and the SDK initialised before login(this), so the result
                // has somewhere to be delivered.
                fbLoginClass.setFBResultListener(this);
                fbLoginClass.sdkInitialize(this);
                fbLoginClass.login(this);
                break;
            case R.id.tv_gplus:
                if (!((CheckBox) findViewById(R.id.chk_customer)).isChecked() && !((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked()){
                    Toast toast = Toast.makeText(this, "Please select user type", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Google is initialised with this activity before its listener is set and signIn
                // starts the flow, whose result arrives in onActivityResult.
                googleLoginClass.initialize(this);
                googleLoginClass.setOnGoogleResultListener(this);
                googleLoginClass.signIn();
                break;
        }
    }

    class MyLoginValidation implements TextWatcher {
        private View view;

        private MyLoginValidation(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    }

    /**
     * Sends the email and password login with ActionToCall "loginTo". Unlike socialLogin, it
     * dismisses the progress dialog as soon as any response arrives, before parsing.
     */
    private void callRequest() {
        showProgressDialog();
        try {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // A status other than "true" shows the server's msg text as a
                                // toast; a missing msg throws and is only logged.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
//*************** Store user info in preferences *******************
                                    AppPreferences prefrences = AppPreferences.getAppPreferences(getApplicationContext());
                                    prefrences.putStringValue("USERID", jsonObject.getJSONObject("info").getString("id"));
                                    prefrences.putBooleanValue("LOGIN_STATUS", true);
                                    // IS_SOCIAL_Login false marks this as a password login, in
                                    // contrast to the social path.
                                    prefrences.putBooleanValue("IS_SOCIAL_Login", false);
                                    if (jsonObject.getJSONObject("info").getString("iseventposter").equalsIgnoreCase("0")) {
                                        prefrences.putStringValue("UERTYPE", "customer");
                                    } else {
                                        prefrences.putStringValue("UERTYPE", "event_manager");
                                    }
                                    prefrences.putStringValue("USERIMAGE", jsonObject.getJSONObject("info").getString("photo"));
                                    // Non-empty names are stored with a leading space: fname "Ana"
                                    // is stored as " Ana", and a blank fname is stored as "".
                                    // Names are kept separately here, unlike socialLogin's
                                    // combined USERLASTNAME.
                                    prefrences.putStringValue("USERFIRSTNAME",  jsonObject.getJSONObject("info").getString("fname").trim().isEmpty() ? "" : (" "+jsonObject.getJSONObject("info").getString("fname")));
                                    prefrences.putStringValue("USERLASTNAME", jsonObject.getJSONObject("info").getString("lname").trim().isEmpty() ? "" : (" "+jsonObject.getJSONObject("info").getString("lname")));
                                    if (!jsonObject.getJSONObject("info").getString("email").trim().isEmpty())
                                        prefrences.putStringValue("USEREMAIL", jsonObject.getJSONObject("info").getString("email"));
                                    if (!jsonObject.getJSONObject("info").getString("mobile").trim().isEmpty())
                                        prefrences.putStringValue("USERPHONE", jsonObject.getJSONObject("info").getString("mobile"));

                                    try {
                                        String regId = FirebaseInstanceId.getInstance().getToken();
                                        ApiConstant.saveFcmIdToServer(LoginActivity.this, regId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                    finishAffinity();

                                } else {
                                    // The response is parsed a second time just to read msg.
                                    Toast.makeText(LoginActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "loginTo");
                    // Sends "0" for customer, "1" for event manager and "" if neither is ticked;
                    // onClick validation makes sure one of them is.
                    params.put("iseventposter", "" + (((CheckBox) findViewById(R.id.chk_customer)).isChecked() ? "0" : (((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked() ? "1" : "")));
                    params.put("username", "" + ((EditText) findViewById(R.id.edt_email)).getText().toString().trim());
                    params.put("password", "" + ((EditText) findViewById(R.id.edt_password)).getText().toString().trim());
                    // the password is kept out of the log
                    Log.d("Login ", "" + params.get("username"));

                    return params;
                }

            };
            // Same single-attempt, 30000 ms policy as socialLogin.
            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
            BrimeDor.getInstance().addToRequestQueue(jsonObjReq, "req_loginTo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
