/*
 * Runs the third screen of a multi-step event form, which collects the from and to dates, phone,
 * email, website, description and attraction text, checks them, and posts them as a draft.
 * onCreate wires click, text and focus listeners, and in any mode other than "add" fills the
 * fields from the JSON string held in CreateEventActivityOne.res. Tapping a date opens a picker
 * whose callback writes "yyyy-MM-dd" text and keeps a parsed Date for ordering. Back and Next both
 * copy the fields into the shared CreateEventActivityOne.mainObject, and Next then opens the
 * fourth screen. Every focus loss and every passed Next also sends a draft POST, unless the mode
 * is "edit"; a successful reply stores the returned eventId in preferences for later requests.
 */
package com.brimedor;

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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity's own onDateSet has an empty body; each date dialog is given its own anonymous
 * listener instead.
 */
public class CreateEventActivityThird extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener {
    /**
     * Holds the last from date as numbers, with the month 1-based; both the from-date picker and
     * the opening of the to-date dialog overwrite it.
     */
    int fYear, fMonth, fDay;
    /**
     * Set only by the picker callbacks, never by setServerData, so dates filled in from the server
     * leave these null.
     */
    Date dateFrom, dateTo;
    /**
     * Filled inside getParams: empty while the to-date still shows "To Date", otherwise the chosen
     * date text.
     */
    String endDate;
    /**
     * Only the draft response writes through this handle; the other reads fetch AppPreferences
     * again.
     */
    AppPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event_third);
        prefs = AppPreferences.getAppPreferences(getApplicationContext());
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
        ((TextView) findViewById(R.id.edt_from_date)).setOnClickListener(this);
        ((TextView) findViewById(R.id.edt_to_date)).setOnClickListener(this);

        ((EditText) findViewById(R.id.edt_phone)).addTextChangedListener(new MyEventThreeValidation(((EditText) findViewById(R.id.edt_phone))));
        ((EditText) findViewById(R.id.edt_email)).addTextChangedListener(new MyEventThreeValidation(((EditText) findViewById(R.id.edt_email))));
        ((EditText) findViewById(R.id.edt_website)).addTextChangedListener(new MyEventThreeValidation(((EditText) findViewById(R.id.edt_website))));
        ((EditText) findViewById(R.id.edt_event_des)).addTextChangedListener(new MyEventThreeValidation(((EditText) findViewById(R.id.edt_event_des))));
        ((EditText) findViewById(R.id.edt_participent)).addTextChangedListener(new MyEventThreeValidation(((EditText) findViewById(R.id.edt_participent))));
        // Each of these seven views triggers a silent draft save in onFocusChange when it loses
        // focus.
        findViewById(R.id.edt_from_date).setOnFocusChangeListener(this);
        findViewById(R.id.edt_to_date).setOnFocusChangeListener(this);
        findViewById(R.id.edt_phone).setOnFocusChangeListener(this);
        findViewById(R.id.edt_email).setOnFocusChangeListener(this);
        findViewById(R.id.edt_website).setOnFocusChangeListener(this);
        findViewById(R.id.edt_event_des).setOnFocusChangeListener(this);
        findViewById(R.id.edt_participent).setOnFocusChangeListener(this);

        // The launching Intent must carry an "event_type" extra, because the value is dereferenced
        // here with no null check.
        if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("add")) {
            setServerData();
        }
        // Filling the fields in setServerData fires the text watchers, which can raise errors (for
        // example a phone shorter than 4 characters). This block clears those errors, except in
        // "draft_edit" mode, where they stay visible.
        if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("draft_edit")) {
            ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(false);

            ((TextInputLayout) findViewById(R.id.text_input_email)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);

            ((TextInputLayout) findViewById(R.id.text_input_website)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_website)).setErrorEnabled(false);

            ((TextInputLayout) findViewById(R.id.text_input_event_des)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_event_des)).setErrorEnabled(false);

            ((TextInputLayout) findViewById(R.id.text_input_participent)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_participent)).setErrorEnabled(false);
        }
    }

    /**
     * All fields are read inside one try block, so a missing key or a date shorter than 10
     * characters stops filling at that point, and any later fields stay empty.
     */
    private void setServerData() {
        try {
            JSONObject data = new JSONObject(CreateEventActivityOne.res);
            // Keeps the first 10 characters, the yyyy-MM-dd part that the pickers also write. A
            // date part containing "0000" is skipped, so the placeholder text stays.
            if (!data.getJSONObject("info").getString("start_date").substring(0, 10).contains("0000")) {
                ((TextView) findViewById(R.id.edt_from_date)).setText(data.getJSONObject("info").getString("start_date").substring(0, 10));
            }
            if (!data.getJSONObject("info").getString("end_date").substring(0, 10).contains("0000")) {
                ((TextView) findViewById(R.id.edt_to_date)).setText(data.getJSONObject("info").getString("end_date").substring(0, 10));
            }
            // Empty values are not set, so no watcher fires and no error shows for them.
            if (!data.getJSONObject("info").getString("phone").isEmpty()) {
                ((EditText) findViewById(R.id.edt_phone)).setText(data.getJSONObject("info").getString("phone"));
            }
            if (!data.getJSONObject("info").getString("email").isEmpty()) {
                ((EditText) findViewById(R.id.edt_email)).setText(data.getJSONObject("info").getString("email"));
            }
            if (!data.getJSONObject("info").getString("website").isEmpty()) {
                ((EditText) findViewById(R.id.edt_website)).setText(data.getJSONObject("info").getString("website"));
            }
            if (!data.getJSONObject("info").getString("description").isEmpty()) {
                ((EditText) findViewById(R.id.edt_event_des)).setText(data.getJSONObject("info").getString("description"));
            }
            if (!data.getJSONObject("info").getString("attraction").isEmpty()) {
                ((EditText) findViewById(R.id.edt_participent)).setText(data.getJSONObject("info").getString("attraction"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Base-class click handling runs first, before this screen's cases.
        super.onClick(v);
        switch (v.getId()) {
            // The values are saved into the shared object before the screen closes, so they are
            // not lost on the way back.
            case R.id.btn_back:
                addValueObject();
                finish();
                break;
            case R.id.btn_next:
                // The checks run in order and only the first failure is shown per tap. An unset
                // date is recognised by its exact placeholder text. Here the phone is only checked
                // for emptiness and the website is not matched against the URL pattern; those
                // stricter rules live only in the text watcher.
                if (((TextView) findViewById(R.id.edt_from_date)).getText().toString().trim().equalsIgnoreCase("From Date")) {
                    ((TextView) findViewById(R.id.edt_from_date)).requestFocus();
                    Toast.makeText(this, "Please select event from date", Toast.LENGTH_SHORT).show();
                } else if (((TextView) findViewById(R.id.edt_to_date)).getText().toString().trim().equalsIgnoreCase("To Date")) {
                    ((TextView) findViewById(R.id.edt_to_date)).requestFocus();
                    Toast.makeText(this, "Please select event to date", Toast.LENGTH_SHORT).show();
                } else if (((EditText) findViewById(R.id.edt_phone)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(getResources().getString(R.string.mobile_error));
                } else if (((EditText) findViewById(R.id.edt_email)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_error));
                } else if (!ApiConstant.isEmailValid(((EditText) findViewById(R.id.edt_email)).getText().toString().trim())) {
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_vslid_error));
                } else if (((EditText) findViewById(R.id.edt_website)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_website)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_website)).setError(getResources().getString(R.string.website_error));
                } else if (((EditText) findViewById(R.id.edt_event_des)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_event_des)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_event_des)).setError(getResources().getString(R.string.event_des_error));
                } else if (((EditText) findViewById(R.id.edt_participent)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_participent)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_participent)).setError(getResources().getString(R.string.event_participent_error));
                } else {
                    // The next screen is started before the draft request is queued, and the
                    // request's reply, which may store a new eventId, arrives later.
                    moveToNextPage();
                    AddDraft(true);
                }
                break;
            case R.id.edt_from_date:
                findViewById(R.id.edt_from_date).requestFocus();
                // Starts at the current time and serves as both the initial shown date and the
                // earliest date that can be picked.
                Calendar calendar = Calendar.getInstance();
                String fromDateText = ((TextView) findViewById(R.id.edt_from_date)).getText().toString().trim();
                // Only text containing a dash, meaning a date already set, can change the start.
                // In "edit" mode, and while the placeholder shows, the dialog stays at today.
                if (fromDateText.contains("-")) {
                    if (getIntent().getExtras().getString("event_type").equalsIgnoreCase("add")) {
                        // new events keep today as the starting and minimum date
                    } else if (getIntent().getExtras().getString("event_type").equalsIgnoreCase("draft_edit")) {
                        // "Y-03-07" splits to fYear Y, fMonth 3, fDay 7. Calendar months are
                        // 0-based, so it is set with month 2, and the earliest pickable date
                        // becomes the saved from date instead of today.
                        String[] parts = fromDateText.split("-");
                        fYear = Integer.parseInt(parts[0]);
                        fMonth = Integer.parseInt(parts[1]);
                        fDay = Integer.parseInt(parts[2]);
                        calendar.set(fYear, fMonth - 1, fDay);
                    }
                }
                Log.e("noww", "" + calendar);
                // The range picker also reports end values (yearEnd and the rest), but this
                // callback ignores them and uses only the start date.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                        fYear = year;
                        // The picker gives a 0-based month, so index 2 becomes 3.
                        fMonth = monthOfYear + 1;
                        fDay = dayOfMonth;
                        String fromDate = null;
                        // Pads month and day to two digits: month index 2 and day 7 give
                        // "Y-03-07", and month index 10 and day 25 give "Y-11-25". The text
                        // therefore matches the yyyy-MM-dd pattern parsed below and the format
                        // that setServerData reads.
                        if (fMonth < 10 && fDay < 10) {
                            fromDate = year + "-0" + fMonth + "-0" + fDay;
                        } else if (fMonth < 10) {
                            fromDate = year + "-0" + fMonth + "-" + fDay;
                        } else if (fDay < 10) {
                            fromDate = year + "-" + fMonth + "-0" + fDay;
                        } else {
                            fromDate = year + "-" + fMonth + "-" + fDay;
                        }
                        ((TextView) findViewById(R.id.edt_from_date)).setText(fromDate);
                        Log.e("from as", fromDate + "");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        try {
                            dateFrom = format.parse(fromDate);
                            // If the new from date is later than a to date picked on this screen,
                            // the to date is reset to its placeholder, so Next asks for it again.
                            // An equal date is kept. A to date filled in from the server leaves
                            // dateTo null, so this check does not run.
                            if (!((TextView) findViewById(R.id.edt_to_date)).getText().toString().trim().equalsIgnoreCase("To Date") && dateFrom != null && dateTo != null && dateFrom.compareTo(dateTo) > 0) {
                                ((TextView) findViewById(R.id.edt_to_date)).setText("To Date");
                                dateTo = null;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), "dob");
                // The from-date dialog cannot go earlier than the date it opened on.
                datePickerDialog.setMinDate(calendar);
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
            case R.id.edt_to_date:
                findViewById(R.id.edt_to_date).requestFocus();
                // A from date is required first, because the to-date dialog takes its minimum from
                // it.
                if (((TextView) findViewById(R.id.edt_from_date)).getText().toString().trim().equalsIgnoreCase("From Date")) {
                    ((TextView) findViewById(R.id.edt_from_date)).requestFocus();
                    Toast.makeText(this, "Please select event from date first", Toast.LENGTH_SHORT).show();
                } else {
                    Calendar calendarTo = Calendar.getInstance();
                    String fromDateTextTo = ((TextView) findViewById(R.id.edt_from_date)).getText().toString().trim();
                    // At this point the text is not the placeholder, so it is expected to be
                    // yyyy-MM-dd. Text that does not split into three numbers throws here.
                    String[] parts = fromDateTextTo.split("-");
                    fYear = Integer.parseInt(parts[0]);
                    fMonth = Integer.parseInt(parts[1]);
                    fDay = Integer.parseInt(parts[2]);
                    // Setting the minimum to the from date itself lets the event start and end on
                    // the same day.
                    calendarTo.set(fYear, fMonth - 1, fDay);
                    DatePickerDialog datePickerDialogTo = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                            // Uses the same zero-padding as the from date, so the text parses with
                            // the same pattern.
                            int fMonthTo = monthOfYear + 1;
                            String toDate;
                            if (fMonthTo < 10 && dayOfMonth < 10) {
                                toDate = year + "-0" + fMonthTo + "-0" + dayOfMonth;
                            } else if (fMonthTo < 10) {
                                toDate = year + "-0" + fMonthTo + "-" + dayOfMonth;
                            } else if (dayOfMonth < 10) {
                                toDate = year + "-" + fMonthTo + "-0" + dayOfMonth;
                            } else {
                                toDate = year + "-" + fMonthTo + "-" + dayOfMonth;
                            }
                            ((TextView) findViewById(R.id.edt_to_date)).setText(toDate);
                            Log.e("to as", toDate + "");
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            try {
                                // Kept so that a later change of the from date can be compared
                                // against it. No comparison is needed here, because the dialog's
                                // minimum already blocks earlier dates.
                                dateTo = format.parse(toDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH), "dob");
                    // The to-date dialog cannot go before the from date.
                    datePickerDialogTo.setMinDate(calendarTo);
                    datePickerDialogTo.show(getFragmentManager(), "Datepickerdialog");
                }
                break;
        }
    }

    /**
     * One instance is attached to each EditText. The stored view selects the branch, and the field
     * is read again by id instead of from the Editable, so each keystroke re-checks that field
     * alone.
     */
    class MyEventThreeValidation implements TextWatcher {
        private View view;

        private MyEventThreeValidation(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                // An empty phone gives mobile_error and fewer than 4 trimmed characters gives
                // mobile_valid_error: "123" fails, while "1234" clears the error.
                case R.id.edt_phone:
                    if (((EditText) findViewById(R.id.edt_phone)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(getResources().getString(R.string.mobile_error));
                    } else if (((EditText) findViewById(R.id.edt_phone)).getText().toString().trim().length() < 4) {
                        ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(getResources().getString(R.string.mobile_valid_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(false);
                    }
                    break;
                // An empty email is reported first, and only a non-empty value goes to
                // ApiConstant.isEmailValid.
                case R.id.edt_email:
                    if (((EditText) findViewById(R.id.edt_email)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_error));
                    } else if (!ApiConstant.isEmailValid(((EditText) findViewById(R.id.edt_email)).getText().toString().trim())) {
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_vslid_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                    }
                    break;
                // Patterns.WEB_URL must match the whole trimmed text, not just part of it.
                case R.id.edt_website:
                    if (((EditText) findViewById(R.id.edt_website)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_website)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_website)).setError(getResources().getString(R.string.website_error));
                    } else if (!Patterns.WEB_URL.matcher(((EditText) findViewById(R.id.edt_website)).getText().toString().trim()).matches()) {
                        ((TextInputLayout) findViewById(R.id.text_input_website)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_website)).setError(getResources().getString(R.string.website_url_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_website)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_website)).setErrorEnabled(false);
                    }
                    break;
                // Description and attraction are only checked for emptiness.
                case R.id.edt_event_des:
                    if (((EditText) findViewById(R.id.edt_event_des)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_event_des)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_event_des)).setError(getResources().getString(R.string.event_des_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_event_des)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_event_des)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_participent:
                    if (((EditText) findViewById(R.id.edt_participent)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_participent)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_participent)).setError(getResources().getString(R.string.event_participent_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_participent)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_participent)).setErrorEnabled(false);
                    }
                    break;
            }
        }

        /**
         * Left empty because only the text after a change is checked.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Copies the trimmed field text into the shared mainObject under the same keys that
     * setServerData reads from "info". An unset date copies its placeholder text unchanged, and
     * any JSON error is only printed.
     */
    private void addValueObject() {
        try {
            CreateEventActivityOne.mainObject.put("phone", "" + ((EditText) findViewById(R.id.edt_phone)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("email", "" + ((EditText) findViewById(R.id.edt_email)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("website", "" + ((EditText) findViewById(R.id.edt_website)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("description", "" + ((EditText) findViewById(R.id.edt_event_des)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("attraction", "" + ((EditText) findViewById(R.id.edt_participent)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("start_date", "" + ((TextView) findViewById(R.id.edt_from_date)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("end_date", "" + ((TextView) findViewById(R.id.edt_to_date)).getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The eventId from the Intent wins when present and non-empty; otherwise the id stored by an
     * earlier draft reply is used. In "add" mode no eventId is passed on, only "event_type". If
     * any step throws, the user stays on this screen.
     */
    private void moveToNextPage() {
        try {
            addValueObject();
            String eventId;
            if (getIntent().getStringExtra("eventId") != null && !getIntent().getStringExtra("eventId").isEmpty()) {
                eventId = getIntent().getStringExtra("eventId");
            } else {
                eventId = AppPreferences.getAppPreferences(CreateEventActivityThird.this).getStringValue("eventId");
            }
            if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("add")) {
                // Passes the current mode through unchanged, so the fourth screen receives the
                // same "event_type".
                startActivity(new Intent(this, CreateEventActivityFourth.class).putExtra("eventId", "" + eventId).putExtra("event_type", getIntent().getExtras().getString("event_type")));
            } else {
                startActivity(new Intent(this, CreateEventActivityFourth.class).putExtra("event_type", "add"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A view gaining focus does nothing; only leaving a field saves the draft.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
            AddDraft(false);
    }

    /**
     * In "edit" mode nothing is sent. Volley calls getParams when it builds the request body, so
     * the field values are read at that moment, not when AddDraft is called.
     */
    private void AddDraft(final boolean showToast) {
        try {
            if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("edit")) {
                StringRequest eventRequest = new StringRequest(Request.Method.POST,
                        ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("DraftAdd", "" + response);
                            JSONObject data = new JSONObject(response);
                            // The status is compared as the string "true". On success,
                            // info.eventId is saved so later saves and moveToNextPage can send it
                            // when the Intent has none.
                            if (data.getString("status").equalsIgnoreCase("true")) {
                                prefs.putStringValue("eventId", data.getJSONObject("info").getString("eventId"));
                                // Only the save started by Next shows a confirmation; saves on
                                // focus loss are silent.
                                if (showToast) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.draft_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed save is only logged, and the user sees nothing.
                        Log.e("fail", "" + error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The to-date placeholder is sent as an empty end_date, but start_date
                        // below is sent as raw text, so an unset from date sends "From Date".
                        if (((TextView) findViewById(R.id.edt_to_date)).getText().toString().equalsIgnoreCase("To Date")) {
                            endDate = "";
                        } else {
                            endDate = ((TextView) findViewById(R.id.edt_to_date)).getText().toString();
                        }
                        params.put("ActionToCall", "createDaftEvent");
                        params.put("is_draft", "0");
                        params.put("user_id", "" + AppPreferences.getAppPreferences(CreateEventActivityThird.this).getStringValue("USERID"));
                        String eventId;
                        // The eventId is chosen the same way as in moveToNextPage: the Intent
                        // extra first, then the stored preference.
                        if (getIntent().getStringExtra("eventId") != null && !getIntent().getStringExtra("eventId").isEmpty()) {
                            eventId = getIntent().getStringExtra("eventId");
                        } else {
                            eventId = AppPreferences.getAppPreferences(CreateEventActivityThird.this).getStringValue("eventId");
                        }
                        params.put("eventId", "" + eventId);
                        params.put("start_date", ((TextView) findViewById(R.id.edt_from_date)).getText().toString());
                        params.put("end_date", endDate);
                        params.put("phone", "" + ((TextView) findViewById(R.id.edt_phone)).getText().toString());
                        params.put("email", "" + ((EditText) findViewById(R.id.edt_email)).getText().toString());
                        params.put("website", "" + ((EditText) findViewById(R.id.edt_website)).getText().toString());
                        params.put("description", "" + ((EditText) findViewById(R.id.edt_event_des)).getText().toString());
                        params.put("attraction", "" + ((EditText) findViewById(R.id.edt_participent)).getText().toString());
                        Log.e("ReqDraft", "" + params);
                        return params;
                    }
                };
                // retry() throws, so a timed-out or refused attempt fails after one 30000 ms
                // timeout instead of being sent again; the retry
                // count returned here is only reported, never checked.
                eventRequest.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        // Each attempt waits 30000 ms.
                        return 30000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        // This number is only reported; retry() decides whether a request is sent
                        // again.
                        return 30000;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        throw error;
                    }
                });
                // Every save goes through the app's one request queue.
                BrimeDor.getInstance().addToRequestQueue(eventRequest, "req_createDaftEvent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept empty only to satisfy the interface; each date dialog gets its own listener in onClick.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

    }
}
