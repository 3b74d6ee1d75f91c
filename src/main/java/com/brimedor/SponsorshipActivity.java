/*
 * Collects a sponsorship request from the current user and posts it to the server. On start it
 * reads the stored user id, attaches a text watcher to each input, and, when online, fetches the
 * user's details to prefill name, mobile, email and company. Watchers clear field errors as the
 * user types, and the mobile and email watchers also raise format errors. Tapping submit checks
 * the fields in a fixed order, stops at the first failure, and sends the form only when every
 * check passes. Both network calls go through the app-wide Volley queue with a fixed 30-second
 * timeout and no retry.
 */
package com.brimedor;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the submit button, the date field and the back image,
 * so BaseActivity must implement View.OnClickListener. Its onClick runs the base handler first and
 * then acts on these three ids.
 */
public class SponsorshipActivity extends BaseActivity
{
    /**
     * Read once in onCreate and sent as user_id by the details request. A missing preference
     * reaches that request unchanged.
     */
    String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sponsorship);

        AppPreferences pref = AppPreferences.getAppPreferences(this);
        // The id must be set before requestSponsorshipDetails runs, because that request's
        // getParams reads this field.
        userId = pref.getStringValue("USERID");

        ((Button)findViewById(R.id.btn_submit)).setOnClickListener(this);
        ((EditText)findViewById(R.id.edt_date_event)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.img_back)).setOnClickListener(this);

        // Watchers are attached before the prefill request is sent. When the response later fills
        // a field with non-empty text, the matching watcher clears that field's error.
        applyTextChangeListener();

        // The details request is sent only when isOnline returns true. Otherwise the form opens
        // empty and nothing is fetched.
        if(isOnline(true)){
            requestSponsorshipDetails();
        }
    }

    /**
     * Each watcher is built with the view it checks, and afterTextChanged switches on that view's
     * id. The watcher's view, not the field it is attached to, decides which check runs.
     */
    private void applyTextChangeListener(){
        ((EditText)findViewById(R.id.edt_name)).addTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_name))));
        ((EditText)findViewById(R.id.edt_mobile)).addTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_mobile))));
        ((EditText)findViewById(R.id.edt_email)).addTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_email))));
        ((EditText)findViewById(R.id.edt_company_name)).addTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_company_name))));
        ((EditText)findViewById(R.id.edt_name_event)).addTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_name_event))));
        ((EditText)findViewById(R.id.edt_event_brief)).addTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_event_brief))));
        ((EditText)findViewById(R.id.edt_date_event)).addTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_event_brief))));
    }

    /**
     * Used only after a successful save, around moving focus back to the name field. It calls
     * applyTextChangeListener again afterward.
     */
    private void removeTextChangeListener(){
        ((EditText)findViewById(R.id.edt_name)).removeTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_name))));
        ((EditText)findViewById(R.id.edt_mobile)).removeTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_mobile))));
        ((EditText)findViewById(R.id.edt_email)).removeTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_email))));
        ((EditText)findViewById(R.id.edt_company_name)).removeTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_company_name))));
        ((EditText)findViewById(R.id.edt_name_event)).removeTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_name_event))));
        ((EditText)findViewById(R.id.edt_event_brief)).removeTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_event_brief))));
        ((EditText)findViewById(R.id.edt_date_event)).removeTextChangedListener(new MySponsorValidation(((EditText)findViewById(R.id.edt_event_brief))));
    }

    /**
     * Inner class, so it can reach the activity's findViewById and resources. Only
     * afterTextChanged does any work. Empty fields never get an error here; that happens only on
     * submit.
     */
    class MySponsorValidation implements TextWatcher {

        /**
         * Chosen at construction and never changed. Its id selects the case in afterTextChanged.
         */
        private View view;

        private MySponsorValidation(View view)
        {
            this.view=view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every case re-reads the field by id instead of using the Editable passed in.
            switch (view.getId())
            {
                case R.id.edt_name:
                    // Text is trimmed first, so a field holding only spaces counts as empty and
                    // keeps any error it already shows.
                    if(!((EditText)findViewById(R.id.edt_name)).getText().toString().trim().equalsIgnoreCase("")){
                        ((TextInputLayout)findViewById(R.id.text_input_name)).setError(null);
                        ((TextInputLayout)findViewById(R.id.text_input_name)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_mobile:
                    if(!((EditText)findViewById(R.id.edt_mobile)).getText().toString().trim().equalsIgnoreCase("")){
                        // Here at least four trimmed characters count as valid. "123" sets the
                        // mobile_valid_error message, and "1234" clears it. Clearing the field
                        // leaves the current state alone.
                        if(((EditText)findViewById(R.id.edt_mobile)).getText().toString().trim().length() < 4){
                            ((TextInputLayout)findViewById(R.id.text_input_contact)).setErrorEnabled(true);
                            ((TextInputLayout)findViewById(R.id.text_input_contact)).setError(getResources().getString(R.string.mobile_valid_error));
                        }else{
                            ((TextInputLayout)findViewById(R.id.text_input_contact)).setError(null);
                            ((TextInputLayout)findViewById(R.id.text_input_contact)).setErrorEnabled(false);
                        }
                    }
                    break;
                case R.id.edt_email:
                    // Format is judged by ApiConstant.isEmailValid on the trimmed text. An empty
                    // field is skipped, so blanking the email leaves any earlier error in place.
                    if(!((EditText)findViewById(R.id.edt_email)).getText().toString().trim().isEmpty()){
                        if (!ApiConstant.isEmailValid(((EditText)findViewById(R.id.edt_email)).getText().toString().trim())) {
                            ((TextInputLayout)findViewById(R.id.text_input_email)).setErrorEnabled(true);
                            ((TextInputLayout)findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_vslid_error));
                        }else{
                            ((TextInputLayout)findViewById(R.id.text_input_email)).setErrorEnabled(false);
                            ((TextInputLayout)findViewById(R.id.text_input_email)).setError(null);
                        }
                    }
                    break;
                case R.id.edt_company_name:
                    if(!((EditText)findViewById(R.id.edt_company_name)).getText().toString().trim().equalsIgnoreCase("")){
                        ((TextInputLayout)findViewById(R.id.text_input_companyName)).setError(null);
                        ((TextInputLayout)findViewById(R.id.text_input_companyName)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_name_event:
                    if(!((EditText)findViewById(R.id.edt_name_event)).getText().toString().trim().equalsIgnoreCase("")){
                        ((TextInputLayout)findViewById(R.id.text_input_nameEvent)).setError(null);
                        ((TextInputLayout)findViewById(R.id.text_input_nameEvent)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_event_brief:
                    if(!((EditText)findViewById(R.id.edt_event_brief)).getText().toString().trim().equalsIgnoreCase("")){
                        ((TextInputLayout)findViewById(R.id.text_input_eventBrief)).setError(null);
                        ((TextInputLayout)findViewById(R.id.text_input_eventBrief)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_date_event:
                    // The date field is normally filled by the picker's setText, which fires this
                    // watcher. A picked date therefore clears the error here as well as in
                    // onDateSet.
                    if(!((EditText)findViewById(R.id.edt_date_event)).getText().toString().trim().equalsIgnoreCase("")){
                        ((TextInputLayout)findViewById(R.id.text_input_dateEvent)).setError(null);
                        ((TextInputLayout)findViewById(R.id.text_input_dateEvent)).setErrorEnabled(false);
                    }
                    break;
            }

        }
    }

    /**
     * Ids other than the three handled below pass to the base handler only.
     */
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.edt_date_event:
                // Today's date is both the initial selection and the earliest date allowed.
                Calendar now = Calendar.getInstance();
                // The listener also receives end-date values from the range picker, but only the
                // start date is used.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd)
                            {
                                String date;
                                // The picker's month is zero-based, so one is added before
                                // formatting.
                                monthOfYear = monthOfYear + 1;
                                // Each branch pads one-digit parts to two digits, giving
                                // year-MM-DD. For monthOfYear 2 and dayOfMonth 5, the month
                                // becomes 3 and the first branch builds year + "-03-05". For month
                                // 11 and day 20, the last branch builds year + "-11-20".
                                if(monthOfYear < 10 && dayOfMonth < 10){
                                    date = year + "-0" + monthOfYear + "-0" + dayOfMonth;
                                }else if(monthOfYear < 10){
                                    date = year + "-0" + monthOfYear + "-" + dayOfMonth;
                                }else if(dayOfMonth < 10){
                                    date = year + "-" + monthOfYear + "-0" + dayOfMonth;
                                }else{
                                    date = year + "-" + monthOfYear + "-" + dayOfMonth;
                                }

                                ((EditText)findViewById(R.id.edt_date_event)).setText(date);

                                // The string always contains at least the year and dashes, so this
                                // branch always runs.
                                if(!date.isEmpty())
                                {
                                    ((TextInputLayout) findViewById(R.id.text_input_dateEvent)).setError(null);
                                    ((TextInputLayout) findViewById(R.id.text_input_dateEvent)).setErrorEnabled(false);
                                }
                                Log.e("as",""+date);
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH),
                        "dob"
                );
                // Days before today cannot be chosen.
                datePickerDialog.setMinDate(now);
                // Shown through the framework fragment manager, as the library's dialog expects.
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;

            case R.id.img_back:
                // Closes this screen without sending anything.
                finish();
                break;

            case R.id.btn_submit:
                // The checks run in this order: name, mobile present, mobile length, company,
                // event name, date, brief. Only the first failing field gets an error per tap, so
                // the user fixes one field at a time. Email is not checked here; only the watcher
                // flags it.
                if (((EditText)findViewById(R.id.edt_name)).getText().toString().trim().equalsIgnoreCase("")){
                    ((TextInputLayout)findViewById(R.id.text_input_name)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_name)).setError(getResources().getString(R.string.fullname_error));
                }else if(((EditText)findViewById(R.id.edt_mobile)).getText().toString().trim().equalsIgnoreCase("")){
                    ((TextInputLayout)findViewById(R.id.text_input_contact)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_contact)).setError(getResources().getString(R.string.mobile_error));
                }else if(((EditText)findViewById(R.id.edt_mobile)).getText().toString().trim().length() < 4){
                    ((TextInputLayout)findViewById(R.id.text_input_contact)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_contact)).setError(getResources().getString(R.string.mobile_valid_error));
                }else if(((EditText)findViewById(R.id.edt_mobile)).getText().toString().trim().equalsIgnoreCase("")){
                    ((TextInputLayout)findViewById(R.id.text_input_contact)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_contact)).setError(getResources().getString(R.string.mobile_error));
                }else if(((EditText)findViewById(R.id.edt_mobile)).getText().toString().trim().length() < 4){
                    ((TextInputLayout)findViewById(R.id.text_input_mobile)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_mobile)).setError(getResources().getString(R.string.mobile_valid_error));
                }else if(((EditText)findViewById(R.id.edt_company_name)).getText().toString().trim().equalsIgnoreCase("")){
                    ((TextInputLayout)findViewById(R.id.text_input_companyName)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_companyName)).setError(getResources().getString(R.string.company_error));
                }else if(((EditText)findViewById(R.id.edt_name_event)).getText().toString().trim().equalsIgnoreCase("")){
                    ((TextInputLayout)findViewById(R.id.text_input_nameEvent)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_nameEvent)).setError(getResources().getString(R.string.event_name_error));
                }else if(((EditText)findViewById(R.id.edt_date_event)).getText().toString().trim().equalsIgnoreCase("")){
                    ((TextInputLayout)findViewById(R.id.text_input_dateEvent)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_dateEvent)).setError(getResources().getString(R.string.event_date_error));
                }else if(((EditText)findViewById(R.id.edt_event_brief)).getText().toString().trim().equalsIgnoreCase("")){
                    ((TextInputLayout)findViewById(R.id.text_input_eventBrief)).setErrorEnabled(true);
                    ((TextInputLayout)findViewById(R.id.text_input_eventBrief)).setError(getResources().getString(R.string.event_des_error));
                }else{
                    ((TextInputLayout)findViewById(R.id.text_input_name)).setErrorEnabled(false);
                    ((TextInputLayout)findViewById(R.id.text_input_eventBrief)).setErrorEnabled(false);
                    ((TextInputLayout)findViewById(R.id.text_input_nameEvent)).setErrorEnabled(false);
                    ((TextInputLayout)findViewById(R.id.text_input_companyName)).setErrorEnabled(false);
                    ((TextInputLayout)findViewById(R.id.text_input_name)).setErrorEnabled(false);
                    ((TextInputLayout)findViewById(R.id.text_input_contact)).setErrorEnabled(false);
                    ((TextInputLayout)findViewById(R.id.text_input_dateEvent)).setErrorEnabled(false);
                    // The form is sent only when every check above passed and isOnline returns
                    // true.
                    if(isOnline(true)){
                        requestSponsorShip();
                    }
                }
                break;
        }
    }

    /**
     * Prefills contact fields from the server for the stored user. The progress dialog opened here
     * is dismissed by whichever listener runs.
     */
    private void requestSponsorshipDetails(){
        showProgressDialog();
        try {
            // Both requests POST to the same endpoint, and the ActionToCall parameter selects the
            // server action.
            StringRequest userInfoRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            // The dialog is dismissed before parsing, so a malformed response
                            // cannot leave it on screen.
                            dismissProgressDialog();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Success is the string "true" in status, compared without regard
                                // to case. Any other value shows the server's msg.
                                if(new JSONObject(response).getString("status").equalsIgnoreCase("true")){
                                    JSONObject info = new JSONObject(response).getJSONObject("info");
                                    // org.json's getString throws when a key is absent. That
                                    // exception goes to the catch below, and fields after the
                                    // failing key stay unfilled.
                                    if(info.getString("fname") != null && info.getString("lname") != null){
                                        ((EditText)findViewById(R.id.edt_name)).setText(info.getString("fname") + " " + info.getString("lname"));
                                    }if(info.getString("mobile") != null){
                                        ((EditText)findViewById(R.id.edt_mobile)).setText(info.getString("mobile"));
                                    }if(info.getString("email") != null){
                                        ((EditText)findViewById(R.id.edt_email)).setText(info.getString("email"));
                                    }if(info.getString("compname") != null){
                                        ((EditText)findViewById(R.id.edt_company_name)).setText(info.getString("compname"));
                                    }
                                }else{
                                    // A response with no msg key throws here and is only printed
                                    // by the catch.
                                    Toast.makeText(SponsorshipActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("fail", "" + error);
                            // No message is shown on a network failure; the dialog is only
                            // dismissed.
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall","getEventUserInfo");
                    // Volley calls getParams when it builds the request body, so userId must
                    // already be set by then.
                    params.put("user_id",userId);

                    Log.e("param", "" + params);
                    return params;
                }
            };

            // Timeout is 30000 ms. retry rethrows the error, so Volley makes no second attempt and
            // passes the failure to the error listener.
            userInfoRequest.setRetryPolicy(new RetryPolicy() {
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
            // Queued on the app-wide singleton under a tag that names this action.
            BrimeDor.getInstance().addToRequestQueue(userInfoRequest, "req_getEventUserInfo");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the checked form for saving. Call it only after the submit checks pass, because it
     * sends whatever the fields hold.
     */
    private void requestSponsorShip(){
        showProgressDialog();
        try {
            StringRequest sponsorshipRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // On success the toast shows the server message. The fields keep
                                // their contents.
                                if(new JSONObject(response).getString("status").equalsIgnoreCase("true")){
                                    String msg = new JSONObject(response).getString("msg");
                                    Toast.makeText(SponsorshipActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                                    // Focus returns to the name field between these two calls. The
                                    // text is not changed.
                                    removeTextChangeListener();
                                    ((EditText)findViewById(R.id.edt_name)).requestFocus();
                                    applyTextChangeListener();
                                }else{
                                    // A status other than "true" shows the server's msg for longer
                                    // than the success toast.
                                    Toast.makeText(SponsorshipActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("fail", "" + error);
                            // As with the details request, a failure dismisses the dialog without
                            // telling the user.
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Field values are read when Volley builds the body, not when
                    // requestSponsorShip is called. Edits made after tapping submit can therefore
                    // still be sent.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall","sponsorshipsave");
                    params.put("name",""+((EditText)findViewById(R.id.edt_name)).getText().toString().trim());
                    params.put("email",""+((EditText)findViewById(R.id.edt_email)).getText().toString().trim());
                    params.put("phone",""+((EditText)findViewById(R.id.edt_mobile)).getText().toString().trim());
                    params.put("company_name",""+((EditText)findViewById(R.id.edt_company_name)).getText().toString().trim());
                    params.put("event_name",""+((EditText)findViewById(R.id.edt_name_event)).getText().toString().trim());
                    // Sent in the picker's year-MM-DD form whenever the date came from the picker.
                    params.put("doe",""+((EditText)findViewById(R.id.edt_date_event)).getText().toString().trim());
                    // The event description is trimmed like every other field. The email is sent
                    // even though submit never checked it.
                    params.put("event_description",""+((EditText)findViewById(R.id.edt_event_brief)).getText().toString().trim());

                    Log.e("param", "" + params);
                    return params;
                }
            };

            // This policy matches the details request: a 30-second timeout and a failure reported
            // on the first error.
            sponsorshipRequest.setRetryPolicy(new RetryPolicy() {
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
            // The tag differs from the details request's tag, so each request can be told apart in
            // the queue.
            BrimeDor.getInstance().addToRequestQueue(sponsorshipRequest, "req_sponsorshipsave");

        } catch (Exception e) {
            // If building or queueing the request throws, the exception is only printed and the
            // progress dialog stays open.
            e.printStackTrace();
        }
    }

}
