/*
 * Handles the terms, video and social-link step of an event form: it checks the fields, saves
 * drafts to the server, and either submits an edited event or moves on to ticket setup. onCreate
 * wires the listeners and, for any event_type other than "add", fills the fields from the JSON
 * string CreateEventActivityOne.res. Text watchers show errors for a field as it is typed. Leaving
 * a field posts a draft. The next button checks the fields in a fixed order, copies them into the
 * shared static CreateEventActivityOne.mainObject, then either posts a createevent request
 * (event_type "edit") or opens AddTicketInfoActivity, and finally posts a draft marked is_draft
 * "1". The "eventId" preference links the steps: each successful draft response rewrites it, and
 * later drafts, the edit submit and the ticket screen read it when the intent carries no eventId.
 */
package com.brimedor;

import android.app.AlertDialog;
import com.brimedor.utils.ApiConstant;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.utils.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Buttons pass this activity to setOnClickListener, so clicks arrive at the onClick override below
 * through BaseActivity's listener type; this class itself adds only the focus listener for the
 * eight text fields.
 */
public class CreateEventActivityFourth extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Sent as is_paid in every draft request. It only changes to "Paid" in addEventServer's
     * non-edit branch, so drafts posted before the next button is pressed always carry "Free".
     */
    String ticketType = "Free";
    /**
     * "0" until the next button passes validation, then "1". Nothing sets it back, so every later
     * draft from this screen also sends is_draft "1" and gets the completion dialog instead of the
     * toast.
     */
    String isdraft = "0";
    /**
     * Used by the draft response listener to store the returned eventId.
     */
    AppPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event_fourth);
        // Set before any listener is attached, because a draft response may run as soon as a field
        // loses focus.
        prefs = AppPreferences.getAppPreferences(getApplicationContext());
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_preview)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_terms)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_terms)));
        ((EditText) findViewById(R.id.edt_fb)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_fb)));
        ((EditText) findViewById(R.id.edt_gplus)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_gplus)));
        ((EditText) findViewById(R.id.edt_twitter)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_twitter)));
        ((EditText) findViewById(R.id.edt_linkedin)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_linkedin)));
        ((EditText) findViewById(R.id.edt_pintrest)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_pintrest)));
        ((EditText) findViewById(R.id.edt_youtube)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_youtube)));
        ((EditText) findViewById(R.id.edt_video)).addTextChangedListener(new MyEventFourhtValidation((EditText) findViewById(R.id.edt_video)));
        // Each of these eight fields calls AddDraft(false) when it loses focus. Moving from one
        // field to the next therefore sends one draft request per move.
        findViewById(R.id.edt_terms).setOnFocusChangeListener(this);
        findViewById(R.id.edt_video).setOnFocusChangeListener(this);
        findViewById(R.id.edt_fb).setOnFocusChangeListener(this);
        findViewById(R.id.edt_gplus).setOnFocusChangeListener(this);
        findViewById(R.id.edt_twitter).setOnFocusChangeListener(this);
        findViewById(R.id.edt_linkedin).setOnFocusChangeListener(this);
        findViewById(R.id.edt_pintrest).setOnFocusChangeListener(this);
        findViewById(R.id.edt_youtube).setOnFocusChangeListener(this);

        // getExtras() must be non-null and hold "event_type", or onCreate throws. Every value
        // except "add" (for example "edit" or "draft_edit") hides the ticket choice, labels the
        // button SUBMIT and fills the fields from the server copy.
        if (!(getIntent().getExtras().getString("event_type")).equalsIgnoreCase("add")) {
            ((Button) findViewById(R.id.btn_next)).setText("SUBMIT");
            ((TextView) findViewById(R.id.tv_ticket)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.linear_radio)).setVisibility(View.GONE);
            // The text watchers are already attached, so each setText inside setServerData
            // re-checks that field and may turn on its error right away.
            setServerData();

        } else {
            ((Button) findViewById(R.id.btn_next)).setText("NEXT");
            ((LinearLayout) findViewById(R.id.linear_radio)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_ticket)).setVisibility(View.VISIBLE);
        }
        // Runs for every value except "draft_edit", including "add". For "edit" it removes any
        // error that prefilling just raised. For "draft_edit" those errors stay visible until the
        // field is corrected.
        if (!(getIntent().getExtras().getString("event_type")).equalsIgnoreCase("draft_edit")) {
            ((TextInputLayout) findViewById(R.id.text_input_video)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_video)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_terms)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_terms)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_gplus)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_twitter)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_fb)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_terms)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_linkedin)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_pintrest)).setErrorEnabled(false);
            ((TextInputLayout) findViewById(R.id.text_input_youtube)).setErrorEnabled(false);
        }

    }

    /**
     * Reads the "info" object of CreateEventActivityOne.res in a fixed key order. A missing key
     * throws at that point, and the catch leaves fields set before it filled and fields after it
     * empty. is_paid "1" checks radioPaid; any other value checks radioFree. The radio group is
     * hidden in this mode, but addEventServer still reads it.
     */
    private void setServerData() {
        try {
            JSONObject jsonObject = new JSONObject(CreateEventActivityOne.res);
            ((EditText) findViewById(R.id.edt_terms)).setText(jsonObject.getJSONObject("info").getString("terms_conditions"));
            ((EditText) findViewById(R.id.edt_video)).setText(jsonObject.getJSONObject("info").getString("video"));
            ((EditText) findViewById(R.id.edt_fb)).setText(jsonObject.getJSONObject("info").getString("facebook"));
            ((EditText) findViewById(R.id.edt_gplus)).setText(jsonObject.getJSONObject("info").getString("googleplus"));
            ((EditText) findViewById(R.id.edt_twitter)).setText(jsonObject.getJSONObject("info").getString("twitter"));
            ((EditText) findViewById(R.id.edt_linkedin)).setText(jsonObject.getJSONObject("info").getString("linkedin"));
            ((EditText) findViewById(R.id.edt_pintrest)).setText(jsonObject.getJSONObject("info").getString("pinterest"));
            ((EditText) findViewById(R.id.edt_youtube)).setText(jsonObject.getJSONObject("info").getString("youtube"));
            ((RadioGroup) findViewById(R.id.rg_ticket)).check(jsonObject.getJSONObject("info").getString("is_paid").equals("1") ? R.id.radioPaid : R.id.radioFree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The base class handler runs first; this switch then handles the three buttons of this
     * screen.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Copies the current text into the shared object before closing, so the values are
            // kept after this screen is gone.
            case R.id.btn_back:
                addValueObject();
                finish();
                break;
            // Values are written to the shared object before the preview screen starts.
            case R.id.btn_preview:
                addValueObject();
                startActivity(new Intent(this, EventDetailActivity.class).putExtra("preview", "preview"));
                break;
            case R.id.btn_next:
                // Only the first failing field gets an error, and fields are checked in this
                // order: terms, video, Facebook, Google+, Twitter, LinkedIn, Pinterest, YouTube.
                // Terms is required; whitespace alone trims to "" and fails. A URL field fails
                // only if it is non-empty and Patterns.WEB_URL does not match it. For example,
                // with terms filled and both video and Facebook invalid, only video shows an
                // error. Errors already shown on other fields stay until that field's watcher
                // clears them.
                if (((EditText) findViewById(R.id.edt_terms)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_terms)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_terms)).setError(getResources().getString(R.string.terms_error));
                } else if ((((EditText) findViewById(R.id.edt_video)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_video)).getText().toString().trim()).matches()) {
                    ((TextInputLayout) findViewById(R.id.text_input_video)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_video)).setError(getResources().getString(R.string.video_url_error));
                } else if ((((EditText) findViewById(R.id.edt_fb)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_fb)).getText().toString().trim()).matches()) {
                    ((TextInputLayout) findViewById(R.id.text_input_fb)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_fb)).setError(getResources().getString(R.string.fb_url_error));
                } else if ((((EditText) findViewById(R.id.edt_gplus)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_gplus)).getText().toString().trim()).matches()) {
                    ((TextInputLayout) findViewById(R.id.text_input_gplus)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_gplus)).setError(getResources().getString(R.string.gplus_url_error));
                } else if ((((EditText) findViewById(R.id.edt_twitter)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_twitter)).getText().toString().trim()).matches()) {
                    ((TextInputLayout) findViewById(R.id.text_input_twitter)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_twitter)).setError(getResources().getString(R.string.twitter_url_error));
                } else if ((((EditText) findViewById(R.id.edt_linkedin)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_linkedin)).getText().toString().trim()).matches()) {
                    ((TextInputLayout) findViewById(R.id.text_input_linkedin)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_linkedin)).setError(getResources().getString(R.string.linkedin_url_error));
                } else if ((((EditText) findViewById(R.id.edt_pintrest)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_pintrest)).getText().toString().trim()).matches()) {
                    ((TextInputLayout) findViewById(R.id.text_input_pintrest)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_pintrest)).setError(getResources().getString(R.string.pinterest_url_error));
                } else if ((((EditText) findViewById(R.id.edt_youtube)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_youtube)).getText().toString().trim()).matches()) {
                    ((TextInputLayout) findViewById(R.id.text_input_youtube)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_youtube)).setError(getResources().getString(R.string.youtube_url_error));
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_video)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_gplus)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_twitter)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_fb)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_terms)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_linkedin)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_pintrest)).setErrorEnabled(false);
                    ((TextInputLayout) findViewById(R.id.text_input_youtube)).setErrorEnabled(false);
                    // Nothing is saved or sent unless isOnline(true) returns true. addValueObject
                    // must run before addEventServer, because the latter adds keys to mainObject
                    // and posts it. isdraft is set before AddDraft, because AddDraft's params and
                    // its response handler both read the field.
                    if (isOnline(true)) {
                        addValueObject();
                        addEventServer();
                        isdraft = "1";
                        AddDraft(true);
                    }
                }
                break;
        }
    }

    /**
     * Writes the eight trimmed values into the static mainObject, replacing earlier values under
     * the same keys. The last three are cast to TextView, which works because EditText extends
     * TextView. Any exception is ignored, so keys written before a failure keep their new values.
     */
    private void addValueObject() {
        try {
            CreateEventActivityOne.mainObject.put("terms_conditions", "" + ((EditText) findViewById(R.id.edt_terms)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("video", "" + ((EditText) findViewById(R.id.edt_video)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("facebook", "" + ((EditText) findViewById(R.id.edt_fb)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("googleplus", "" + ((EditText) findViewById(R.id.edt_gplus)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("twitter", "" + ((EditText) findViewById(R.id.edt_twitter)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("linkedin", "" + ((TextView) findViewById(R.id.edt_linkedin)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("pinterest", "" + ((TextView) findViewById(R.id.edt_pintrest)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("youtube", "" + ((TextView) findViewById(R.id.edt_youtube)).getText().toString().trim());
        } catch (Exception e) {

        }
    }

    /**
     * Only event_type "edit" (any case) submits from here. "add" and "draft_edit" both take the
     * else branch and open the ticket screen. The surrounding catch means a parse failure or
     * missing key ends the method quietly, with no request and no screen change.
     */
    private void addEventServer() {
        try {
            if ((getIntent().getExtras().getString("event_type")).equalsIgnoreCase("edit")) {
                // A non-empty is_paid extra wins; otherwise the value comes from the server JSON.
                // If res does not parse, the exception skips everything below and nothing is
                // submitted.
                if (getIntent().getExtras().getString("is_paid") != null && !getIntent().getExtras().getString("is_paid").isEmpty()) {
                    CreateEventActivityOne.mainObject.put("is_paid", getIntent().getExtras().getString("is_paid"));
                } else {
                    JSONObject jsonObject = new JSONObject(CreateEventActivityOne.res);
                    CreateEventActivityOne.mainObject.put("is_paid", jsonObject.getJSONObject("info").getString("is_paid"));
                }
                CreateEventActivityOne.mainObject.put("user_id", AppPreferences.getAppPreferences(this).getStringValue("USERID"));
                String eventId = "";
                // The intent's eventId extra is used if non-empty; otherwise the one stored by the
                // last successful draft response is used.
                if( getIntent().getStringExtra("eventId") != null && !getIntent().getStringExtra("eventId").isEmpty()){
                    eventId = getIntent().getStringExtra("eventId");
                } else {
                    eventId = AppPreferences.getAppPreferences(this).getStringValue("eventId");
                }
                CreateEventActivityOne.mainObject.put("eventId", eventId);
                Log.e("jfhsjdf", "" + CreateEventActivityOne.mainObject);
                // Online state is checked again at send time, separately from the check in
                // onClick.
                if (isOnline(true)) {
                    submitCreateEventRequest();
                }
            } else {
                // For "draft_edit" the radio group is hidden but was set by setServerData, so
                // server is_paid "1" gives radioPaid and ticketType "Paid". For "add", the user's
                // choice is used.
                if (((RadioGroup) findViewById(R.id.rg_ticket)).getCheckedRadioButtonId() == R.id.radioFree) {
                    ticketType = "Free";
                } else {
                    ticketType = "Paid";
                }
                // The ticket screen gets the eventId from preferences only, never from the intent
                // extra. It starts before onClick calls AddDraft, so it uses the eventId stored by
                // the last earlier draft response.
                startActivity(new Intent(this, AddTicketInfoActivity.class).putExtra("type", ticketType).putExtra("eId", AppPreferences.getAppPreferences(this).getStringValue("eventId")).putExtra("action","add"));
            }
            Log.e("object", "" + CreateEventActivityOne.mainObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the progress dialog, then posts a form with ActionToCall=createevent and data set to
     * the text of mainObject. Volley calls getParams when it builds the body, not when the request
     * is created, so the object is read at that later point.
     */
    private void submitCreateEventRequest() {
        showProgressDialog();
        try {
            StringRequest request = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("event_response", "" + response);
                    dismissProgressDialog();
                    try {
                        // On status "true" it shows a toast, opens HomeActivity and finishes this
                        // task's activities with finishAffinity. Any other status shows the
                        // server's msg. A response that is not JSON ends in the catch after the
                        // dialog has already been dismissed.
                        if (new JSONObject(response).getString("status").equalsIgnoreCase("true")) {
                            Toast.makeText(CreateEventActivityFourth.this, "Event submitted successfully", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(CreateEventActivityFourth.this, HomeActivity.class));
                            finishAffinity();
                        } else {
                            Toast.makeText(CreateEventActivityFourth.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    // The dialog is closed but the user sees no message; the error only goes to
                    // the log.
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("ActionToCall", "createevent");
                    map.put("data", "" + CreateEventActivityOne.mainObject);
                    Log.e("value ", "" + map);
                    return map;
                }
            };
            // Because retry rethrows every error, each request is tried once with a 30-second
            // timeout, and the first failure goes straight to onErrorResponse.
            RetryPolicy policy = new RetryPolicy() {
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
            };
            request.setRetryPolicy(policy);
            // The submission goes through the app's one request queue.
            BrimeDor.getInstance().addToRequestQueue(request, "req_createevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only losing focus counts; gaining focus does nothing. The call passes false, so a successful
     * save makes no toast, though it shows the dialog once isdraft is "1".
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            AddDraft(false);
        }
    }

    /**
     * Sends nothing when event_type is "edit" (any case), so drafts are saved only for "add" and
     * "draft_edit". Like submitCreateEventRequest, the params are read when Volley builds the
     * body. The field values are sent untrimmed, unlike addValueObject.
     */
    private void AddDraft( final boolean showToast) {
        try {
            if (!(getIntent().getExtras().getString("event_type")).equalsIgnoreCase("edit")) {

                StringRequest request = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("DraftAdd" ,"" + response);
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                                // Storing the returned eventId lets later drafts, the edit submit
                                // and the ticket screen refer to the same event when the intent
                                // carries no eventId.
                                prefs.putStringValue("eventId",jsonObject.getJSONObject("info").getString("eventId"));
                                // The non-cancelable dialog appears for every successful response
                                // while isdraft is "1". Otherwise a toast appears only when
                                // showToast is true. A status other than "true", or an unparsable
                                // response, gives no feedback because the catch is empty.
                                if (isdraft.equalsIgnoreCase("1")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateEventActivityFourth.this);
                                    builder.setTitle("Event");
                                    builder.setMessage(getString(R.string.draft_complete_message));
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }else if(showToast) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.draft_message), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Draft failures are only logged; the user sees nothing.
                        Log.e("fail", "" + error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        // The eventId rule matches addEventServer: a non-empty intent extra wins,
                        // otherwise the preference is used.
                        map.put("ActionToCall", "createDaftEvent");
                        map.put("is_draft", isdraft);
                        map.put("user_id", "" + AppPreferences.getAppPreferences(CreateEventActivityFourth.this).getStringValue("USERID"));
                        map.put("eventId", "" + ((( getIntent().getStringExtra("eventId") != null) && !getIntent().getStringExtra("eventId").isEmpty() )? getIntent().getStringExtra("eventId") : AppPreferences.getAppPreferences(CreateEventActivityFourth.this).getStringValue("eventId")));
                        map.put("terms_conditions", ((TextView) findViewById(R.id.edt_terms)).getText().toString());
                        map.put("video", ((TextView) findViewById(R.id.edt_video)).getText().toString());
                        map.put("facebook", ((TextView) findViewById(R.id.edt_fb)).getText().toString());
                        map.put("googleplus", ((EditText) findViewById(R.id.edt_gplus)).getText().toString());
                        map.put("twitter", ((EditText) findViewById(R.id.edt_twitter)).getText().toString());
                        map.put("linkedin", ((EditText) findViewById(R.id.edt_linkedin)).getText().toString());
                        map.put("pinterest", ((EditText) findViewById(R.id.edt_pintrest)).getText().toString());
                        map.put("youtube", ((EditText) findViewById(R.id.edt_youtube)).getText().toString());
                        // Sends the label "Free" or "Paid", not the "1"/"0"-style value that
                        // addEventServer puts in mainObject.
                        map.put("is_paid", ticketType);
                        // Requests are only built when event_type is not "edit" in any case, so
                        // this test is always false here and eventType is sent as "add". A fixed
                        // isDraft of "0" is also sent next to is_draft.
                        if(getIntent() != null && getIntent().getStringExtra("event_type") != null && getIntent().getStringExtra("event_type").equals("edit")){
                            map.put("eventType", "edit");
                        }else{
                            map.put("eventType", "add");
                        }
                        map.put("isDraft", "0");
                        Log.e("ReqDraft" ,""+ map);
                        return map;
                    }
                };
                RetryPolicy policy = new RetryPolicy() {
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
                };
                request.setRetryPolicy(policy);
                // Each draft save, and on focus loss that can happen many times, goes through the
                // app's one request queue.
                BrimeDor.getInstance().addToRequestQueue(request, "req_createDaftEvent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches one field and re-checks only that field after each edit, using the same rules as the
     * next button. It turns the error of the matching TextInputLayout on or off. It looks up views
     * through the enclosing activity.
     */
    class MyEventFourhtValidation implements TextWatcher {

        /**
         * The watched field; its id picks the case in afterTextChanged.
         */
        private View view;

        private MyEventFourhtValidation(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Any field id not listed leaves errors as they are. Clearing a URL field removes its
         * error, since an empty URL field passes.
         */
        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.edt_fb:
                    if ((((EditText) findViewById(R.id.edt_fb)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_fb)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_fb)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_fb)).setError(getResources().getString(R.string.fb_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_fb)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_gplus:
                    if ((((EditText) findViewById(R.id.edt_gplus)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_gplus)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_gplus)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_gplus)).setError(getResources().getString(R.string.gplus_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_gplus)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_twitter:
                    if ((((EditText) findViewById(R.id.edt_twitter)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_twitter)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_twitter)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_twitter)).setError(getResources().getString(R.string.twitter_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_twitter)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_linkedin:
                    if ((((EditText) findViewById(R.id.edt_linkedin)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_linkedin)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_linkedin)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_linkedin)).setError(getResources().getString(R.string.linkedin_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_linkedin)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_pintrest:
                    if ((((EditText) findViewById(R.id.edt_pintrest)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_pintrest)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_pintrest)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_pintrest)).setError(getResources().getString(R.string.pinterest_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_pintrest)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_youtube:
                    if ((((EditText) findViewById(R.id.edt_youtube)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_youtube)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_youtube)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_youtube)).setError(getResources().getString(R.string.youtube_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_youtube)).setErrorEnabled(false);
                    }
                    break;
                // Terms is the only required field: text that trims to "" shows the terms error,
                // and any other text clears it.
                case R.id.edt_terms:
                    if (((EditText) findViewById(R.id.edt_terms)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_terms)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_terms)).setError(getResources().getString(R.string.terms_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_terms)).setErrorEnabled(false);
                    }
                    break;

                // The video link follows the same optional-URL rule as the social links: empty
                // passes, and non-empty text must match Patterns.WEB_URL.
                case R.id.edt_video:
                    if ((((EditText) findViewById(R.id.edt_video)).getText().toString().trim().length() > 0) && !Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_video)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_video)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_video)).setError(getResources().getString(R.string.video_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_video)).setErrorEnabled(false);
                    }
                    break;

            }

        }
    }
}
