/*
 * Collects the details of one event ticket on a scrolling form, then either submits them with the
 * whole event or updates an existing ticket on the server. In create mode each validated form is
 * appended as one element to parallel static JSONArrays on ApiConstant. saveLocal copies those
 * arrays into CreateEventActivityOne.mainObject, and submitCreateEventRequest posts that object
 * with action createevent. Each Add opens a new instance for the next ticket, and each back press
 * drops the newest element again. In update mode a ticket is loaded with getEventTicketDetails and
 * the edited values are posted with createticket.
 */
package com.brimedor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.brimedor.adapter.DynamicFieldAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.CurrencyVo;
import com.brimedor.vo.DynamicFieldVO;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AppBarLayout.OnOffsetChangedListener so the back button can shrink as the header
 * collapses. Views register with setOnClickListener(this), and onClick overrides and calls a super
 * method, so BaseActivity supplies the click listener interface.
 */
public class AddTicketInfoActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Read only in saveLocal, where it supplies the USERID value written as user_id.
     */
    AppPreferences prefs;
    /**
     * Created by dialogSuccess. Its OK view is routed to onClick, which dismisses it before moving
     * to HomeActivity.
     */
    Dialog succeDialog;
    /**
     * spSeat is bound in onCreate and the other three in addSpinnerData. validateTicketForm treats
     * position 0 of the seat, multi-member and additional-info spinners as no choice made.
     */
    Spinner spSeat, spStatus, spMultiMember, spAdditionalInfo;
    /**
     * Total scroll range of the app bar. It is read once, on the first offset change while it is
     * still zero, and is then the divisor for the collapse percentage.
     */
    private int mMaxScrollSize;
    /**
     * True while the back button is scaled down to zero, so each threshold crossing starts its
     * animation only once.
     */
    private boolean mIsImageHidden;
    boolean flagCalender = true;
    /**
     * Parsed validity and selling ranges, set by the date pickers or from loaded ticket details.
     * Changing either validity date clears both selling dates, because the selling range must be
     * picked again inside the new validity.
     */
    Date validitydateFrom, validitydateTo, sellingdateFrom, sellingdateTo;
    /**
     * Taken from the tID extra in update mode. While it stays empty, no details are loaded and the
     * time pickers are not preset.
     */
    private String ticketId = "";
    /**
     * Event id from the eId extra in update mode, sent as the event parameter of the update
     * request.
     */
    private String eId = "";
    /**
     * Selling dates as last picked, in yyyy/MM/dd form. The selling-to handler writes sdateFrom
     * back into the selling-from field.
     */
    String sdateFrom = "";
    String sdateTo = "";
    /**
     * Hour and minute text cut from the start of the loaded timevalue, used to preset both time
     * pickers in update mode. It stays null until ticket details have arrived.
     */
    String[] splitArray;
    /**
     * Reset to the current moment each time a time picker opens, supplying that picker's initial
     * hour and minute.
     */
    Calendar time;
    /**
     * Validity dates as last picked, in yyyy/MM/dd form. validateTicketForm accepts equal strings
     * as a one-day range, even though the Date fields then compare equal rather than after.
     */
    String tdateFrom = "";
    String tdateTo = "";
    /**
     * Null until the currency response arrives. Position 0 holds the Select prompt, so spinner
     * position p maps to currencyList index p - 1.
     */
    Spinner spCurrency;
    /**
     * Currencies in server order, matching spinner positions 1 to n.
     */
    ArrayList<CurrencyVo> currencyList;
    /**
     * Currency names joined with |. On each successful response it is rebuilt from empty and split
     * again to fill the spinner.
     */
    String currencyStr = "INR|USD|EUR";
    String ticketType = "";
    /**
     * Spinner position held back when ticket details arrive before the currency spinner exists.
     * getCurrencyAndFields applies it after setting the adapter, but only when it is above 0.
     */
    int currencySelection = 0;
    /**
     * Extra-field selection dialog built by openFieldPopup.
     */
    Dialog dialog;
    /**
     * Extra fields offered for the ticket. Their checked flags are set through the popup and by
     * loaded details, and are read when the form is appended or an update is sent.
     */
    ArrayList<DynamicFieldVO> fieldsList = new ArrayList
            <>();
    /**
     * False while the field popup is open, so a second tap on the fields box does not stack
     * another dialog. The popup's dismiss listener sets it back to true.
     */
    boolean dialogFlag = true;

    /**
     * Builds the form in a fixed order: starts the currency and field request, hooks watchers and
     * click listeners, shapes the layout by ticket type and action, fills the spinners and, in
     * update mode, starts loading the ticket. getIntent().getExtras() must be non-null and must
     * carry action. type may be absent; it only decides the header text and whether the Free
     * layout is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ticket_info);
        prefs = AppPreferences.getAppPreferences(getApplicationContext());
        ((Button) findViewById(R.id.btn_add)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);

        // The response arrives later, possibly before or after the ticket details.
        // currencySelection covers the case where the details arrive first.
        getCurrencyAndFields();

        // Bound here because addSpinnerData attaches its adapter and its selection listener.
        spSeat = (Spinner) findViewById(R.id.sptickect);

        final AppBarLayout appbarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Lets onOffsetChanged shrink and restore the back button while the header collapses and
        // expands.
        appbarLayout.addOnOffsetChangedListener(this);
        // Without a type extra, ticketType keeps its empty default.
        if (getIntent().getExtras().getString("type") != null) {
            ticketType = getIntent().getExtras().getString("type");
        }

        // ticketType is never null here, since it starts empty and only takes non-null values, so
        // the suffix is always built. For type Paid, the header reads Ticket Type followed by
        // (Paid) in white.
        String type = ticketType != null ? "<font color='#FFFFFF'>" + "(" + ticketType + ")" + "</font>" : "";
        ((TextView) findViewById(R.id.tv_ticket_type)).setText(Html.fromHtml("Ticket Type " + type));
        ((EditText) findViewById(R.id.edt_ticket_name)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_ticket_name)));
        ((EditText) findViewById(R.id.edt_ticket_validity_from)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_ticket_validity_from)));
        ((EditText) findViewById(R.id.edt_ticket_validity_to)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_ticket_validity_to)));
        ((EditText) findViewById(R.id.edt_selling_from)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_selling_from)));
        ((EditText) findViewById(R.id.edt_selling_to)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_selling_to)));
        ((EditText) findViewById(R.id.edt_timing_from)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_timing_from)));
        ((EditText) findViewById(R.id.edt_timing_to)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_timing_to)));
        ((EditText) findViewById(R.id.edt_nom)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_nom)));
        ((EditText) findViewById(R.id.edt_availble_seat)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_availble_seat)));
        ((EditText) findViewById(R.id.edt_terms_event)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_terms_event)));
        ((EditText) findViewById(R.id.edt_info)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_info)));
        ((FloatingActionButton) findViewById(R.id.fab_back)).setOnClickListener(this);
        // A Free ticket hides Add, price, tax and currency, and attaches no watchers to price or
        // tax. Otherwise those groups show, and Add is hidden in update mode because an update
        // edits one ticket only.
        if (ticketType.equalsIgnoreCase("Free")) {
            ((Button) findViewById(R.id.btn_add)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.linear_price)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.linear_tax)).setVisibility(View.GONE);
            findViewById(R.id.linear_currency).setVisibility(View.GONE);
        } else {
            ((EditText) findViewById(R.id.edt_price)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_price)));
            ((EditText) findViewById(R.id.edt_tax)).addTextChangedListener(new MyCreateEventValidation((EditText) findViewById(R.id.edt_tax)));
            ((LinearLayout) findViewById(R.id.linear_price)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linear_price)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linear_tax)).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_currency).setVisibility(View.VISIBLE);
            // The action extra must be present, since equalsIgnoreCase is called on it directly.
            if (getIntent().getExtras().getString("action").equalsIgnoreCase("update")) {
                ((Button) findViewById(R.id.btn_add)).setVisibility(View.GONE);
            } else {
                ((Button) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
            }
        }

        ((EditText) findViewById(R.id.edt_ticket_validity_from)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_ticket_validity_to)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_selling_from)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_selling_to)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_timing_from)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_timing_to)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_fields)).setOnClickListener(this);
        // These three icons open the explanation dialogs handled at the end of onClick.
        findViewById(R.id.info_additional).setOnClickListener(this);
        findViewById(R.id.info_fields).setOnClickListener(this);
        findViewById(R.id.info_multi).setOnClickListener(this);
        // The adapters must be in place before loaded details select spinner positions by item
        // text.
        addSpinnerData();
        // Details load only with a non-empty ticket id and a network connection; otherwise the
        // form stays blank.
        if (getIntent().getExtras().getString("action").equalsIgnoreCase("update")) {
            ticketId = getIntent().getExtras().getString("tID");
            eId = getIntent().getExtras().getString("eId");
            if (!ticketId.equalsIgnoreCase("") && isOnline(true)) {
                getEeventTicketDetail();
            }
        }
    }

    /**
     * Binds the four spinners to their string-array resources with a shared item layout. The seat
     * and additional-info spinners also show or hide the inputs that depend on them.
     */
    private void addSpinnerData() {
        ArrayAdapter<CharSequence> tprefAdapter = ArrayAdapter.createFromResource(this, R.array.ticket_seat_type, R.layout.ticket_spinner_selector);
        tprefAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSeat.setAdapter(tprefAdapter);
        spSeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the resource text at the chosen position with Unlimited, ignoring case.
                // INVISIBLE keeps the seat field's space in the layout, so the fields below do not
                // shift when Unlimited is picked.
                if (getResources().getStringArray(R.array.ticket_seat_type)[position].equalsIgnoreCase("Unlimited")) {
                    findViewById(R.id.til_availble_seat).setVisibility(View.INVISIBLE);
                    findViewById(R.id.edt_availble_seat).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.til_availble_seat).setVisibility(View.VISIBLE);
                    findViewById(R.id.edt_availble_seat).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spStatus = (Spinner) findViewById(R.id.spstatus);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.status, R.layout.ticket_spinner_selector);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(adapter);

        spMultiMember = (Spinner) findViewById(R.id.sp_multi_member);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.multi_member, R.layout.ticket_spinner_selector);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMultiMember.setAdapter(adapter2);

        spAdditionalInfo = (Spinner) findViewById(R.id.sp_additional_info);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.additional_info, R.layout.ticket_spinner_selector);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAdditionalInfo.setAdapter(adapter3);
        spAdditionalInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any choice other than Yes sets the additional-info block to GONE, which
                // collapses it entirely.
                if (parent.getItemAtPosition(position).toString().equalsIgnoreCase("Yes")) {
                    findViewById(R.id.linear_add_info).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.linear_add_info).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens a dialog that lists fieldsList in a RecyclerView through DynamicFieldAdapter. Continue
     * reads the checked flags back from fieldsList, so choices persist across openings, and writes
     * the checked labels into the fields box.
     */
    private void openFieldPopup() {

        // Only one popup can exist at a time; taps while it is open do nothing.
        if (dialogFlag) {
            dialogFlag = false;
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_dynamic_fields);
            dialog.setCancelable(true);
            ((TextView) dialog.findViewById(R.id.text_title)).setText("Fields");
            RecyclerView recycler = (RecyclerView) dialog.findViewById(R.id.recyclerview);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(new DynamicFieldAdapter(fieldsList, this));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the current window attributes first, so only width, height and gravity
            // change: full width, height fitted to content, centered.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            // Runs on every dismissal, whether from Continue, back or an outside touch (the dialog
            // is cancelable), so dialogFlag always returns to true.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    dialogFlag = true;
                }
            });
            ((Button) dialog.findViewById(R.id.btn_continue)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins checked labels with ", " in list order. With labels A, B, C and only A
                    // and C checked, the box reads A, C; with none checked it becomes empty.
                    String items = "";
                    for (DynamicFieldVO object :
                            fieldsList) {
                        if (object.isChecked()) {
                            if (items.isEmpty()) {
                                items = object.getLabel();
                            } else {
                                items = items + ", " + object.getLabel();
                            }
                        }
                    }
                    ((EditText) findViewById(R.id.edt_fields)).setText(items);
                    // This dismissal also fires the dismiss listener, which lets openFieldPopup
                    // build a new dialog next time.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Converts a 24-hour hour and minute into h:mm AM/PM text with no leading zero on the hour,
     * the form that checktimings parses. Examples: 0,5 gives 12:05 AM; 9,30 gives 9:30 AM; 12,0
     * gives 12:00 PM; 17,45 gives 5:45 PM.
     */
    private String formatTime(int hour, int minute) {
        String time;
        String formattedMinute;

        // minute / 10 is 0 exactly for 0 to 9, and those minutes get a leading zero, so 7 becomes
        // 07.
        if (minute / 10 == 0) {
            formattedMinute = "0" + minute;
        } else {
            formattedMinute = "" + minute;
        }

        if (hour == 0) {
            time = "12" + ":" + formattedMinute + " AM";
        } else if (hour < 12) {
            time = hour + ":" + formattedMinute + " AM";
        } else if (hour == 12) {
            time = "12" + ":" + formattedMinute + " PM";
        } else {
            // Afternoon hours drop by 12, so 13 becomes 1 and 23 becomes 11.
            int temp = hour - 12;
            time = temp + ":" + formattedMinute + " PM";
        }


        return time;
    }

    /**
     * Parses yyyy/MM/dd text, the form the pickers write, into a Date at midnight in the default
     * time zone. The ParsePosition overload returns null instead of throwing when the text does
     * not parse, and null input also gives null.
     */
    private Date stringToDate(String source) {
        if (source == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        return simpledateformat.parse(source, pos);
    }

    /**
     * Scales the back button to zero once the header has collapsed by 20 percent or more, and back
     * to full size below that. With a range of 400 and an offset of -100, the percentage is 100 *
     * 100 / 400 = 25, so the button hides.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The range is read once and cached for later events.
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        int currentScrollPercentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

        // The mIsImageHidden check makes each direction's animation start only at the crossing,
        // not on every offset event past it.
        if (currentScrollPercentage >= 20) {
            if (!mIsImageHidden) {
                mIsImageHidden = true;
                ViewCompat.animate(((FloatingActionButton) findViewById(R.id.fab_back))).scaleY(0).scaleX(0).start();
            }
        }

        if (currentScrollPercentage < 20) {
            if (mIsImageHidden) {
                mIsImageHidden = false;
                ViewCompat.animate(((FloatingActionButton) findViewById(R.id.fab_back))).scaleY(1).scaleX(1).start();
            }
        }
    }

    /**
     * Fetches one ticket with action getEventTicketDetails and fills the form from the info
     * object. Server dates arrive as yyyy-MM-dd. They are shown with slashes, matching what the
     * pickers write, and are also parsed into the Date fields that the picker and form checks
     * compare. The progress dialog is closed on success, on a false status, on parse errors and on
     * network errors.
     */
    private void getEeventTicketDetail() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            try {
                                JSONObject jobj = new JSONObject(response);
                                // With a false status nothing is filled and only the progress
                                // dialog closes.
                                if (jobj.getBoolean("status")) {

                                    ((EditText) findViewById(R.id.edt_ticket_name)).setText(jobj.getJSONObject("info").getString("name"));
                                    ((EditText) findViewById(R.id.edt_ticket_validity_from)).setText(jobj.getJSONObject("info").getString("datefrom").replace("-", "/"));
                                    ((EditText) findViewById(R.id.edt_ticket_validity_to)).setText(jobj.getJSONObject("info").getString("dateto").replace("-", "/"));
                                    ((EditText) findViewById(R.id.edt_selling_from)).setText(jobj.getJSONObject("info").getString("sellfromdate").replace("-", "/"));
                                    ((EditText) findViewById(R.id.edt_selling_to)).setText(jobj.getJSONObject("info").getString("selltillfdate").replace("-", "/"));
                                    // timevalue holds both times joined by a dash. 10:00 AM - 6:00
                                    // PM yields start 10:00 AM and end 6:00 PM; text without a
                                    // dash leaves the end empty.
                                    String strTimes = jobj.getJSONObject("info").getString("timevalue");
                                    String start = "";
                                    String end = "";
                                    try {
                                        if (strTimes != null && !strTimes.isEmpty()) {
                                            String[] parts = strTimes.split("-");
                                            start = parts[0].trim();
                                            if (parts.length > 1) {
                                                end = parts[1].trim();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((EditText) findViewById(R.id.edt_timing_from)).setText(start);
                                    ((EditText) findViewById(R.id.edt_timing_to)).setText(end);
                                    ((EditText) findViewById(R.id.edt_nom)).setText(jobj.getJSONObject("info").getString("noofmembers"));
                                    try {
                                        // active 1 selects status position 1 and anything else
                                        // selects position 2. submitCreateEventRequest also treats
                                        // position 1 as active.
                                        if (jobj.getJSONObject("info").getString("active").equalsIgnoreCase("1")) {
                                            spStatus.setSelection(1);
                                        } else {
                                            spStatus.setSelection(2);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Parsed with the server's dash format. A failure leaves
                                        // the earlier values in place and is only logged.
                                        validitydateFrom = new SimpleDateFormat("yyyy-MM-dd").parse(jobj.getJSONObject("info").getString("datefrom"));
                                        validitydateTo = new SimpleDateFormat("yyyy-MM-dd").parse(jobj.getJSONObject("info").getString("dateto"));
                                        sellingdateFrom = new SimpleDateFormat("yyyy-MM-dd").parse(jobj.getJSONObject("info").getString("sellfromdate"));
                                        sellingdateTo = new SimpleDateFormat("yyyy-MM-dd").parse(jobj.getJSONObject("info").getString("selltillfdate"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    ((EditText) findViewById(R.id.edt_price)).setText(jobj.getJSONObject("info").getString("price"));
                                    // Html.fromHtml renders stored markup as styled text in the
                                    // boxes. The tax value shares this try block, so a missing
                                    // addinfo or tnc key also leaves tax unset.
                                    try {
                                        if (jobj.getJSONObject("info").getString("addinfo") != null) {
                                            ((EditText) findViewById(R.id.edt_info)).setText(Html.fromHtml(jobj.getJSONObject("info").getString("addinfo")));
                                        }
                                        if (jobj.getJSONObject("info").getString("tnc") != null)
                                            ((EditText) findViewById(R.id.edt_terms_event)).setText(Html.fromHtml(jobj.getJSONObject("info").getString("tnc")));
                                        ((EditText) findViewById(R.id.edt_tax)).setText(jobj.getJSONObject("info").getString("tax"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // getIndex matches UnLimited against the seat items
                                        // ignoring case. Only the limited branch fills the seat
                                        // count.
                                        if (jobj.getJSONObject("info").getString("seats").equalsIgnoreCase("1")) {//Unlimited
                                            spSeat.setSelection(getIndex(spSeat, "UnLimited"));
                                        } else {
                                            spSeat.setSelection(getIndex(spSeat, "Limited"));
                                            ((EditText) findViewById(R.id.edt_availble_seat)).setText(jobj.getJSONObject("info").getString("availableseats"));

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The container is toggled here as well as by the
                                        // spinner's own listener.
                                        if (jobj.getJSONObject("info").getString("addinfo_show").equalsIgnoreCase("1")) {
                                            spAdditionalInfo.setSelection(getIndex(spAdditionalInfo, "Yes"));
                                            findViewById(R.id.linear_add_info).setVisibility(View.VISIBLE);
                                        } else {
                                            spAdditionalInfo.setSelection(getIndex(spAdditionalInfo, "No"));
                                            findViewById(R.id.linear_add_info).setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jobj.getJSONObject("info").getString("is_multipulInfo").equalsIgnoreCase("1")) {
                                            spMultiMember.setSelection(getIndex(spMultiMember, "Yes"));
                                        } else {
                                            spMultiMember.setSelection(getIndex(spMultiMember, "No"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The currency value is used directly as a spinner
                                        // position. If the currency spinner is not built yet, the
                                        // value is stored in currencySelection and applied when
                                        // the adapter is set.
                                        if (jobj.getJSONObject("info").getString("currency") != null) {
                                            int currencyIndex = Integer.parseInt(jobj.getJSONObject("info").getString("currency"));
                                            if (spCurrency == null) {
                                                currencySelection = currencyIndex;
                                            } else {
                                                spCurrency.setSelection(currencyIndex);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        JSONArray fields = jobj.getJSONObject("info").getJSONArray("fields");
                                        String fieldValue = "";
                                        // Fields are checked only when getCurrencyAndFields has
                                        // already filled fieldsList; if the details arrive first,
                                        // no field is marked and the box stays empty. For each
                                        // returned id, the first entry whose id matches ignoring
                                        // case is checked and its label appended, so the labels
                                        // follow the order of the returned array.
                                        if (fieldsList != null && fieldsList.size() > 0) {
                                            for (int k = 0; k < fields.length(); k++) {
                                                for (int i = 0; i < fieldsList.size(); i++) {
                                                    if (fields.getJSONObject(k).getString("id") != null && fields.getJSONObject(k).getString("id").equalsIgnoreCase(fieldsList.get(i).getId())) {
                                                        if (fieldValue.isEmpty()) {
                                                            if (fieldsList.get(i) != null) {
                                                                fieldValue = fieldsList.get(i).getLabel();
                                                                fieldsList.get(i).setChecked(true);

                                                            }
                                                        } else {
                                                            if (fieldsList.get(i) != null) {
                                                                fieldValue = fieldValue + ", " + fieldsList.get(i).getLabel();
                                                                fieldsList.get(i).setChecked(true);
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The joined labels are appended to the shared jsonFields
                                        // array as well as shown in the box.
                                        ApiConstant.jsonFields.put(fieldValue);
                                        ((EditText) findViewById(R.id.edt_fields)).setText(fieldValue);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Takes the first five characters of timevalue as the start
                                    // time and splits them on a dot or a colon. 10:30 AM gives 10
                                    // and 30, and 9:30 AM gives 9 and "30 ", which is trimmed
                                    // where the pickers parse it. Text shorter than five
                                    // characters throws, and the outer handler catches it.
                                    String timeVal = jobj.getJSONObject("info").getString("timevalue");
                                    String startTimeText = timeVal.substring(0, 5);
                                    if (startTimeText.contains(".")) {
                                        splitArray = startTimeText.split("\\.");
                                    } else {
                                        splitArray = startTimeText.split(":");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                            }
                            // Reached after a successful fill and after a caught error, so the
                            // progress dialog closes either way.
                            dismissProgressDialog();
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("fail", "" + volleyError);
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    AppPreferences.getAppPreferences(getApplicationContext());
                    Map<String, String> params = new HashMap<>();
                    params.put("ActionToCall", "getEventTicketDetails");
                    params.put("ticketId", "" + ticketId);
                    Log.d("Edit Ticket: ", "" + params);
                    return params;
                }
            };
            // Waits 30000 ms per attempt. retry rethrows the error, so Volley makes no further
            // attempt and the error listener runs after the first failure.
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
            // Queues the request under a tag for this action.
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_getEventTicketDetails");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the position of the first spinner item whose text equals myString ignoring case, or
     * 0 when nothing matches, so an unknown label falls back to the first item.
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

    /**
     * Handles every view registered with setOnClickListener(this), after the base class has seen
     * the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // Appends the current form to the shared arrays, copies the arrays into mainObject,
            // then opens a fresh form for the next ticket with the same type, eId and action
            // extras. CreateEventData must run before saveLocal so the copy includes this form,
            // and this screen stays on the back stack with its entry appended.
            case R.id.btn_add:
                if (validateTicketForm()) {
                    CreateEventData();
                    saveLocal();
                    startActivity(new Intent(AddTicketInfoActivity.this, AddTicketInfoActivity.class).putExtra("type", ticketType).putExtra("eId", getIntent().getExtras().getString("eId"))
                            .putExtra("action", getIntent().getExtras().getString("action")));
                }
                break;
            // Submit needs a connection in both modes. Update mode validates and posts the edited
            // ticket; create mode depends on whether Add is shown.
            case R.id.btn_submit:
                if (isOnline(true)) {
                    if (getIntent().getExtras().getString("action").equalsIgnoreCase("update")) {
                        if (isOnline(true)) {
                            if (validateTicketForm()) {
                                updateTicketInfo();
                            }
                        }
                    } else {
                        // btn_add is visible only when creating a non-Free ticket. In that case
                        // the current form is appended only when it validates. The request is sent
                        // as long as at least one ticket name entry exists.
                        if (((Button) findViewById(R.id.btn_add)).isShown()) {
                            if (validateTicketForm()) CreateEventData();
                            if (ApiConstant.jsonName.length() > 0) {
                                // saveLocal must run before the request, because the request sends
                                // mainObject as saveLocal left it.
                                saveLocal();
                                submitCreateEventRequest();
                            } else {
                                Toast.makeText(this, "Please add data first", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // When Add is hidden, this form must validate before it is appended,
                            // copied and sent.
                            if (validateTicketForm()) {
                                CreateEventData();
                                saveLocal();
                                submitCreateEventRequest();
                            }
                        }
                    }
                }
                break;
            case R.id.fab_back:
                onBackPressed();
                break;
            // The popup opens only after getCurrencyAndFields has filled fieldsList.
            case R.id.edt_fields:
                if (fieldsList.size() > 0) {
                    openFieldPopup();
                }
                break;
            // OK in the success dialog. finishAffinity closes this activity and those below it in
            // the task, so back from HomeActivity does not return to the ticket forms.
            case R.id.txt_done:
                succeDialog.dismiss();
                startActivity(new Intent(AddTicketInfoActivity.this, HomeActivity.class));
                finishAffinity();
                break;
            case R.id.edt_ticket_validity_from:
                // The picker opens on today's date.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                flagCalender = true;
                                // Builds yyyy/MM/dd with a zero-padded month and day. monthOfYear
                                // is zero-based, hence the +1: month index 2 and day 5 give 03 and
                                // 05.
                                if (dayOfMonth < 10 && (monthOfYear + 1) < 10) {
                                    tdateFrom = year + "/0" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                } else if (dayOfMonth < 10 && (monthOfYear + 1) >= 10) {
                                    tdateFrom = year + "/" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                } else if (dayOfMonth >= 10 && (monthOfYear + 1) < 10) {
                                    tdateFrom = year + "/0" + (monthOfYear + 1) + "/" + dayOfMonth;
                                } else {
                                    tdateFrom = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                                }
                                Date selecteddateFrom = stringToDate(tdateFrom);
                                // A from date after the current validity-to is refused with a
                                // toast and nothing changes. Otherwise it is kept, and both
                                // selling dates are cleared so they are picked again inside the
                                // new range.
                                if (validitydateTo != null && selecteddateFrom != null && selecteddateFrom.after(validitydateTo)) {
                                    Toast.makeText(AddTicketInfoActivity.this, "Validity To date should be after From date", Toast.LENGTH_LONG).show();
                                } else {

                                    validitydateFrom = selecteddateFrom;
                                    ((EditText) findViewById(R.id.edt_ticket_validity_from)).setText("" + tdateFrom);
                                    ((EditText) findViewById(R.id.edt_selling_from)).setText("");
                                    ((EditText) findViewById(R.id.edt_selling_to)).setText("");
                                    sellingdateFrom = null;
                                    sellingdateTo = null;
                                }
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH),
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH),

                        "dob", "Validity From"
                );
                dpd.setShowsDialog(true);
                // Dates before today cannot be picked.
                dpd.setMinDate(now);
                dpd.show(getFragmentManager(), "Datepickerdialog");
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        flagCalender = true;
                    }
                });
                break;

            case R.id.edt_ticket_validity_to:
                // The to picker needs a from date first, because it opens on that date and uses it
                // as the minimum.
                if (validitydateFrom == null) {
                    Toast.makeText(this, "Please select ticket validity from date first.", Toast.LENGTH_SHORT).show();
                } else {
                    Calendar calender = Calendar.getInstance();
                    calender.setTimeInMillis(validitydateFrom.getTime());
                    DatePickerDialog dpd1 = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                    flagCalender = true;
                                    if (dayOfMonth < 10 && (monthOfYear + 1) < 10) {
                                        tdateTo = year + "/0" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                    } else if (dayOfMonth < 10 && (monthOfYear + 1) >= 10) {
                                        tdateTo = year + "/" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                    } else if (dayOfMonth >= 10 && (monthOfYear + 1) < 10) {
                                        tdateTo = year + "/0" + (monthOfYear + 1) + "/" + dayOfMonth;
                                    } else {
                                        tdateTo = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                                    }


                                    // Only a to date earlier than from is refused, so a same-day
                                    // range is allowed.
                                    Date comparedate = stringToDate(tdateTo);
                                    if (comparedate != null && validitydateFrom != null && comparedate.before(validitydateFrom)) {
                                        Toast.makeText(AddTicketInfoActivity.this, "Validity To date should be after From date", Toast.LENGTH_LONG).show();
                                    } else {
                                        ((EditText) findViewById(R.id.edt_ticket_validity_to)).setText("" + tdateTo);
                                        ((EditText) findViewById(R.id.edt_selling_from)).setText("");
                                        ((EditText) findViewById(R.id.edt_selling_to)).setText("");
                                        sellingdateFrom = null;
                                        sellingdateTo = null;
                                        validitydateTo = comparedate;
                                        // An empty from field is filled with the to date, which
                                        // makes a one-day range.
                                        if (((EditText) findViewById(R.id.edt_ticket_validity_from)).getText() != null && (((EditText) findViewById(R.id.edt_ticket_validity_from)).getText()).toString().isEmpty()) {
                                            validitydateFrom = comparedate;
                                            ((EditText) findViewById(R.id.edt_ticket_validity_from)).setText("" + tdateTo);
                                        }
                                    }
                                }
                            },
                            calender.get(Calendar.YEAR),
                            calender.get(Calendar.MONTH),
                            calender.get(Calendar.DAY_OF_MONTH),
                            calender.get(Calendar.YEAR),
                            calender.get(Calendar.MONTH),
                            calender.get(Calendar.DAY_OF_MONTH),
                            "dob" + "", "Validity To"
                    );
                    dpd1.setShowsDialog(true);
                    dpd1.setMinDate(calender);
                    dpd1.show(getFragmentManager(), "Datepickerdialog");
                    dpd1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            flagCalender = true;
                        }
                    });
                }
                break;

            case R.id.edt_selling_from:
                // Selling from needs validity-from text before the picker opens. Inside the
                // callback both validity Dates must also be set, or the choice is dropped with a
                // toast.
                if (((EditText) findViewById(R.id.edt_ticket_validity_from)).getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please select ticket validity first", Toast.LENGTH_LONG).show();
                } else {
                    Calendar now2 = Calendar.getInstance();
                    DatePickerDialog dpd2 = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                    flagCalender = true;
                                    if (dayOfMonth < 10 && (monthOfYear + 1) < 10) {
                                        sdateFrom = year + "/0" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                    } else if (dayOfMonth < 10 && (monthOfYear + 1) >= 10) {
                                        sdateFrom = year + "/" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                    } else if (dayOfMonth >= 10 && (monthOfYear + 1) < 10) {
                                        sdateFrom = year + "/0" + (monthOfYear + 1) + "/" + dayOfMonth;
                                    } else {
                                        sdateFrom = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                                    }
                                    Date newdateFrom = stringToDate(sdateFrom);
                                    if (validitydateTo == null || validitydateFrom == null) {
                                        Toast.makeText(AddTicketInfoActivity.this, "Please select ticket validity first", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // First refuses when the stored selling range is already
                                    // reversed, then refuses a from date after validity-to. The
                                    // new date is compared only with validitydateTo, and the
                                    // picker's minimum is today.
                                    if (sellingdateTo != null && sellingdateFrom != null && sellingdateTo.getTime() < sellingdateFrom.getTime()) {
                                        Toast.makeText(AddTicketInfoActivity.this, "Selling To should be after From date", Toast.LENGTH_LONG).show();
                                    } else if (newdateFrom.getTime() > validitydateTo.getTime()) {
                                        Toast.makeText(AddTicketInfoActivity.this, "Selling date is not allowed after ticket validity date", Toast.LENGTH_LONG).show();
                                    } else {
                                        sellingdateFrom = newdateFrom;
                                        ((EditText) findViewById(R.id.edt_selling_from)).setText("" + sdateFrom);
                                    }
                                }
                            },
                            now2.get(Calendar.YEAR),
                            now2.get(Calendar.MONTH),
                            now2.get(Calendar.DAY_OF_MONTH),
                            now2.get(Calendar.YEAR),
                            now2.get(Calendar.MONTH),
                            now2.get(Calendar.DAY_OF_MONTH),

                            "dob" + "", "Selling From"
                    );
                    dpd2.setShowsDialog(true);
                    dpd2.setMinDate(now2);
                    dpd2.show(getFragmentManager(), "Datepickerdialog");
                    dpd2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            flagCalender = true;
                        }
                    });
                }
                break;

            case R.id.edt_selling_to:
                if (((EditText) findViewById(R.id.edt_ticket_validity_to)).getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please select ticket validity first", Toast.LENGTH_LONG).show();
                } else {
                    // Selling to needs validity-to text and a selling-from Date before the picker
                    // opens.
                    if (sellingdateFrom == null) {
                        Toast.makeText(this, "Please select ticket selling from date first.", Toast.LENGTH_SHORT).show();
                    } else {

                        Calendar now3 = Calendar.getInstance();
                        DatePickerDialog dpd3 = DatePickerDialog.newInstance(
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                        flagCalender = true;
                                        if (dayOfMonth < 10 && (monthOfYear + 1) < 10) {
                                            sdateTo = year + "/0" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                        } else if (dayOfMonth < 10 && (monthOfYear + 1) >= 10) {
                                            sdateTo = year + "/" + (monthOfYear + 1) + "/0" + dayOfMonth;
                                        } else if (dayOfMonth >= 10 && (monthOfYear + 1) < 10) {
                                            sdateTo = year + "/0" + (monthOfYear + 1) + "/" + dayOfMonth;
                                        } else {
                                            sdateTo = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                                        }

                                        Date newdateTo = stringToDate(sdateTo);
                                        if (validitydateTo == null || validitydateFrom == null) {
                                            Toast.makeText(AddTicketInfoActivity.this, "Please select ticket validity first", Toast.LENGTH_LONG).show();
                                        } else {
                                            // A to date past validity-to is refused. Otherwise it
                                            // must fall on or after selling-from, same day
                                            // included, and in both of those cases the
                                            // selling-from field is then rewritten from sdateFrom.
                                            if (newdateTo.getTime() > validitydateTo.getTime()) {
                                                Toast.makeText(AddTicketInfoActivity.this, "Selling date is not allowed after ticket validity date", Toast.LENGTH_LONG).show();
                                            } else {
                                                if (newdateTo.getTime() >= sellingdateFrom.getTime()) {
                                                    ((EditText) findViewById(R.id.edt_selling_to)).setText("" + sdateTo);
                                                    sellingdateTo = newdateTo;
                                                } else {//ToLessFrom
                                                    Toast.makeText(AddTicketInfoActivity.this, "Selling To should be after From date", Toast.LENGTH_LONG).show();
                                                }
                                                ((EditText) findViewById(R.id.edt_selling_from)).setText("" + sdateFrom);
                                            }
                                        }
                                    }
                                },
                                now3.get(Calendar.YEAR),
                                now3.get(Calendar.MONTH),
                                now3.get(Calendar.DAY_OF_MONTH),
                                now3.get(Calendar.YEAR),
                                now3.get(Calendar.MONTH),
                                now3.get(Calendar.DAY_OF_MONTH),

                                "dob" + "", "Selling To"
                        );

                        dpd3.setShowsDialog(true);
                        dpd3.setMinDate(now3);
                        dpd3.show(getFragmentManager(), "Datepickerdialog");
                        dpd3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                flagCalender = true;
                            }
                        });
                    }

                }
                break;

            case R.id.edt_timing_from:
                // Opens a 12-hour picker at the current time. The chosen time is written in the
                // form produced by formatTime.
                time = Calendar.getInstance();
                TimePickerDialog timePickerFrom = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second, int millisecond) {
                                try {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh mm");
                                    String from = formatTime(hourOfDay, minute);
                                    ((EditText) findViewById(R.id.edt_timing_from)).setText("" + from);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        time.get(Calendar.HOUR_OF_DAY),
                        time.get(Calendar.MINUTE), false
                );

                // In update mode the picker starts at the loaded start time from splitArray. If
                // the details have not arrived, the null array throws and the catch keeps the
                // current time.
                if (getIntent().getExtras().getString("action").equalsIgnoreCase("update")) {
                    try {
                        if (!ticketId.equalsIgnoreCase("")) {
                            timePickerFrom.setStartTime(Integer.parseInt(splitArray[0].trim()), Integer.parseInt(splitArray[1].trim()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                timePickerFrom.show(getFragmentManager(), "Timepickerdialog");
                break;

            case R.id.edt_timing_to:

                time = Calendar.getInstance();
                TimePickerDialog timePickerTo = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second, int millisecond) {
                                try {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh mm");
                                    String to = formatTime(hourOfDay, minute);
                                    // The end time is kept only when checktimings finds it
                                    // strictly after the start field's text. With no start time
                                    // the parse fails, so the end time is refused.
                                    if (checktimings(((EditText) findViewById(R.id.edt_timing_from)).getText().toString(), to)) {
                                        ((EditText) findViewById(R.id.edt_timing_to)).setText("" + to);
                                    } else {
                                        Toast.makeText(AddTicketInfoActivity.this, "Event end time should be greater than event start time", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        time.get(Calendar.HOUR_OF_DAY),
                        time.get(Calendar.MINUTE), false
                );

                if (getIntent().getExtras().getString("action").equalsIgnoreCase("update")) {
                    try {
                        // Same preset as the start picker, with an explicit check for a missing or
                        // empty array.
                        if (!ticketId.equalsIgnoreCase("") && splitArray != null && splitArray.length != 0) {
                            timePickerTo.setStartTime(Integer.parseInt(splitArray[0].trim()), Integer.parseInt(splitArray[1].trim()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                timePickerTo.show(getFragmentManager(), "Timepickerdialog");
                break;

            // Each info icon shows a fixed explanation through showAlertDialog.
            case R.id.info_additional:
                showAlertDialog(AddTicketInfoActivity.this, "Show additional info", "If yes, additional info would be displayed on the ticket of event page.", false);
                break;
            case R.id.info_fields:
                showAlertDialog(AddTicketInfoActivity.this, "Extra fields", "Select additional fields for ticket booking form.", false);
                break;
            case R.id.info_multi:
                showAlertDialog(AddTicketInfoActivity.this, "Multi user info", "If yes, detail of each member would be collected.", false);
                break;
        }
    }

    /**
     * Returns true only when from is strictly earlier than to. Equal times, an empty from field
     * and text that does not parse all give false. The pattern reads the English AM/PM marker
     * that formatTime always writes.
     */
    private boolean checktimings(String from, String to) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

        try {
            return sdf.parse(from).before(sdf.parse(to));
        } catch (ParseException e) {

            e.printStackTrace();

            return false;

        }
    }

    /**
     * Undoes the newest ticket entry before leaving, so the shared arrays hold one element per
     * form still below on the stack. Screen one appends its entry when Add opens screen two;
     * backing out of screen two removes that entry, and screen one appends it again on its next
     * Add or submit. NewApi is suppressed because JSONArray.remove requires API level 19.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        try {
            // With exactly one entry, every array is replaced by an empty one; with no entries,
            // nothing changes.
            if (ApiConstant.jsonName.length() == 1) {
                ApiConstant.jsonName = new JSONArray();
                ApiConstant.jsonValidity = new JSONArray();
                ApiConstant.jsonSelling = new JSONArray();
                ApiConstant.jsonTiming = new JSONArray();
                ApiConstant.jsonNom = new JSONArray();
                ApiConstant.jsonSeat = new JSONArray();
                ApiConstant.jsonAvailbleSeat = new JSONArray();
                ApiConstant.jsonTermsEvent = new JSONArray();
                ApiConstant.jsonInfo = new JSONArray();
                ApiConstant.jsonStatus = new JSONArray();
                ApiConstant.jsonTax = new JSONArray();
                ApiConstant.jsonPrice = new JSONArray();
                ApiConstant.jsonCurrency = new JSONArray();
                ApiConstant.jsonMultiMember = new JSONArray();
                ApiConstant.jsonFields = new JSONArray();
                ApiConstant.jsonShowInfo = new JSONArray();
            } else if (ApiConstant.jsonName.length() > 1) {
                // Every removal uses jsonName's length, so jsonName is trimmed last to keep the
                // same index for every array. With 3 entries, index 2 is removed from each array.
                ApiConstant.jsonValidity.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonSelling.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonTiming.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonNom.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonSeat.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonAvailbleSeat.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonTermsEvent.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonInfo.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonStatus.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonTax.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonPrice.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonCurrency.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonMultiMember.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonFields.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonShowInfo.remove((ApiConstant.jsonName.length()) - 1);
                ApiConstant.jsonName.remove(ApiConstant.jsonName.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, which gets an error on its
     * input layout or a toast; returns true only when all pass. Order: name, validity, selling,
     * timing, then for Paid currency, price and tax, then member count, multi-member, seat type
     * and count, additional info, and last the two date ranges.
     */
    private boolean validateTicketForm() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_ticket_name)).getText().toString().trim().equalsIgnoreCase("")) {
            ((TextInputLayout) findViewById(R.id.til_ticket_name)).setErrorEnabled(true);
            ((TextInputLayout) findViewById(R.id.til_ticket_name)).setError(getResources().getString(R.string.ticket_name_error));
        } else {
            if (((EditText) findViewById(R.id.edt_ticket_validity_from)).getText().toString().trim().equalsIgnoreCase("")) {
                ((TextInputLayout) findViewById(R.id.til_ticket_validity_from)).setErrorEnabled(true);
                ((TextInputLayout) findViewById(R.id.til_ticket_validity_from)).setError(getResources().getString(R.string.ticket_validity_error));
            } else {
                if (((EditText) findViewById(R.id.edt_ticket_validity_to)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.til_ticket_validity_to)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.til_ticket_validity_to)).setError(getResources().getString(R.string.ticket_validity_error));
                } else {
                    if (((EditText) findViewById(R.id.edt_selling_from)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_selling_from)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_selling_from)).setError(getResources().getString(R.string.ticket_selling_error));
                    } else {
                        if (((EditText) findViewById(R.id.edt_selling_to)).getText().toString().trim().equalsIgnoreCase("")) {
                            ((TextInputLayout) findViewById(R.id.til_selling_to)).setErrorEnabled(true);
                            ((TextInputLayout) findViewById(R.id.til_selling_to)).setError(getResources().getString(R.string.ticket_selling_error));
                        } else {
                            if (((EditText) findViewById(R.id.edt_timing_from)).getText().toString().trim().equalsIgnoreCase("")) {
                                ((TextInputLayout) findViewById(R.id.til_timing_from)).setErrorEnabled(true);
                                ((TextInputLayout) findViewById(R.id.til_timing_from)).setError(getResources().getString(R.string.ticket_timing_error));
                            } else {
                                if (((EditText) findViewById(R.id.edt_timing_to)).getText().toString().trim().equalsIgnoreCase("")) {
                                    ((TextInputLayout) findViewById(R.id.til_timing_to)).setErrorEnabled(true);
                                    ((TextInputLayout) findViewById(R.id.til_timing_to)).setError(getResources().getString(R.string.ticket_timing_error));
                                } else {
                                    // Currency, price and tax are required only when the type is
                                    // Paid, ignoring case.
                                    if (ticketType.equalsIgnoreCase("Paid") && ((Spinner) findViewById(R.id.sp_currency)).getSelectedItemPosition() == 0) {
                                        Toast.makeText(AddTicketInfoActivity.this, "Please select currency", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (ticketType.equalsIgnoreCase("Paid") && ((EditText) findViewById(R.id.edt_price)).getText().toString().trim().isEmpty()) {
                                            ((TextInputLayout) findViewById(R.id.til_price)).setErrorEnabled(true);
                                            ((TextInputLayout) findViewById(R.id.til_price)).setError("Please enter price");
                                        } else {
                                            if (ticketType.equalsIgnoreCase("Paid") && ((EditText) findViewById(R.id.edt_tax)).getText().toString().trim().isEmpty()) {
                                                ((TextInputLayout) findViewById(R.id.til_tax)).setErrorEnabled(true);
                                                ((TextInputLayout) findViewById(R.id.til_tax)).setError("Please enter tax");
                                            } else {
                                                // An empty member count and the exact text 0 are
                                                // both refused, each with its own message.
                                                if (((EditText) findViewById(R.id.edt_nom)).getText().toString().trim().equalsIgnoreCase("")) {
                                                    ((TextInputLayout) findViewById(R.id.til_nom)).setErrorEnabled(true);
                                                    ((TextInputLayout) findViewById(R.id.til_nom)).setError(getResources().getString(R.string.ticket_no_member_error));
                                                } else if (((EditText) findViewById(R.id.edt_nom)).getText().toString().trim().equalsIgnoreCase("0")) {
                                                    ((TextInputLayout) findViewById(R.id.til_nom)).setErrorEnabled(true);
                                                    ((TextInputLayout) findViewById(R.id.til_nom)).setError(getResources().getString(R.string.ticket_member_error));
                                                } else {
                                                    // Position 0 of the multi-member, seat and
                                                    // additional-info spinners counts as not chosen.
                                                    if (((Spinner) findViewById(R.id.sp_multi_member)).getSelectedItemPosition() == 0) {
                                                        Toast.makeText(AddTicketInfoActivity.this, "Please set multi member", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        if (((Spinner) findViewById(R.id.sptickect)).getSelectedItemPosition() == 0) {
                                                            Toast.makeText(AddTicketInfoActivity.this, "Please select seat type", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // Seat position 1 needs a seat count. Other seat
                                                            // positions skip that check and go straight to
                                                            // additional info.
                                                            if (((Spinner) findViewById(R.id.sptickect)).getSelectedItemPosition() == 1) {
                                                                if (((EditText) findViewById(R.id.edt_availble_seat)).getText().toString().trim().equalsIgnoreCase("")) {
                                                                    ((TextInputLayout) findViewById(R.id.til_availble_seat)).setErrorEnabled(true);
                                                                    Toast.makeText(AddTicketInfoActivity.this, getResources().getString(R.string.ticket_seat_error), Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    if (((Spinner) findViewById(R.id.sp_additional_info)).getSelectedItemPosition() == 0) {
                                                                        Toast.makeText(AddTicketInfoActivity.this, "Please select additional info", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        // The validity range passes when to is after from,
                                                                        // or when both were picked as the same text, a
                                                                        // one-day range. The selling range accepts equal
                                                                        // dates through >=.
                                                                        if (validitydateTo.after(validitydateFrom) || tdateFrom.equals(tdateTo)) {
                                                                            if (sellingdateTo.getTime() >= sellingdateFrom.getTime()) {
                                                                                flag = true;
                                                                            } else {
                                                                                Toast.makeText(AddTicketInfoActivity.this, "Selling duration to date should be greater then from date", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(AddTicketInfoActivity.this, "Ticket validity to date should be greater then from date", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }

                                                                }
                                                            } else {
                                                                if (((Spinner) findViewById(R.id.sp_additional_info)).getSelectedItemPosition() == 0) {
                                                                    Toast.makeText(AddTicketInfoActivity.this, "Please select additional info", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    // Same range checks as in the seat-count branch
                                                                    // above.
                                                                    if (validitydateTo.after(validitydateFrom) || tdateFrom.equals(tdateTo)) {

                                                                        if (sellingdateTo.getTime() >= sellingdateFrom.getTime()) {
                                                                            flag = true;
                                                                        } else {
                                                                            Toast.makeText(AddTicketInfoActivity.this, "Selling duration to date should be greater then from date", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(AddTicketInfoActivity.this, "Ticket validity to date should be greater then from date", Toast.LENGTH_SHORT).show();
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

                        }
                    }

                }

            }


        }
        return flag;
    }

    /**
     * Writes the shared arrays, the user id and the event id into
     * CreateEventActivityOne.mainObject under the request keys. Free sets is_paid to 0 and writes
     * no tax, price or currency; any other type sets is_paid to 1 and writes all three. An
     * exception is logged, and the keys after it are not written.
     */
    private void saveLocal() {
        try {
            if (getIntent().getExtras().getString("type").equalsIgnoreCase("Free")) {
                CreateEventActivityOne.mainObject.put("is_paid", "0");
            } else {
                CreateEventActivityOne.mainObject.put("is_paid", "1");
                CreateEventActivityOne.mainObject.put("tax", ApiConstant.jsonTax);
                CreateEventActivityOne.mainObject.put("price", ApiConstant.jsonPrice);
                CreateEventActivityOne.mainObject.put("currency", ApiConstant.jsonCurrency);

            }
            // user_id comes from the stored USERID preference.
            CreateEventActivityOne.mainObject.put("user_id", prefs.getStringValue("USERID"));
            CreateEventActivityOne.mainObject.put("ticket_name", ApiConstant.jsonName);
            CreateEventActivityOne.mainObject.put("datefrom", ApiConstant.jsonValidity);
            CreateEventActivityOne.mainObject.put("sellfromdate", ApiConstant.jsonSelling);
            CreateEventActivityOne.mainObject.put("timevalue", ApiConstant.jsonTiming);
            CreateEventActivityOne.mainObject.put("noofmembers", ApiConstant.jsonNom);
            CreateEventActivityOne.mainObject.put("seats", ApiConstant.jsonSeat);
            CreateEventActivityOne.mainObject.put("availableseats", ApiConstant.jsonAvailbleSeat);
            CreateEventActivityOne.mainObject.put("tnc", ApiConstant.jsonTermsEvent);
            CreateEventActivityOne.mainObject.put("addinfo", ApiConstant.jsonInfo);
            CreateEventActivityOne.mainObject.put("status", ApiConstant.jsonStatus);
            CreateEventActivityOne.mainObject.put("fields", ApiConstant.jsonFields);
            CreateEventActivityOne.mainObject.put("multiinfo", ApiConstant.jsonMultiMember);
            CreateEventActivityOne.mainObject.put("addinfoshow", ApiConstant.jsonShowInfo);
            // The event id comes from the eId extra of this screen.
            CreateEventActivityOne.mainObject.put("eventId", getIntent().getExtras().getString("eId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the edited ticket with action createticket, sending its id as tid and the event as
     * event. Values are read from the views when Volley asks for the parameters. Success shows the
     * server message and closes the screen; failure shows the message and keeps the form.
     */
    private void updateTicketInfo() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("event_response", "" + response);
                            // Closed before parsing, so the dialog goes away even if the response
                            // is not valid JSON.
                            dismissProgressDialog();
                            try {
                                // status is compared as text, so a JSON true read with getString
                                // matches "true".
                                if (new JSONObject(response).getString("status").equalsIgnoreCase("true")) {
                                    Toast.makeText(AddTicketInfoActivity.this, "" + new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(AddTicketInfoActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("fail", "" + volleyError);
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ActionToCall", "createticket");
                    params.put("tid", "" + ticketId);
                    params.put("event", "" + eId);
                    params.put("ticket_name", "" + ((EditText) findViewById(R.id.edt_ticket_name)).getText().toString().trim());
                    // Date ranges are sent as from - to text. Validity picked as 05 and 09 of the
                    // same month goes out as the two yyyy/MM/dd strings joined by " - ".
                    params.put("datefrom", ((EditText) findViewById(R.id.edt_ticket_validity_from)).getText().toString().trim() + " - " +
                            ((EditText) findViewById(R.id.edt_ticket_validity_to)).getText().toString().trim());
                    // seats is 0 for Limited and 1 for any other choice, matching the load, where
                    // 1 selects UnLimited.
                    if (spSeat.getSelectedItem().toString().equalsIgnoreCase("Limited")) {
                        params.put("seats", "0");
                    } else {
                        params.put("seats", "1");
                    }
                    params.put("availableseats", "" + ((EditText) findViewById(R.id.edt_availble_seat)).getText().toString().trim());
                    params.put("sellfromdate", ((EditText) findViewById(R.id.edt_selling_from)).getText().toString().trim() + " - " +
                            ((EditText) findViewById(R.id.edt_selling_to)).getText().toString().trim());
                    params.put("timevalue", ((EditText) findViewById(R.id.edt_timing_from)).getText().toString().trim() + " - " +
                            ((EditText) findViewById(R.id.edt_timing_to)).getText().toString().trim());

                    params.put("tnc", "" + ((EditText) findViewById(R.id.edt_terms_event)).getText().toString().trim());
                    params.put("noofmembers", "" + ((EditText) findViewById(R.id.edt_nom)).getText().toString().trim());
                    params.put("addinfo", "" + ((EditText) findViewById(R.id.edt_info)).getText().toString().trim());

                    if (!getIntent().getExtras().getString("type").equalsIgnoreCase("Free")) {
                        params.put("price", "" + ((EditText) findViewById(R.id.edt_price)).getText().toString().trim());
                        params.put("tax", "" + ((EditText) findViewById(R.id.edt_tax)).getText().toString().trim());
                        // Position minus one skips the Select prompt at position 0.
                        params.put("currency", currencyList.get(spCurrency.getSelectedItemPosition() - 1).getCurrencyId());

                    }
                    // multiinfo and addinfoshow are 1 for Yes and 0 otherwise.
                    if (spMultiMember.getSelectedItem().toString().equalsIgnoreCase("Yes")) {
                        params.put("multiinfo", "1");
                    } else {
                        params.put("multiinfo", "0");
                    }
                    if (spAdditionalInfo.getSelectedItem().toString().equalsIgnoreCase("Yes")) {
                        params.put("addinfoshow", "1");
                    } else {
                        params.put("addinfoshow", "0");
                    }

                    // Checked field ids are joined by a comma with no spaces, unlike the label
                    // text in the fields box; ids 4 and 7 give 4,7.
                    String fieldsId = "";
                    for (DynamicFieldVO object :
                            fieldsList) {
                        if (object.isChecked()) {
                            if (fieldsId.isEmpty()) {
                                fieldsId = object.getId();
                            } else {
                                fieldsId = fieldsId + "," + object.getId();
                            }
                        }
                    }
                    params.put("fields", fieldsId);
                    // status is 1 only for the Active item.
                    if (spStatus.getSelectedItem().toString().equalsIgnoreCase("Active")) {
                        params.put("status", "1");
                    } else {
                        params.put("status", "0");
                    }

                    Log.e("value ", "" + params);
                    return params;
                }
            };
            // Same single-attempt retry policy as in getEeventTicketDetail.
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_createticket");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the success message in a dialog that back and outside touches cannot close, so OK,
     * handled in onClick, is the only way out.
     */
    private void dialogSuccess(String msg) {
        succeDialog = new Dialog(this);
        succeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        succeDialog.setCancelable(false);
        succeDialog.setCanceledOnTouchOutside(false);
        succeDialog.setContentView(R.layout.common_dialog);
        ((TextView) succeDialog.findViewById(R.id.tv_dialog_title)).setText("Congratulations!");
        ((TextView) succeDialog.findViewById(R.id.txt_common)).setText(msg);
        ((TextView) succeDialog.findViewById(R.id.txt_done)).setText("OK");
        ((TextView) succeDialog.findViewById(R.id.txt_done)).setOnClickListener(this);
        succeDialog.show();
    }

    /**
     * Fetches currencies and extra fields with action getCurrency. On a true status it rebuilds
     * currencyList and the currency spinner with Select at position 0, applies any held-back
     * currency position, and refills fieldsList. A false status shows the server message instead.
     */
    private void getCurrencyAndFields() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("event_response", "" + response);
                            // Closed before parsing, so the dialog goes away even when the body
                            // cannot be read.
                            dismissProgressDialog();
                            try {
                                if (new JSONObject(response).getString("status").equalsIgnoreCase("true")) {
                                    JSONObject jsonObject = new JSONObject(response).getJSONObject("info");
                                    JSONArray currencyArray = jsonObject.getJSONArray("currency");
                                    currencyList = new ArrayList<>();
                                    // Names are joined with | and split again. Currencies A and B
                                    // give A|B, then the spinner entries Select, A, B.
                                    currencyStr = "";
                                    for (int i = 0; i < currencyArray.length(); i++) {
                                        CurrencyVo currencyVo = new CurrencyVo();
                                        currencyVo.setCurrencyCode(((JSONObject) currencyArray.get(i)).getString("code"));
                                        currencyVo.setCurrencyName(((JSONObject) currencyArray.get(i)).getString("currency"));
                                        currencyVo.setCurrencyId(((JSONObject) currencyArray.get(i)).getString("id"));
                                        currencyStr = currencyStr + (currencyStr.isEmpty() ? currencyVo.getCurrencyName() : "|" + currencyVo.getCurrencyName());
                                        currencyList.add(currencyVo);
                                    }
                                    String str_arr[] = currencyStr.split("\\|");
                                    String[] string = new String[str_arr.length + 1];
                                    string[0] = "Select";
                                    int j = 0;
                                    for (String s : str_arr) {
                                        string[++j] = s;
                                    }
                                    // spCurrency becomes non-null only here, which the details
                                    // handler checks to decide whether to hold back the position.
                                    spCurrency = (Spinner) findViewById(R.id.sp_currency);
                                    ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(AddTicketInfoActivity.this, R.layout.ticket_spinner_selector, string);
                                    currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spCurrency.setAdapter(currencyAdapter);
                                    if (currencySelection > 0) {
                                        spCurrency.setSelection(currencySelection);
                                    }

                                    JSONArray fieldsArray = jsonObject.getJSONArray("fields");
                                    // Clears and refills with new objects, so any checked flags
                                    // set earlier are lost.
                                    fieldsList.clear();
                                    for (int i = 0; i < fieldsArray.length(); i++) {
                                        DynamicFieldVO object = new DynamicFieldVO();
                                        object.setId(((JSONObject) fieldsArray.get(i)).getString("id"));
                                        object.setLabel(((JSONObject) fieldsArray.get(i)).getString("field_lable"));
                                        fieldsList.add(object);
                                    }

                                } else {
                                    Toast.makeText(AddTicketInfoActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("fail", "" + volleyError);
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ActionToCall", "getCurrency");
                    Log.e("value ", "" + params);
                    return params;
                }
            };
            // Same single-attempt retry policy as in getEeventTicketDetail.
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_getCurrency");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts CreateEventActivityOne.mainObject as the data parameter with action createevent. On
     * any response the shared arrays are reset before the status is read, so the next event starts
     * empty. A true status shows the success dialog and a false one the server message. A network
     * error leaves the arrays as they were.
     */
    private void submitCreateEventRequest() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("event_response", "" + response);

                            try {
                                ApiConstant.jsonTax = new JSONArray();
                                ApiConstant.jsonPrice = new JSONArray();
                                ApiConstant.jsonCurrency = new JSONArray();
                                ApiConstant.jsonName = new JSONArray();
                                ApiConstant.jsonValidity = new JSONArray();
                                ApiConstant.jsonSelling = new JSONArray();
                                ApiConstant.jsonTiming = new JSONArray();
                                ApiConstant.jsonNom = new JSONArray();
                                ApiConstant.jsonSeat = new JSONArray();
                                ApiConstant.jsonAvailbleSeat = new JSONArray();
                                ApiConstant.jsonTermsEvent = new JSONArray();
                                ApiConstant.jsonInfo = new JSONArray();
                                ApiConstant.jsonStatus = new JSONArray();
                                ApiConstant.jsonFields = new JSONArray();
                                ApiConstant.jsonMultiMember = new JSONArray();
                                ApiConstant.jsonShowInfo = new JSONArray();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Closed after the reset and before parsing, so it goes away even if
                            // the response is not valid JSON.
                            dismissProgressDialog();
                            try {
                                if (new JSONObject(response).getString("status").equalsIgnoreCase("true")) {
                                    dialogSuccess("Event submitted successfully.");
                                } else {
                                    Toast.makeText(AddTicketInfoActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("fail", "" + volleyError);
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ActionToCall", "createevent");
                    params.put("is_android", "1");
                    try {
                        // is_active is set just before serializing: 1 when status position 1 is
                        // selected, otherwise 0.
                        if (((Spinner) findViewById(R.id.spstatus)).getSelectedItemPosition() == 1) {
                            CreateEventActivityOne.mainObject.put("is_active", "1");
                        } else {
                            CreateEventActivityOne.mainObject.put("is_active", "0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The whole object is sent as its JSON text in a single form field.
                    params.put("data", "" + CreateEventActivityOne.mainObject);
                    Log.e("value ", "" + params);
                    return params;
                }
            };
            // Same single-attempt retry policy as in getEeventTicketDetail.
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_createevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the current form as one element to each shared array, so index i in every array
     * describes the i-th ticket. Date ranges and times are stored as from - to text, and spinner
     * choices as 0 or 1.
     */
    private void CreateEventData() {
        try {
            ApiConstant.jsonName.put(((EditText) findViewById(R.id.edt_ticket_name)).getText().toString().trim());
            ApiConstant.jsonValidity.put(((EditText) findViewById(R.id.edt_ticket_validity_from)).getText().toString().trim() + " - " +
                    ((EditText) findViewById(R.id.edt_ticket_validity_to)).getText().toString().trim());
            ApiConstant.jsonSelling.put(((EditText) findViewById(R.id.edt_selling_from)).getText().toString().trim() + " - " +
                    ((EditText) findViewById(R.id.edt_selling_to)).getText().toString().trim());
            ApiConstant.jsonTiming.put(((EditText) findViewById(R.id.edt_timing_from)).getText().toString().trim() + " - " +
                    ((EditText) findViewById(R.id.edt_timing_to)).getText().toString().trim());
            ApiConstant.jsonNom.put(((EditText) findViewById(R.id.edt_nom)).getText().toString().trim());
            ApiConstant.jsonAvailbleSeat.put(((EditText) findViewById(R.id.edt_availble_seat)).getText().toString().trim());
            ApiConstant.jsonTermsEvent.put(((EditText) findViewById(R.id.edt_terms_event)).getText().toString().trim());
            ApiConstant.jsonInfo.put(((EditText) findViewById(R.id.edt_info)).getText().toString().trim());
            // 0 for Limited and 1 for any other seat choice, as in the update request.
            if (spSeat.getSelectedItem().toString().equalsIgnoreCase("Limited")) {
                ApiConstant.jsonSeat.put("0");
            } else ApiConstant.jsonSeat.put("1");

            if (spMultiMember.getSelectedItem().toString().equalsIgnoreCase("Yes")) {
                ApiConstant.jsonMultiMember.put("1");
            } else {
                ApiConstant.jsonMultiMember.put("0");
            }

            if (spAdditionalInfo.getSelectedItem().toString().equalsIgnoreCase("Yes")) {
                ApiConstant.jsonShowInfo.put("1");
            } else {
                ApiConstant.jsonShowInfo.put("0");
            }

            // Checked field ids are joined by commas in list order, or left as an empty string
            // when none is checked.
            String fieldsId = "";
            for (DynamicFieldVO object :
                    fieldsList) {
                if (object.isChecked()) {
                    if (fieldsId.isEmpty()) {
                        fieldsId = object.getId();
                    } else {
                        fieldsId = fieldsId + "," + object.getId();
                    }
                }
            }
            ApiConstant.jsonFields.put(fieldsId);

            // Tax, price, currency and status are appended only for types other than Free, so for
            // a Free ticket those four arrays stay empty.
            if (!getIntent().getExtras().getString("type").equalsIgnoreCase("Free")) {
                ApiConstant.jsonTax.put(((EditText) findViewById(R.id.edt_tax)).getText().toString().trim());
                ApiConstant.jsonPrice.put(((EditText) findViewById(R.id.edt_price)).getText().toString().trim());
                int selectedPosition = spCurrency.getSelectedItemPosition();
                // Position minus one skips the Select prompt at position 0.
                ApiConstant.jsonCurrency.put(currencyList.get(selectedPosition - 1).getCurrencyId());
                if (spStatus.getSelectedItem().toString().equalsIgnoreCase("Active")) {
                    ApiConstant.jsonStatus.put("1");
                } else ApiConstant.jsonStatus.put("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches one input and, after every edit, shows or clears that input's error, so errors
     * raised by validateTicketForm disappear once the user fixes the field. One instance is
     * attached per input in onCreate.
     */
    class MyCreateEventValidation implements TextWatcher {
        private View view;

        private MyCreateEventValidation(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Dispatches on the watched view's id; an input without a case here gets no feedback.
         */
        public void afterTextChanged(Editable s) {

            switch (view.getId()) {
                case R.id.edt_ticket_name:
                    if (((EditText) findViewById(R.id.edt_ticket_name)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_ticket_name)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_ticket_name)).setError(getResources().getString(R.string.ticket_name_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_ticket_name)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_ticket_name)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_ticket_validity_to:
                    if (((EditText) findViewById(R.id.edt_ticket_validity_to)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_to)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_to)).setError(getResources().getString(R.string.ticket_validity_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_to)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_to)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_ticket_validity_from:
                    if (((EditText) findViewById(R.id.edt_ticket_validity_from)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_from)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_from)).setError(getResources().getString(R.string.ticket_validity_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_from)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_ticket_validity_from)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_selling_from:
                    if (((EditText) findViewById(R.id.edt_selling_from)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_selling_from)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_selling_from)).setError(getResources().getString(R.string.ticket_selling_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_selling_from)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_selling_from)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_selling_to:
                    if (((EditText) findViewById(R.id.edt_selling_to)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_selling_to)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_selling_to)).setError(getResources().getString(R.string.ticket_selling_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_selling_to)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_selling_to)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_timing_from:
                    if (((EditText) findViewById(R.id.edt_timing_from)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_timing_from)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_timing_from)).setError(getResources().getString(R.string.ticket_timing_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_timing_from)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_timing_from)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_timing_to:
                    if (((EditText) findViewById(R.id.edt_timing_to)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_timing_to)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_timing_to)).setError(getResources().getString(R.string.ticket_timing_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_timing_to)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_timing_to)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_price:
                    // Price and tax are checked only while visible, so hidden inputs in a Free
                    // form never show errors.
                    if (findViewById(R.id.edt_price).isShown()) {
                        if (((EditText) findViewById(R.id.edt_price)).getText().toString().trim().equalsIgnoreCase("")) {
                            ((TextInputLayout) findViewById(R.id.til_price)).setErrorEnabled(true);
                            ((TextInputLayout) findViewById(R.id.til_price)).setError(getResources().getString(R.string.price_error));
                        } else {
                            ((TextInputLayout) findViewById(R.id.til_price)).setError(null);
                            ((TextInputLayout) findViewById(R.id.til_price)).setErrorEnabled(false);
                        }
                    }

                    break;
                case R.id.edt_tax:
                    if (findViewById(R.id.edt_tax).isShown()) {
                        if (((EditText) findViewById(R.id.edt_tax)).getText().toString().trim().equalsIgnoreCase("")) {
                            ((TextInputLayout) findViewById(R.id.til_tax)).setErrorEnabled(true);
                            ((TextInputLayout) findViewById(R.id.til_tax)).setError(getResources().getString(R.string.tax_error));
                        } else {
                            ((TextInputLayout) findViewById(R.id.til_tax)).setError(null);
                            ((TextInputLayout) findViewById(R.id.til_tax)).setErrorEnabled(false);
                        }
                    }

                    break;
                case R.id.edt_nom:
                    // Same two rules as validateTicketForm: empty text and the exact text 0 are
                    // both refused.
                    if (((EditText) findViewById(R.id.edt_nom)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_nom)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_nom)).setError(getResources().getString(R.string.ticket_no_member_error));
                    } else if (((EditText) findViewById(R.id.edt_nom)).getText().toString().trim().equalsIgnoreCase("0")) {
                        ((TextInputLayout) findViewById(R.id.til_nom)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_nom)).setError(getResources().getString(R.string.ticket_member_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_nom)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_nom)).setErrorEnabled(false);
                    }

                    break;
                case R.id.edt_availble_seat:
                    // An empty seat count gets a toast on each edit instead of an error message
                    // under the field.
                    if (((EditText) findViewById(R.id.edt_availble_seat)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_availble_seat)).setErrorEnabled(true);
                        Toast.makeText(AddTicketInfoActivity.this, getResources().getString(R.string.ticket_seat_error), Toast.LENGTH_SHORT).show();
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_availble_seat)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_availble_seat)).setErrorEnabled(false);
                    }
                    break;
            }
        }
    }
}
