/*
 * Lists events for one category in a single-column grid and lets the user narrow them by date
 * range and city. onCreate wires the views and the reusable city dialog, then posts an unfiltered
 * request keyed by the saved location. callRequest fills eventList from the JSON reply and
 * refreshes CommonAdapter. The floating button opens a filter panel and runs callLocationRequest,
 * which fills both the dialog spinner and the panel spinner. The panel's date fields set dateFrom
 * and dateTo as yyyy/MM/dd text, and Search sends a filtered request; the menu's city dialog
 * stores its choice under the "location" preference, which unfiltered requests read.
 */
package com.brimedor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.adapter.CommonAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.ComingVo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Click handling, isOnline and the progress dialog come from BaseActivity. The activity itself is
 * registered as the click listener for the panel and dialog controls, so every such click passes
 * through onClick below.
 */
public class EventActivity extends BaseActivity {

    AppPreferences prefs;
    RecyclerView rcye_event;
    CommonAdapter adapter;
    private GridLayoutManager lLayout;
    private BottomSheetBehavior bottom_filter;
    /**
     * The same list object is handed to the adapter, and replies change it in place before calling
     * notifyDataSetChanged. It must therefore never be reassigned, or the adapter would keep
     * showing the old list.
     */
    ArrayList<ComingVo> eventList;
    boolean flagCalender = true;
    /**
     * Each holds zero-padded yyyy/MM/dd text, the pattern stringToDate parses. Both are null until
     * a date is picked, and dateTo is emptied again whenever a new start is chosen.
     */
    String dateFrom, dateTo;
    /**
     * City names from the last successful location reply. It stays null until then, and the menu
     * handler uses that to decide whether a fetch is still needed.
     */
    String[] locationType;
    /**
     * Built once by countryPopUp and reused every time the menu item shows it, so the spinner
     * inside it keeps its adapter between shows.
     */
    Dialog dialog;
    PopupWindow pwindo;
    /**
     * Chooses the request mode. False posts getevents by the saved location and appends to the
     * list; true posts geteventsfilter with the panel's dates and city and replaces the list.
     */
    boolean isFilterData = false;
    String date_range = "";
    /**
     * City picked in the filter panel spinner. Search requires it to be non-empty, and it is sent
     * as location_filter.
     */
    String country = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText("" + ApiConstant.TITLE);
        prefs = AppPreferences.getAppPreferences(getApplicationContext());
        FloatingActionButton fa_filter = (FloatingActionButton) findViewById(R.id.fab_filter);
        fa_filter.setOnClickListener(this);
        // The filter panel's controls work whether or not the city list has loaded.
        findViewById(R.id.edt_date_range_from).setOnClickListener(this);
        findViewById(R.id.edt_date_range_to).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        eventList = new ArrayList<>();
        rcye_event = (RecyclerView) findViewById(R.id.recycler_common);
        getResources().getDimensionPixelSize(R.dimen.margin_1);
        adapter = new CommonAdapter(EventActivity.this, eventList);
        lLayout = new GridLayoutManager(this, 1);
        rcye_event.setLayoutManager(lLayout);
        rcye_event.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must run before any location reply arrives, because that reply looks up the country
        // spinner inside this dialog.
        countryPopUp();

