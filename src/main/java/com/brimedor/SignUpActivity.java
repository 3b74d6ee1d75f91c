/*
 * Runs the sign-up screen: it checks a registration form field by field, sends it as a form POST
 * through Volley and shows a confirmation dialog when the server accepts it. initClick wires the
 * two user-type check boxes, the login link and the register button to the activity's onClick, and
 * adds focus listeners that check each field as the user leaves it. onClick runs the full form
 * check in a fixed order and calls callRequest only when every check passes and isOnline(true)
 * returns true. callRequest posts the form, and on success its response listener opens the dialog
 * through Dialog_congratz, whose done button routes back into onClick to move on to LoginActivity.
 * The dialog is the only state kept between calls; every form value is read straight from its view
 * each time it is needed.
 */
package com.brimedor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * The activity is the click listener for its own views and for the confirmation dialog's button,
 * so every tap on this screen ends up in the single onClick switch below.
 */
public class SignUpActivity extends BaseActivity {
    /**
     * Confirmation dialog from the last accepted sign-up; it stays null until Dialog_congratz
     * runs, and only the done-button case in onClick reads it.
     */
    Dialog congratzialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // initClick must run after setContentView, because each findViewById it makes looks up
        // views in the layout inflated here; called earlier, those lookups would find nothing and
        // the listener calls would fail.
        initClick();
    }

    /**
     * Attaches every listener once per creation of the activity. The focus listeners only give
     * early feedback while the user moves through the form; they never block submission, because
     * onClick repeats the checks on its own when register is tapped.
     */
    private void initClick() {
        findViewById(R.id.tv_login_now).setOnClickListener(this);
        // The login link and the register button both pass this activity as their listener, so
        // their handling lives in the matching cases of onClick.
        findViewById(R.id.btn_registration).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_fullname)).addTextChangedListener(new MySignValidation(findViewById(R.id.edt_fullname)));
        ((EditText) findViewById(R.id.edt_lastname)).addTextChangedListener(new MySignValidation(findViewById(R.id.edt_lastname)));
        ((EditText) findViewById(R.id.edt_email)).addTextChangedListener(new MySignValidation(findViewById(R.id.edt_email)));
        ((EditText) findViewById(R.id.edt_mobile)).addTextChangedListener(new MySignValidation(findViewById(R.id.edt_mobile)));
        ((EditText) findViewById(R.id.edt_company)).addTextChangedListener(new MySignValidation(findViewById(R.id.edt_company)));
        ((EditText) findViewById(R.id.edt_password)).addTextChangedListener(new MySignValidation(findViewById(R.id.edt_password)));
        ((EditText) findViewById(R.id.edt_cpassword)).addTextChangedListener(new MySignValidation(findViewById(R.id.edt_cpassword)));
        // The two check boxes behave as a pair of exclusive choices: onClick unticks the other box
        // and shows or hides the company row when one of them is ticked.
        findViewById(R.id.chk_customer).setOnClickListener(this);
        findViewById(R.id.chk_evt_manager).setOnClickListener(this);
        //first name
        ((EditText) findViewById(R.id.edt_fullname)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // While the field has focus any shown error is cleared, so an old message does not sit
            // under text being edited; when focus leaves, the field is checked again.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Comparing the trimmed text with "" is a plain emptiness test, so a field
                    // holding only spaces, such as "   ", trims to "" and shows fullname_error;
                    // any other text passes.
                    if (((EditText) findViewById(R.id.edt_fullname)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_fullname)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_fullname)).setError(getResources().getString(R.string.fullname_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_fullname)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_fullname)).setErrorEnabled(false);
                    }
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_fullname)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_fullname)).setErrorEnabled(false);
                }
            }
        });
        //last name
        ((EditText) findViewById(R.id.edt_lastname)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Same pattern as the first name: blank after trimming shows lastname_error,
                    // anything else clears the error when focus leaves.
                    if (((EditText) findViewById(R.id.edt_lastname)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_lastname)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_lastname)).setError(getResources().getString(R.string.lastname_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_lastname)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_lastname)).setErrorEnabled(false);
                    }
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_lastname)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_lastname)).setErrorEnabled(false);
                }
            }
        });

        //email
        ((EditText) findViewById(R.id.edt_email)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Email feedback has two levels: blank text gets email_error, and non-blank text is
            // passed to ApiConstant.isEmailValid, which decides the email_vslid_error case.
            // Gaining focus clears whichever one is shown.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // This branch sets only the message; TextInputLayout.setError with a non-null
                    // message turns the error display on by itself, so no setErrorEnabled call is
                    // needed for it to appear.
                    if (((EditText) findViewById(R.id.edt_email)).getText().toString().trim().isEmpty()) {
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getString(R.string.email_error));
                    } else if (!ApiConstant.isEmailValid(((EditText) findViewById(R.id.edt_email)).getText().toString().trim())) {
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_vslid_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setError(null);
                    }
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setError(null);
                }
            }
        });

        //mobile
        ((EditText) findViewById(R.id.edt_mobile)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Mobile is first tested for emptiness, then for length; the two cases show
                    // different messages so the user can tell a missing number from a short one.
                    if (((EditText) findViewById(R.id.edt_mobile)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_mobile)).setError(getResources().getString(R.string.mobile_error));
                    } else {
                        // The only rule beyond non-empty is a minimum of four characters after
                        // trimming: "123" shows mobile_valid_error, "1234" passes. The characters
                        // themselves are not checked here.
                        if (((EditText) findViewById(R.id.edt_mobile)).getText().toString().trim().length() < 4) {
                            ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(true);
                            ((TextInputLayout) findViewById(R.id.text_input_mobile)).setError(getResources().getString(R.string.mobile_valid_error));
                        } else {
                            ((TextInputLayout) findViewById(R.id.text_input_mobile)).setError(null);
                            ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(false);
                        }
                    }

                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_mobile)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(false);
                }
            }
        });

        //company name
        ((EditText) findViewById(R.id.edt_company)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Company name gets the same blank test with company_error. Whether the
                    // company name is required at submit is decided separately in onClick by the
                    // company row's visibility.
                    if (((EditText) findViewById(R.id.edt_company)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_company)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_company)).setError(getResources().getString(R.string.company_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_company)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_company)).setErrorEnabled(false);
                    }
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_company)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_company)).setErrorEnabled(false);
                }
            }
        });

        //Password
        ((EditText) findViewById(R.id.edt_password)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (((EditText) findViewById(R.id.edt_password)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(getResources().getString(R.string.password_error));
                    } else {
                        // A password needs at least six characters after trimming: "abc12" shows
                        // password_length_error, "abc123" passes, and leading or trailing spaces
                        // do not count toward the six.
                        if (((EditText) findViewById(R.id.edt_password)).getText().toString().trim().length() < 6) {
                            ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(true);
                            ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(getResources().getString(R.string.password_length_error));
                        } else {
                            ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(null);
                            ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(false);
                        }
                    }
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(false);
                }
            }
        });

        //Confirm Password
        ((EditText) findViewById(R.id.edt_cpassword)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The confirm field is checked on its own when focus leaves: blank shows the
                    // confirm_password message and fewer than six trimmed characters shows the
                    // length error. Whether it equals the password is only tested in onClick.
                    if (((EditText) findViewById(R.id.edt_cpassword)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(getResources().getString(R.string.confirm_password));
                    } else {
                        if (((EditText) findViewById(R.id.edt_cpassword)).getText().toString().trim().length() < 6) {
                            ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(true);
                            ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(getResources().getString(R.string.password_length_error));
                        } else {
                            ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(null);
                            ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(false);
                        }
                    }
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(null);
                    ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Single dispatcher for every click on the form and on the confirmation dialog. super.onClick
     * runs first so the base class sees each click before the cases below handle it.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Only the confirmation dialog's done button carries this id, and its listener is
            // attached inside Dialog_congratz just before the dialog is shown, so congratzialog is
            // set whenever this case runs.
            case R.id.txt_done:
                congratzialog.dismiss();
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so pressing back on the login screen does not
                // return to the filled-in form.
                finishAffinity();
                break;
            // Ticking customer unticks event manager and hides the company row. Unticking a box
            // does nothing here, so both boxes can end up empty, which the register case checks
            // first.
            case R.id.chk_customer:
                if (((CheckBox) findViewById(R.id.chk_customer)).isChecked()) {
                    ((CheckBox) findViewById(R.id.chk_evt_manager)).setChecked(false);
                    ((LinearLayout) findViewById(R.id.ll_company)).setVisibility(View.GONE);
                }
                break;
            // Ticking event manager unticks customer and shows the company row; a visible row is
            // what makes the company name required when register is tapped.
            case R.id.chk_evt_manager:
                if (((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked()) {
                    ((CheckBox) findViewById(R.id.chk_customer)).setChecked(false);
                    ((LinearLayout) findViewById(R.id.ll_company)).setVisibility(View.VISIBLE);
                }
                break;
            // Opens the login screen on top of this one; the sign-up activity is not finished, so
            // back returns to the form with its text in place.
            case R.id.tv_login_now:
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                break;
            // Checks the form in a fixed order: user type, first name, last name, email, mobile,
            // company (only when its row is visible), password, confirm password, then that the
            // two match. Each check sits in the else branch of the one before, so only the first
            // failing field gets an error and the user fixes one field per tap.
            case R.id.btn_registration:
                // With neither user type ticked only a toast is shown and none of the fields are
                // checked.
                if (!((CheckBox) findViewById(R.id.chk_customer)).isChecked() && !((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked()) {
                    Toast.makeText(SignUpActivity.this, "Please select user type", Toast.LENGTH_SHORT).show();
                } else {
                    // From here each field reuses the same rule its focus listener applies, so a
                    // message seen on leaving a field matches the one shown on submit.
                    if (((EditText) findViewById(R.id.edt_fullname)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_fullname)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_fullname)).setError(getResources().getString(R.string.fullname_error));
                    } else {
                        if (((EditText) findViewById(R.id.edt_lastname)).getText().toString().trim().equalsIgnoreCase("")) {
                            ((TextInputLayout) findViewById(R.id.text_input_lastname)).setErrorEnabled(true);
                            ((TextInputLayout) findViewById(R.id.text_input_lastname)).setError(getResources().getString(R.string.lastname_error));
                        } else {
                            if (((EditText) findViewById(R.id.edt_email)).getText().toString().trim().isEmpty()) {
                                ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getString(R.string.email_error));
                                ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                            } else if (!ApiConstant.isEmailValid(((EditText) findViewById(R.id.edt_email)).getText().toString().trim())) {
                                ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                                ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_vslid_error));
                            } else {
                                if (((EditText) findViewById(R.id.edt_mobile)).getText().toString().trim().equalsIgnoreCase("")) {
                                    ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(true);
                                    ((TextInputLayout) findViewById(R.id.text_input_mobile)).setError(getResources().getString(R.string.mobile_error));
                                } else {
                                    if (((EditText) findViewById(R.id.edt_mobile)).getText().toString().trim().length() < 4) {
                                        ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(true);
                                        ((TextInputLayout) findViewById(R.id.text_input_mobile)).setError(getResources().getString(R.string.mobile_valid_error));
                                    } else {
                                        // The company row's visibility, set by the check-box
                                        // cases, picks the branch: visible means the company name
                                        // must be non-blank before the password checks; hidden
                                        // means the company name is skipped and the same password
                                        // checks follow directly.
                                        if (((LinearLayout) findViewById(R.id.ll_company)).getVisibility() == View.VISIBLE) {
                                            if (((EditText) findViewById(R.id.edt_company)).getText().toString().trim().equalsIgnoreCase("")) {
                                                ((TextInputLayout) findViewById(R.id.text_input_company)).setErrorEnabled(true);
                                                ((TextInputLayout) findViewById(R.id.text_input_company)).setError(getResources().getString(R.string.company_error));
                                            } else {
                                                if (((EditText) findViewById(R.id.edt_password)).getText().toString().trim().equalsIgnoreCase("")) {
                                                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(true);
                                                    ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(getResources().getString(R.string.password_error));
                                                } else {
                                                    if (((EditText) findViewById(R.id.edt_cpassword)).getText().toString().trim().equalsIgnoreCase("")) {
                                                        ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(true);
                                                        ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(getResources().getString(R.string.confirm_password));
                                                    } else {
                                                        // Both values are trimmed before comparing, so
                                                        // "pass12 " and "pass12" count as a match; equals is
                                                        // case-sensitive, so "Pass12" and "pass12" do not.
                                                        if (!((EditText) findViewById(R.id.edt_password)).getText().toString().trim().equals(((EditText) findViewById(R.id.edt_cpassword)).getText().toString().trim())) {
                                                            ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(true);
                                                            ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(getResources().getString(R.string.pass_not_matched));
                                                        } else {
                                                            ((TextInputLayout) findViewById(R.id.text_input_fullname)).setErrorEnabled(false);
                                                            ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                                                            ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                                                            ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(false);
                                                            ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(false);
                                                            ((TextInputLayout) findViewById(R.id.text_input_company)).setErrorEnabled(false);
                                                            ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(false);
                                                            ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(false);

                                                            // The form is sent only when isOnline(true) returns
                                                            // true; otherwise nothing further happens in this
                                                            // tap and the user can press register again.
                                                            if (isOnline(true)) {
                                                                callRequest();
                                                            }

                                                        }
                                                    }
                                                }


                                            }
                                        } else {
                                            // Path for a hidden company row: no company check,
                                            // then the same blank checks on password and confirm
                                            // password as the other branch.
                                            if (((EditText) findViewById(R.id.edt_password)).getText().toString().trim().equalsIgnoreCase("")) {
                                                ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(true);
                                                ((TextInputLayout) findViewById(R.id.text_input_pass)).setError(getResources().getString(R.string.password_error));
                                            } else {
                                                if (((EditText) findViewById(R.id.edt_cpassword)).getText().toString().trim().equalsIgnoreCase("")) {
                                                    ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(true);
                                                    ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(getResources().getString(R.string.confirm_password));
                                                } else {
                                                    // Same trimmed, case-sensitive comparison as the
                                                    // company branch; a mismatch is reported under the
                                                    // confirm field, not the password field.
                                                    if (!((EditText) findViewById(R.id.edt_password)).getText().toString().trim().equals(((EditText) findViewById(R.id.edt_cpassword)).getText().toString().trim())) {
                                                        ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(true);
                                                        ((TextInputLayout) findViewById(R.id.text_input_cpass)).setError(getResources().getString(R.string.pass_not_matched));
                                                    } else {
                                                        ((TextInputLayout) findViewById(R.id.text_input_fullname)).setErrorEnabled(false);
                                                        ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                                                        ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                                                        ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(false);
                                                        ((TextInputLayout) findViewById(R.id.text_input_mobile)).setErrorEnabled(false);
                                                        ((TextInputLayout) findViewById(R.id.text_input_company)).setErrorEnabled(false);
                                                        ((TextInputLayout) findViewById(R.id.text_input_pass)).setErrorEnabled(false);
                                                        ((TextInputLayout) findViewById(R.id.text_input_cpass)).setErrorEnabled(false);

                                                        // Same connectivity gate as the other branch, so
                                                        // both user types reach callRequest the same way.
                                                        if (isOnline(true)) {
                                                            callRequest();
                                                        }

                                                    }
                                                }


                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the progress dialog before building the request; both the response listener and the
     * error listener dismiss it, so it covers the whole network round trip. The form goes as a
     * POST to ApiConstant.BASE_URL plus a fixed path, with ActionToCall set to signup.
     */
    private void callRequest() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The raw response body is logged under the tag "res" before any parsing.
                    Log.e("res", "" + response);
                    // Dismissing before parsing means a body that fails to parse below still
                    // removes the progress dialog.
                    dismissProgressDialog();
                    try {
                        // The body is read as a JSON object with string fields "status" and "msg",
                        // and it is parsed again for each read. status is compared with "true"
                        // ignoring case, so "TRUE" also counts as accepted. A body that is not
                        // JSON or lacks either key throws, and the catch below only prints the
                        // stack trace, so neither dialog nor toast appears.
                        if (new JSONObject(response).getString("status").equalsIgnoreCase("true")) {
                            Dialog_congratz("" + new JSONObject(response).getString("msg"));
                        } else {
                            // Any other status shows the server's msg as a long toast and leaves
                            // the form filled in for another attempt.
                            Toast.makeText(SignUpActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception exception) {
                        // Only parsing problems end up here; the progress dialog was already
                        // dismissed above.
                        exception.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts and error responses arrive here; the error is
                    // logged under "fail" and the progress dialog is dismissed.
                    Log.e("fail", "" + error);
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the form body, after the request is
                    // queued, so the values come from the fields as they are at send time. Each
                    // value is trimmed and prefixed with "" so it is always a String.
                    Map<String, String> params = new HashMap<>();
                    params.put("ActionToCall", "signup");
                    // Maps the user type to a code: customer ticked gives "0", event manager
                    // ticked gives "1", neither gives "". onClick never sends with both unticked,
                    // so in practice only "0" or "1" goes out.
                    params.put("iseventposter", "" + (((CheckBox) findViewById(R.id.chk_customer)).isChecked() ? "0" : ((CheckBox) findViewById(R.id.chk_evt_manager)).isChecked() ? "1" : ""));
                    params.put("email", "" + ((EditText) findViewById(R.id.edt_email)).getText().toString().trim());
                    // compname is sent for both user types; for a customer it carries whatever the
                    // hidden company field holds, which may be "".
                    params.put("compname", "" + ((EditText) findViewById(R.id.edt_company)).getText().toString().trim());
                    params.put("fname", "" + ((EditText) findViewById(R.id.edt_fullname)).getText().toString().trim());
                    params.put("lname", "" + ((EditText) findViewById(R.id.edt_lastname)).getText().toString().trim());
                    params.put("mobile", "" + ((EditText) findViewById(R.id.edt_mobile)).getText().toString().trim());
                    params.put("password", "" + ((EditText) findViewById(R.id.edt_password)).getText().toString().trim());
                    params.put("confrim_password", "" + (((EditText) findViewById(R.id.edt_password)).getText().toString().trim()));
                    return params;
                }
            };
            // Replaces Volley's default policy so the values below control how long each attempt
            // may take and what happens after a failure.
            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt may take 30000 ms, that is 30 seconds, before Volley treats it
                    // as timed out.
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 30000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing right away tells Volley to stop, so no second attempt is made and
                    // the first failure goes straight to the error listener above.
                    throw error;
                }
            });
            // Hands the request to the queue from BrimeDor.getInstance() under the tag
            // "req_signup"; from here the listeners above run when the request finishes.
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_signup");

        } catch (Exception ex) {
            // Exceptions raised while building or queueing the request are only printed.
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call and stores it in congratzialog, replacing any earlier one,
     * so the done-button case always dismisses the newest dialog.
     */
    private void Dialog_congratz(String msg) {
        congratzialog = new Dialog(SignUpActivity.this);
        congratzialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and taps outside cannot close the dialog, so its done button is the only way out,
        // and that button always leads through onClick to LoginActivity.
        congratzialog.setCancelable(false);
        congratzialog.setCanceledOnTouchOutside(false);
        congratzialog.setContentView(R.layout.common_dialog);
        ((TextView) congratzialog.findViewById(R.id.tv_dialog_title)).setText("Congratulations!");
        ((TextView) congratzialog.findViewById(R.id.txt_common)).setText(msg);
        ((TextView) congratzialog.findViewById(R.id.txt_done)).setOnClickListener(this);
        // The dialog shows the fixed title "Congratulations!" above the server's msg text, as set
        // just before this call.
        congratzialog.show();
    }

    class MySignValidation implements TextWatcher {
        private View view;

        private MySignValidation(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
}