        // The first load is unfiltered and uses whatever city the preferences hold, possibly none.
        if (isOnline(true)) {
            isFilterData = false;
            callRequest(isFilterData);
        }
    }

    /**
     * City last picked in the dialog spinner; the Done button writes it to the saved location.
     */
    String dialogCountry = "";

    /**
     * Returns null for null input. With a ParsePosition, SimpleDateFormat returns null on
     * unparsable text instead of throwing, so callers must check the result.
     */
    private Date stringToDate(String aDate) {

        if (aDate == null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        return simpledateformat.parse(aDate, pos);

    }

    ArrayAdapter adapterLocation;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each opening of the panel fetches the city list again, so both spinners are rebuilt
            // from a fresh reply.
            case R.id.fab_filter:
                if (isOnline(true)) {
                    callLocationRequest();
                    findViewById(R.id.fab_filter).setVisibility(View.GONE);
                    findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top_translation);
                    findViewById(R.id.layout_filter).setAnimation(animation);
                    animation.start();
                }
                break;
            case R.id.iv_close_dialog:
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom_translation);
                findViewById(R.id.layout_filter).setAnimation(animation);
                animation.start();
                findViewById(R.id.fab_filter).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_filter).setVisibility(View.GONE);
                break;
            case R.id.edt_date_range_from:
                try {
                    final Calendar now = Calendar.getInstance();
                    try {
                        // Picking a new start throws away the end date, so an end chosen against
                        // an older start cannot remain; the user has to pick To again.
                        dateTo = "";
                        ((EditText) findViewById(R.id.edt_date_range_to)).setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    com.borax12.materialdaterangepicker.date.DatePickerDialog dpd = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(
                            new com.borax12.materialdaterangepicker.date.DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(com.borax12.materialdaterangepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                    flagCalender = true;
                                    // Months arrive zero-based, hence the +1. The three branches
                                    // pad month and day to two digits. Month index 2 with day 5
                                    // gives year/03/05, the second branch overriding the first.
                                    // Index 2 with day 15 gives year/03/15, index 10 with day 5
                                    // gives year/11/05, and index 10 with day 20 gives year/11/20.
                                    int mon = monthOfYear + 1;
                                    if ((monthOfYear + 1) < 10) {
                                        dateFrom = year + "/0" + mon + "/" + dayOfMonth;
                                    }
                                    if (dayOfMonth < 10) {
                                        dateFrom = year + (mon < 10 ? "/0" : "/") + mon + "/0" + dayOfMonth;
                                    }
                                    if ((monthOfYear + 1) >= 10 && dayOfMonth >= 10) {
                                        dateFrom = year + "/" + mon + "/" + dayOfMonth;
                                    }
                                    ((EditText) findViewById(R.id.edt_date_range_from)).setText("" + dateFrom);
                                    Log.e("dateFrom:", dateFrom + " dateTo:" + dateTo);
                                }
                            },
                            now.get(Calendar.YEAR), // Initial year selection
                            now.get(Calendar.MONTH), // Initial month selection
                            now.get(Calendar.DAY_OF_MONTH), // Initial day selection
                            now.get(Calendar.YEAR), // Initial year selection
                            now.get(Calendar.MONTH), // Initial month selection
                            now.get(Calendar.DAY_OF_MONTH), // Initial day selection
                            "dob",
                            "Date From"
                    );
                    dpd.setShowsDialog(true);
                    // The earliest start that can be picked is today.
                    dpd.setMinDate(now);
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                    dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            flagCalender = true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edt_date_range_to:
                try {
                    final Calendar now = Calendar.getInstance();
                    // The end picker opens only once a start exists; without one a toast asks for
                    // it.
                    if (dateFrom != null && !dateFrom.isEmpty()) {
                        try {
                            // Starts the end picker at the chosen start, and setMinDate below
                            // forbids earlier ends. If the start does not parse, the
                            // NullPointerException is caught and today is used instead.
                            now.setTimeInMillis(stringToDate(dateFrom).getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        com.borax12.materialdaterangepicker.date.DatePickerDialog dpd = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(
                                new com.borax12.materialdaterangepicker.date.DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(com.borax12.materialdaterangepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                        flagCalender = true;
                                        int mon = monthOfYear + 1;
                                        if ((monthOfYear + 1) < 10) {
                                            dateTo = year + "/0" + mon + "/" + dayOfMonth;
                                        }
                                        if (dayOfMonth < 10) {
                                            dateTo = year + (mon < 10 ? "/0" : "/") + mon + "/0" + dayOfMonth;
                                        }
                                        if ((monthOfYear + 1) >= 10 && dayOfMonth >= 10) {
                                            dateTo = year + "/" + mon + "/" + dayOfMonth;
                                        }
                                        ((EditText) findViewById(R.id.edt_date_range_to)).setText("" + dateTo);
                                        Log.e("dateFrom:", dateFrom + " dateTo:" + dateTo);
                                    }
                                },
                                now.get(Calendar.YEAR), // Initial year selection
                                now.get(Calendar.MONTH), // Initial month selection
                                now.get(Calendar.DAY_OF_MONTH), // Initial day selection
                                now.get(Calendar.YEAR), // Initial year selection
                                now.get(Calendar.MONTH), // Initial month selection
                                now.get(Calendar.DAY_OF_MONTH), // Initial day selection
                                "dob",
                                "Date From"
                        );
                        dpd.setMinDate(now);
                        dpd.setShowsDialog(true);
                        dpd.show(getFragmentManager(), "Datepickerdialog");
                        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                flagCalender = true;
                            }
                        });
                    } else {
                        Toast.makeText(EventActivity.this, "Please select event from date first", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_search:
                try {
                    // Checks run in the order start, end, city, and the first one missing shows
                    // its toast; the dates are parsed only after all three are present.
                    if (dateFrom != null && !dateFrom.isEmpty()) {
                        if (dateTo != null && !dateTo.isEmpty()) {
                            if (country != null && !country.isEmpty()) {
                                Date dateFrom1 = stringToDate(dateFrom);
                                Date dateTo1 = stringToDate(dateTo);
                                // Only the parsed end date decides whether the search goes ahead.
                                if (dateTo1 != null) {
                                    isFilterData = true;
                                    // The panel closes before the online check, so with no
                                    // connection it closes without sending a request.
                                    animation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom_translation);
                                    findViewById(R.id.layout_filter).setAnimation(animation);
                                    animation.start();
                                    findViewById(R.id.fab_filter).setVisibility(View.VISIBLE);
                                    findViewById(R.id.layout_filter).setVisibility(View.GONE);
                                    if (isOnline(true)) {
                                        isFilterData = true;
                                        callRequest(isFilterData);
                                    }
                                } else {
                                    Toast.makeText(this, "Please select event date", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "Please select country", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "Please select event to date", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Please select event from date", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Close icon inside the city dialog.
            case R.id.iv_clos_dialog:
                dialog.dismiss();
                break;
            // Saves the dialog's city and reloads unfiltered, by that city. The list is cleared
            // here because unfiltered responses append to eventList without clearing it.
            case R.id.btn_done:
                prefs = AppPreferences.getAppPreferences(getApplicationContext());
                prefs.putStringValue("location", dialogCountry);
                eventList.clear();
                isFilterData = false;
                callRequest(isFilterData);
                dialog.dismiss();
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    /**
     * Returns the first position whose text matches myString ignoring case. It returns 0 when
     * nothing matches or the spinner is empty, so an unknown saved city selects the first entry.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Shows the city dialog. If the city list is loaded, the saved location is preselected
            // first. Otherwise the dialog opens empty and the list is fetched, and the reply fills
            // the spinner.
            case R.id.nav_my_influ:
                if (locationType != null && locationType.length >= 0) {
                    if (!AppPreferences.getAppPreferences(EventActivity.this).getStringValue("location").equalsIgnoreCase("")) {
                        dialogLocation.setSelection(getIndex(dialogLocation, AppPreferences.getAppPreferences(EventActivity.this).getStringValue("location")));
                    }
                    dialog.show();
                } else {
                    dialog.show();
                    if (isOnline(true)) {
                        callLocationRequest();
                    }
                }

                return true;
            case android.R.id.home:
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    Spinner dialogLocation;

    /**
     * Builds the dialog's view without showing it, and routes its Done and close controls to
     * onClick. A failure here is only logged.
     */
    private void countryPopUp() {
        try {
            dialog = new Dialog(EventActivity.this);
            dialog.getWindow().getAttributes();
            // requestWindowFeature has to come before setContentView, which is why it runs first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dailog_location);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            ((Button) dialog.findViewById(R.id.btn_done)).setOnClickListener(this);
            ((ImageView) dialog.findViewById(R.id.iv_clos_dialog)).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the events request for the category passed in the intent extra categoryId. The
     * parameter shadows the field, and it decides both the action sent and whether the list is
     * cleared when the reply arrives.
     */
    private void callRequest(final boolean isFilterData) {
        showProgressDialog();
        try {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.e("resfeature", "" + response);
                            dismissProgressDialog();
                            try {
                                // A filtered reply replaces the list, while an unfiltered one
                                // appends to it.
                                if (isFilterData) {
                                    eventList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                JSONObject jsonObject = new JSONObject(response);

                                // Any status other than true, ignoring case, adds nothing, but the
                                // empty-state view below is still updated.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    // Each info entry needs id, title, start, end, city and cover.
                                    // A missing key throws JSONException, caught below. The
                                    // entries added so far are kept, but the empty-state update
                                    // and the adapter refresh are skipped.
                                    for (int i = 0; i < jsonObject.getJSONArray("info").length(); i++) {
                                        JSONObject obj = jsonObject.getJSONArray("info").getJSONObject(i);
                                        ComingVo comingVo = new ComingVo();
                                        comingVo.setId(obj.getString("id"));
                                        comingVo.setTitle(obj.getString("title"));
                                        comingVo.setEventdate(obj.getString("start"));
                                        comingVo.setEventenddate(obj.getString("end"));
                                        comingVo.setEventLocation(obj.getString("city"));
                                        comingVo.setImg(obj.getString("cover"));
                                        eventList.add(comingVo);
                                    }
                                }
                                // The empty-state view follows the list: it shows only when the
                                // list holds nothing.
                                if (eventList.size() > 0) {
                                    findViewById(R.id.linear_no_data).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.linear_no_data).setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();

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
                    if (isFilterData) {
                        params.put("ActionToCall", "geteventsfilter");
                        params.put("date_range", "" + ((EditText) findViewById(R.id.edt_date_range_from)).getText().toString().trim() + " - " + ((EditText) findViewById(R.id.edt_date_range_to)).getText().toString().trim());
                        params.put("location_filter", "" +country);
                    } else {
                        params.put("ActionToCall", "getevents");
                        params.put("location", "" + prefs.getStringValue("location"));
                    }
                    // Both modes send the category, which needs the launching intent to carry
                    // extras; without them this throws inside the request.
                    params.put("cat", "" + getIntent().getExtras().getString("categoryId"));
                    Log.e("filter_params", "" + params);
                    return params;
                }

            };
            // The timeout is 30000 ms. retry rethrows the error, so Volley gives up after the
            // first failure and calls the error listener.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
            // Queued through the application singleton under the tag req_getevents.
            BrimeDor.getInstance().addToRequestQueue(jsonObjectRequest, "req_getevents");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fetches the city list and fills two spinners from the same array: the country dialog's
     * spinner and the filter panel's spinner.
     */
    private void callLocationRequest() {
        showProgressDialog();
        try {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.e("resfeature", "" + response);
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    // One array, sized to the info length, backs both spinner
                                    // adapters below.
                                    locationType = new String[jsonObject.getJSONArray("info").length()];
                                    int chosedItem = 0;
                                    for (int i = 0; i < jsonObject.getJSONArray("info").length(); i++) {
                                        JSONObject obj = jsonObject.getJSONArray("info").getJSONObject(i);
                                        locationType[i] = obj.getString("city");
                                        // Records the position of the panel's current city so it
                                        // stays selected when the panel is reopened. With several
                                        // matches the last one wins; with none, position 0 is
                                        // used.
                                        if (country != null && !country.isEmpty() && obj.getString("city") != null && obj.getString("city").equalsIgnoreCase(country)) {
                                            chosedItem = i;
                                        }
                                    }
                                    // Found inside the dialog, so countryPopUp must already have
                                    // set its content view.
                                    dialogLocation = (Spinner) dialog.findViewById(R.id.spinner_country);
                                    adapterLocation = new ArrayAdapter(EventActivity.this, android.R.layout.simple_spinner_item, locationType);
                                    adapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    dialogLocation.setAdapter(adapterLocation);
                                    adapterLocation.notifyDataSetChanged();
                                    // Every dialog selection is written straight to the saved
                                    // location, even before Done is pressed.
                                    dialogLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                            dialogCountry = arg0.getItemAtPosition(position).toString();
                                            AppPreferences.getAppPreferences(EventActivity.this).putStringValue("location", dialogCountry);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {
                                        }
                                    });
                                    // Restores the saved city in the dialog spinner; getIndex
                                    // falls back to the first entry.
                                    if (!AppPreferences.getAppPreferences(EventActivity.this).getStringValue("location").equalsIgnoreCase("")) {
                                        dialogLocation.setSelection(getIndex(dialogLocation, AppPreferences.getAppPreferences(EventActivity.this).getStringValue("location")));
                                    }
                                    // The panel spinner's selection sets country, the city that
                                    // Search checks and sends.
                                    Spinner spLoxation = (Spinner) findViewById(R.id.spLocation);
                                    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(EventActivity.this, android.R.layout.simple_spinner_item, locationType); //selected item will look like a spinner set from XML
                                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spLoxation.setAdapter(spinnerArrayAdapter);
                                    spLoxation.setSelection(chosedItem);

                                    spLoxation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                            country = arg0.getItemAtPosition(position).toString();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {
                                        }
                                    });
                                } else {
                                    // On a status other than true, the server's msg is shown as a
                                    // toast and any earlier spinner adapters stay in place.
                                    jsonObject = new JSONObject(response);
                                    Toast.makeText(EventActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                                adapter.notifyDataSetChanged();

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
                    // The location request carries only this action, with no category or city.
                    params.put("ActionToCall", "getlocation");
                    return params;
                }

            };
            // Uses the same single-attempt policy and 30000 ms timeout as the events request.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
            BrimeDor.getInstance().addToRequestQueue(jsonObjectRequest, "req_getlocation");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
