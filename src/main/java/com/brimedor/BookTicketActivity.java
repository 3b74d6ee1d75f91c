/*
 * Runs the ticket-booking screen for one event ticket, from loading the ticket to the final
 * payment report. On start it posts the ticket id to the server and uses the reply to set price,
 * tax, currency, seat limit, terms, extra info and how many member forms each ticket needs. The
 * counter buttons recompute the totals and add or remove member forms, and the apply button sends
 * the promo code to the server. Pay Now checks every member form, packs the entries into
 * memberJsonObj and posts the booking. A paid booking then opens PaymentIntegrationActivity, and
 * its result is posted back to the server before the success dialog shows. Every server call is a
 * Volley POST to one endpoint, chosen by the "ActionToCall" parameter.
 */
package com.brimedor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the pricing, promo and member-form state that the click handler, the server callbacks and
 * the form builders all read and write on the UI thread.
 */
public class BookTicketActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;

    /**
     * Price of one ticket, parsed from the server's "price" string; it stays 0.00 for free
     * tickets.
     */
    double TICKET_PRICE = 0.00;
    /**
     * Tax as a percentage, so 18 means 18 percent; it stays 0.00 when the server sends no usable
     * "tax" value.
     */
    double TAX_PERCENTAGE = 0.00;
    /**
     * Amount passed to the payment screen. Only the counter buttons and a successful promo reply
     * assign it.
     */
    double TOTAL_PAY_AMOUNT;

    /**
     * True only after a paid ticket loads; Pay Now then requires the tax and total labels to be
     * filled.
     */
    boolean paidFlag = false;
    /**
     * Set when the ticket has terms text; tapping the terms link then scrolls to the bottom, where
     * that text is shown.
     */
    boolean tncFlag = false;
    /**
     * Same role as tncFlag, for the additional-info text and its link.
     */
    boolean additionInfoFlag = false;

    private String TAG = BookTicketActivity.class.getSimpleName();

    /**
     * Ticket id from the launching intent, sent with the detail, promo and booking requests.
     */
    String ticketID;

    /**
     * Promo id and code from a successful promo reply; they stay empty strings and are sent as
     * such when no code is applied.
     */
    private String promoCodeID = "";
    private String promoCode = "";
    /**
     * Per-ticket discount from the promo reply; the counter buttons subtract it once per ticket.
     */
    private double discount = 0.00;

    /**
     * Highest ticket count the increment button allows. At 0 the count can never go up.
     */
    private int TICKET_LIMIT = 0;
    /**
     * Raw payment result string, kept as it was last forwarded to sendPatmentResponse.
     */
    String paymentResponse = "";

    /**
     * Field definitions from the ticket reply; addMember builds one extra input per entry for each
     * member.
     */
    JSONArray dynamicFieldsArray;

    boolean dialogFlag = true;
    Dialog dialog;


    /**
     * Server's "is_paid" value. payNow sends it as "type" and only opens the payment screen when
     * it is "1".
     */
    String isPaid;
    /**
     * Entries from all members, built by Pay Now: arrays keyed "name", "email", "phone", "gstin"
     * and one key per extra field, each indexed by member order.
     */
    JSONObject memberJsonObj;
    String uName = "";
    String uEmail = "";
    String uPhone = "";
    /**
     * Member forms needed per ticket. It stays 1 unless the ticket asks for details of every
     * member.
     */
    int memberPerTicket = 1;
    /**
     * Currency code shown after amounts; the server's "code" replaces it for paid tickets.
     */
    String currency = "INR";
    /**
     * When true, each extra ticket adds memberPerTicket forms; when false, only the first form is
     * ever built.
     */
    boolean multiUserInfo = false;
    /**
     * One entry per member form, in screen order. "detail_form" holds the inflated view, and
     * "dynamic_form" holds its extra-field container when extra fields exist.
     */
    ArrayList<JSONObject> memberForms = new ArrayList<>();
    /**
     * Used by addMember to prefill the first form and by the success dialog to check login status.
     */
    AppPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_ticket);

        mPrefs = AppPreferences.getAppPreferences(BookTicketActivity.this);
        // The extra is only copied when present, so ticketID stays null if the screen is opened
        // without "tID".
        if (getIntent().getStringExtra("tID") != null) {
            ticketID = getIntent().getStringExtra("tID");
        }
        addToolbar();
        // ticketID must be set before this call, because the request reads it when Volley builds
        // the parameters. The promo prompt gets its click listener later, in the detail reply, and
        // only for paid tickets.
        getEeventTicketDetail();

        ((Button) findViewById(R.id.text_decrement)).setOnClickListener(this);
        ((Button) findViewById(R.id.text_increment)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_apply)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_pay_now)).setOnClickListener(this);

        ((TextView) findViewById(R.id.text_terms_condition)).setOnClickListener(this);
        ((TextView) findViewById(R.id.additional_info)).setOnClickListener(this);

    }

    /*Toolbar*/
    private void addToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the text_title view below shows the screen title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back));
        ((TextView) findViewById(R.id.text_title)).setText("BOOK TICKETS");
    }

    public boolean isValidEmail(String target) {
        if (target.isEmpty()) {
            return false;
        } else {
            // The pattern is compiled on every call. The local part allows letters, digits, "_",
            // "-" and "+" with dotted parts, and the domain needs a final alphabetic label of two
            // or more letters.
            Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher matcher = pattern.matcher(target);
            return matcher.matches();
        }
    }

    /**
     * Scrolls the page to its end 200 ms after the call, through a runnable posted to the scroll
     * view, so the terms or extra-info block at the bottom comes into view.
     */
    private void scrollToDown() {
        ((NestedScrollView) findViewById(R.id.scroll_view)).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((NestedScrollView) findViewById(R.id.scroll_view)).fullScroll(View.FOCUS_DOWN);
            }
        }, 200L);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each branch handles one control. The promo prompt reaches this method only after a paid
        // ticket has loaded, and loses its listener once a code is applied.
        switch (view.getId()) {
            // Hides the "have a promo code" prompt and shows the code input row in its place.
            case R.id.txt_have_promo:
                findViewById(R.id.txt_have_promo).setVisibility(View.INVISIBLE);
                findViewById(R.id.liner_promo).setVisibility(View.VISIBLE);
                break;

            case R.id.text_increment:
                // The next count is read back from the on-screen counter, so that label is the
                // single store of the ticket quantity.
                int count = Integer.parseInt(((TextView) findViewById(R.id.text_total)).getText().toString().trim()) + 1;
                // Nothing changes once the next count would pass TICKET_LIMIT; at a limit of 5,
                // the sixth tap is ignored.
                if (TICKET_LIMIT >= count) {
                    if (multiUserInfo) {
                        // Asks for forms for every ticket; addMember only builds the missing ones.
                        // With 2 members per ticket, going from 1 to 2 tickets calls addMember(4),
                        // which adds forms 3 and 4.
                        addMember(memberPerTicket * count);
                    }

                    DecimalFormat decimal = new DecimalFormat("0.00");

                    // For example, a price of 100, a discount of 10 and 2 tickets give 200 - 20 =
                    // 180; with 18 percent tax, tax is 32.40 and the total is 212.40.
                    double price = ((count * TICKET_PRICE) - (discount * count));
                    double tax = (price * TAX_PERCENTAGE) / 100;
                    ((TextView) findViewById(R.id.text_total_tax_value)).setText(decimal.format(tax) + " " + currency);

                    // This total is stored for the payment screen, and the label below shows it
                    // without the currency suffix.
                    TOTAL_PAY_AMOUNT = price + tax;
                    ((TextView) findViewById(R.id.text_total)).setText("" + count);
                    ((TextView) findViewById(R.id.text_total_rupee)).setText("" + decimal.format(TOTAL_PAY_AMOUNT));
                }
                break;

            case R.id.text_decrement:
                // The current count is read first; the decrement branch only acts while it is
                // above 1, so the quantity never drops below one ticket.
                int newCount = Integer.parseInt(((TextView) findViewById(R.id.text_total)).getText().toString().trim());
                if (newCount > 1) {
                    newCount = newCount - 1;
                    if (multiUserInfo) {
                        LinearLayout layout = findViewById(R.id.member_detail_layout);
                        // Removes the last memberPerTicket form views and their memberForms
                        // entries together, keeping the list and the layout matched. This mirrors
                        // what addMember added for that ticket.
                        for (int i = 0; i < memberPerTicket; i++) {
                            layout.removeViewAt(layout.getChildCount() - 1);
                            memberForms.remove(memberForms.size() - 1);
                        }
                    }

                    // Same formula as the increment branch, applied to the lowered count.
                    double price = ((newCount * TICKET_PRICE) - (discount * newCount));
                    DecimalFormat decimal = new DecimalFormat("0.00");

                    double tax = (price * TAX_PERCENTAGE) / 100;
                    ((TextView) findViewById(R.id.text_total_tax_value)).setText(decimal.format(tax) + " " + currency);

                    TOTAL_PAY_AMOUNT = price + tax;
                    ((TextView) findViewById(R.id.text_total)).setText("" + newCount);
                    ((TextView) findViewById(R.id.text_total_rupee)).setText("" + decimal.format(TOTAL_PAY_AMOUNT));
                }
                break;

            case R.id.text_terms_condition:
                // The link only scrolls when terms text was loaded; otherwise it is hidden by the
                // detail reply.
                if (tncFlag) {
                    scrollToDown();
                }
                break;
            case R.id.additional_info:
                // Same gate as the terms link, based on whether extra-info text was loaded.
                if (additionInfoFlag) {
                    scrollToDown();
                }
                break;

            case R.id.btn_apply:
                // This local copy only checks for an empty input; applyPromoCode reads the input
                // again and trims it before sending.
                String promoCode = ((EditText) findViewById(R.id.edt_promo_code)).getText().toString();
                // An empty field shows a hint instead of calling the server. Whitespace-only input
                // is not empty here and is still sent.
                if (!promoCode.isEmpty()) {
                    applyPromoCode();
                } else {
                    Toast.makeText(BookTicketActivity.this, "Please Enter Promo Code", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_pay_now:
                try {
                    // Member numbers start at 1. Each form is checked in turn: name, then phone,
                    // then email, then required extra fields. The first failure marks the field,
                    // scrolls and returns without sending anything.
                    int memberNumber = 0;
                    for (JSONObject obj : memberForms) {
                        memberNumber++;
                        EditText editText;
                        editText = ((LinearLayout) obj.get("detail_form")).findViewById(R.id.edt_name);
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError("Please enter name");
                            // The scroll offset is a rough estimate: the member number times the
                            // field's bottom inside its own form. For example, a field ending at
                            // 120 px in member 3 scrolls to 360.
                            findViewById(R.id.scroll_view).scrollTo(0, memberNumber * editText.getBottom());
                            return;
                        }
                        editText = ((LinearLayout) obj.get("detail_form")).findViewById(R.id.edt_phone);
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError("Please enter phone");
                            findViewById(R.id.scroll_view).scrollTo(0, memberNumber * editText.getBottom());
                            return;
                        } else if (editText.getText().toString().trim().length() < 4) {
                            editText.setError("Please enter valid phone");
                            findViewById(R.id.scroll_view).scrollTo(0, memberNumber * editText.getBottom());
                            return;
                        }
                        editText = ((LinearLayout) obj.get("detail_form")).findViewById(R.id.edt_email);
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError("Please enter email");
                            findViewById(R.id.scroll_view).scrollTo(0, memberNumber * editText.getBottom());
                            return;
                        } else if (!isValidEmail(editText.getText().toString().trim())) {
                            editText.setError("Please enter valid email");
                            findViewById(R.id.scroll_view).scrollTo(0, memberNumber * editText.getBottom());
                            return;
                        }
                        if (obj.has("dynamic_form")) {
                            View v;
                            // Extra fields use their position index as view id, as set by
                            // addEditText and addSpinner, so findViewById(i) finds the i-th field
                            // of this member.
                            for (int i = 0; i < ((LinearLayout) obj.get("dynamic_form")).getChildCount(); i++) {
                                v = ((LinearLayout) obj.get("dynamic_form")).findViewById(i);
                                // The tag map's "required" entry holds the server's "type" value;
                                // "1" marks a required field.
                                if (((HashMap<String, String>) v.getTag()).get("required").equals("1")) {
                                    if (v instanceof EditText) {
                                        editText = (EditText) v;
                                        if (editText.getText().toString().trim().isEmpty()) {
                                            editText.setError("Field is required");
                                            Toast.makeText(BookTicketActivity.this, "Please fill all required fields", Toast.LENGTH_SHORT).show();
                                            findViewById(R.id.scroll_view).scrollTo(0, memberNumber * editText.getBottom());
                                            return;
                                        }
                                    } else if (v instanceof Spinner) {
                                        Spinner spinner = (Spinner) v;
                                        // Position 0 is the label placeholder that addMember puts
                                        // first, so a required spinner still on it counts as
                                        // unanswered.
                                        if (spinner.getSelectedItemPosition() == 0) {
                                            Toast.makeText(BookTicketActivity.this, "Please fill all required fields", Toast.LENGTH_SHORT).show();
                                            findViewById(R.id.scroll_view).scrollTo(0, memberNumber * spinner.getBottom());
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //collect member details into memberJsonObj
                    memberJsonObj = new JSONObject();
                    // The four lists collect each member's basic fields in memberForms order, so
                    // index k in every array belongs to member k+1.
                    ArrayList<String> name = new ArrayList<>();
                    ArrayList<String> email = new ArrayList<>();
                    ArrayList<String> phone = new ArrayList<>();
                    ArrayList<String> Gstin = new ArrayList<>();
                    // The GST value is read without any check and may be empty.
                    for (JSONObject memberForm : memberForms) {
                        name.add(((EditText) ((LinearLayout) memberForm.get("detail_form")).findViewById(R.id.edt_name)).getText().toString());
                        email.add(((EditText) ((LinearLayout) memberForm.get("detail_form")).findViewById(R.id.edt_email)).getText().toString());
                        phone.add(((EditText) ((LinearLayout) memberForm.get("detail_form")).findViewById(R.id.edt_phone)).getText().toString());
                        Gstin.add(((EditText) ((LinearLayout) memberForm.get("detail_form")).findViewById(R.id.edt_gst)).getText().toString());
                    }
                    // These arrays become part of the "wholedata" parameter that payNow sends.
                    memberJsonObj.put("name", new JSONArray(name));
                    memberJsonObj.put("email", new JSONArray(email));
                    memberJsonObj.put("phone", new JSONArray(phone));
                    memberJsonObj.put("gstin", new JSONArray(Gstin));
                    // The first form's extra-field count sets how many columns are built, since
                    // every form is built from the same dynamicFieldsArray.
                    if (memberForms.get(0).has("dynamic_form")) {
                        for (int i = 0; i < ((LinearLayout) memberForms.get(0).get("dynamic_form")).getChildCount(); i++) {
                            ArrayList<String> dF = new ArrayList<>();
                            String type = "";
                            for (int j = 0; j < memberForms.size(); j++) {
                                // Gathers field i from every member into one array; a spinner adds
                                // its shown text, which is the placeholder label when nothing was
                                // picked.
                                View fieldView = ((LinearLayout) memberForms.get(j).get("dynamic_form")).findViewById(i);
                                if (fieldView instanceof EditText) {
                                    EditText temp = (EditText) fieldView;
                                    // The "type" tag holds the server's field_name, so each extra
                                    // field is stored under its own name.
                                    type = ((HashMap<String, String>) temp.getTag()).get("type").toString();
                                    dF.add(temp.getText().toString());
                                }
                                if (fieldView instanceof Spinner) {
                                    Spinner temp = (Spinner) fieldView;
                                    type = ((HashMap<String, String>) temp.getTag()).get("type").toString();
                                    dF.add(temp.getSelectedItem().toString());
                                }
                            }
                            // Each extra field becomes one array keyed by that field name. A name
                            // used by two fields would overwrite the first array.
                            memberJsonObj.put(type, new JSONArray(dF));
                        }
                    }

                    // For paid tickets the booking is only posted when both the tax and the total
                    // labels hold text; free tickets go straight to payNow.
                    if (paidFlag) {
                        if ((!((TextView) findViewById(R.id.text_total_tax_value)).getText().toString().isEmpty() && ((TextView) findViewById(R.id.text_total_tax_value)).getText().toString() != null)
                                && (!((TextView) findViewById(R.id.text_total_rupee)).getText().toString().isEmpty() && ((TextView) findViewById(R.id.text_total_rupee)).getText().toString() != null)) {
                            payNow();
                        }
                    } else {
                        payNow();
                    }
                } catch (JSONException e) {
                    // A JSON error while reading the forms or building memberJsonObj ends the
                    // click without posting the booking.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, just like the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // finish() follows the default back handling so the screen is closed.
        super.onBackPressed();
        finish();
    }

    /* Congratulation Dialog */
    private void congratulationDialog() {
        try {
            // This local dialog hides the dialogFlag/dialog fields; each call builds a fresh
            // dialog.
            final Dialog dialog = new Dialog(BookTicketActivity.this);
            dialog.getWindow().getAttributes();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.congratulation_dialog);
            // The dialog can be dismissed by back or an outside tap, which leaves this screen
            // open; only the done button moves on.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            ((Button) dialog.findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Guests are returned to the previous screen. Logged-in users are sent to the
                    // tickets list, with ApiConstant.TITLE set before this screen finishes.
                    if (!mPrefs.getBooleanValue("LOGIN_STATUS")) {
                        finish();
                    } else {
                        startActivity(new Intent(BookTicketActivity.this, MyTicketActivity.class));
                        ApiConstant.TITLE = "My Tickets";
                        finish();
                    }

                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* API for Event Ticket Detail */
    private void getEeventTicketDetail() {
        // The progress dialog stays up until the success or the error listener dismisses it.
        showProgressDialog();
        try {
            // Posts to the shared endpoint; getParams below chooses the "getEventTicketDetails"
            // action.
            StringRequest getEventTicketDetails = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", "" + response);

                    Log.e(TAG, response);
                    dismissProgressDialog();
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        // A false status leaves the pay button in its layout state and the
                        // counters unconfigured.
                        if (mainObj.getBoolean("status")) {

                            ((Button) findViewById(R.id.btn_pay_now)).setVisibility(View.VISIBLE);

                            // Only "1", in any case, selects the paid layout; any other value,
                            // including an empty one, shows the ticket as free.
                            if (mainObj.getJSONObject("info").getString("is_paid").equalsIgnoreCase("1")) {
                                isPaid = mainObj.getJSONObject("info").getString("is_paid");
                                if (isPaid.isEmpty()) {
                                    isPaid = "0";
                                }
                                ((Button) findViewById(R.id.btn_pay_now)).setText("Pay Now");
                                ((TextView) findViewById(R.id.text_ticket_type)).setText(mainObj.getJSONObject("info").getString("name"));
                                ((TextView) findViewById(R.id.text_total_tax)).setVisibility(View.VISIBLE);
                                findViewById(R.id.linear_rupee).setVisibility(View.VISIBLE);
                                findViewById(R.id.frame_promo_code).setVisibility(View.VISIBLE);
                                findViewById(R.id.txt_have_promo).setVisibility(View.VISIBLE);
                                findViewById(R.id.txt_have_promo).setOnClickListener(BookTicketActivity.this);
                                // The price is first shown as raw text; the currency is then
                                // appended when the reply has a "code".
                                String ticketPrice = mainObj.getJSONObject("info").getString("price");
                                ((TextView) findViewById(R.id.text_rupees)).setText(ticketPrice);

                                try {
                                    // The currency is optional; without "code" the default stays
                                    // in use and the price is shown without a suffix.
                                    currency = mainObj.getJSONObject("info").getString("code");
                                    ((TextView) findViewById(R.id.text_rupees)).setText(ticketPrice + " " + currency);
                                } catch (Exception e) {
                                }

                                // A non-numeric price throws here, and the outer catch then hides
                                // the pay button.
                                TICKET_PRICE = Double.parseDouble(ticketPrice.trim());
                                double taxInAmount = 0.00;

                                try {
                                    // A missing, empty or literal "null" tax leaves TAX_PERCENTAGE
                                    // at 0. A bad number is only logged, so the ticket still loads
                                    // tax-free.
                                    if (mainObj.getJSONObject("info").getString("tax") != null &&
                                            !mainObj.getJSONObject("info").getString("tax").equals("null") &&
                                            !mainObj.getJSONObject("info").getString("tax").isEmpty()) {
                                        TAX_PERCENTAGE = Double.parseDouble(mainObj.getJSONObject("info").getString("tax").trim());
                                        // Tax for one ticket. For example, a price of 500 at 18
                                        // percent gives 90.00.
                                        taxInAmount = (TICKET_PRICE * TAX_PERCENTAGE) / 100;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                DecimalFormat decimal = new DecimalFormat("0.00");
                                ((TextView) findViewById(R.id.text_total_tax_value)).setText(decimal.format(taxInAmount) + " " + currency);

                                TICKET_PRICE = Double.parseDouble(ticketPrice.trim());
                                ((TextView) findViewById(R.id.text_total_rupee)).setText(decimal.format(TICKET_PRICE + taxInAmount) + " " + currency);

                                // Set last, so it only turns true after the price and tax labels
                                // are filled.
                                paidFlag = true;

                            } else {
                                ((TextView) findViewById(R.id.text_rupees)).setText("Free");
                                // Free path: the price label reads "Free", the button says "Book
                                // Now" and the promo area is hidden. payNow later uses that button
                                // text to pick its error message.
                                isPaid = mainObj.getJSONObject("info").getString("is_paid");
                                if (isPaid.isEmpty()) {
                                    isPaid = "0";
                                }
                                ((Button) findViewById(R.id.btn_pay_now)).setText("Book Now");
                                ((TextView) findViewById(R.id.text_ticket_type)).setText(mainObj.getJSONObject("info").getString("name"));
                                findViewById(R.id.frame_promo_code).setVisibility(View.GONE);
                                paidFlag = false;
                            }

                            // The terms text is rendered as HTML. When it is blank, its block and
                            // link are hidden and tncFlag is cleared.
                            if (!mainObj.getJSONObject("info").getString("tnc").trim().isEmpty()) {
                                ((TextView) findViewById(R.id.text_tnc)).setText(Html.fromHtml(mainObj.getJSONObject("info").getString("tnc")));
                                findViewById(R.id.linear_tnc).setVisibility(View.VISIBLE);
                                tncFlag = true;
                            } else {
                                tncFlag = false;
                                findViewById(R.id.linear_tnc).setVisibility(View.GONE);
                                findViewById(R.id.text_terms_condition).setVisibility(View.GONE);
                            }

                            // The same handling for the extra-info text, its block, its link and
                            // additionInfoFlag.
                            if (!mainObj.getJSONObject("info").getString("addinfo").trim().isEmpty()) {
                                ((TextView) findViewById(R.id.text_additional_info)).setText(Html.fromHtml(mainObj.getJSONObject("info").getString("addinfo")));
                                findViewById(R.id.linear_additional_info).setVisibility(View.VISIBLE);
                                additionInfoFlag = true;
                            } else {
                                additionInfoFlag = false;
                                findViewById(R.id.linear_additional_info).setVisibility(View.GONE);
                                findViewById(R.id.additional_info).setVisibility(View.GONE);
                            }


                            /*set available seat*/
                            int availableSeats = -1;
                            // An empty "availableseats" keeps the -1 default, which the next step
                            // treats as no limit.
                            if (mainObj.getJSONObject("info").getString("availableseats") != null && mainObj.getJSONObject("info").getString("availableseats").length() > 0) {
                                availableSeats = Integer.parseInt(mainObj.getJSONObject("info").getString("availableseats"));
                            }
                            // Any negative value, parsed or default, sets a limit of one billion;
                            // otherwise the parsed seat count is the limit.
                            if (availableSeats < 0) {
                                TICKET_LIMIT = 1000000000;
                            } else {
                                TICKET_LIMIT = Integer.parseInt(mainObj.getJSONObject("info").getString("availableseats").trim());
                                if (TICKET_LIMIT < 0)
                                    TICKET_LIMIT = 0;
                            }

                            ((TextView) findViewById(R.id.text_member_allowed)).setText(mainObj.getJSONObject("info").getString("noofmembers") + " (per ticket)");


                            /*get info of member*/
                            dynamicFieldsArray = mainObj.getJSONObject("info").getJSONArray("fields");
                            // Only "1" turns on multi-member forms; memberPerTicket then comes
                            // from "noofmembers", for example 3.
                            multiUserInfo = mainObj.getJSONObject("info").getString("is_multipulInfo").equals("1");
                            if (multiUserInfo) {
                                memberPerTicket = Integer.parseInt(mainObj.getJSONObject("info").getString("noofmembers"));
                            }
                            // Builds the forms for the first ticket, after dynamicFieldsArray is
                            // set so each form gets the extra fields.
                            addMember(memberPerTicket);
                        }
                    } catch (Exception e) {
                        // Any parse failure in the reply hides the pay button, so a
                        // half-configured booking cannot be sent.
                        e.printStackTrace();
                        findViewById(R.id.btn_pay_now).setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    // On a network or server error the progress dialog is closed and the screen
                    // stays as it is.
                    dismissProgressDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    AppPreferences.getAppPreferences(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("ActionToCall", "getEventTicketDetails");
                    params.put("ticketId", "" + ticketID);
                    // "type" comes from the intent's "isPaid" extra and defaults to "1" when it is
                    // missing.
                    params.put("type", "" + getIntent().getExtras().getString("isPaid", "1"));

                    Log.v("params", params.toString());
                    return params;
                }

            };

            // A 30-second timeout. retry() rethrows the error, so Volley makes no further attempt
            // and calls the error listener at once.
            getEventTicketDetails.setRetryPolicy(new RetryPolicy() {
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
            // Queued through the app-wide queue under a tag that names the action.
            BrimeDor.getInstance().addToRequestQueue(getEventTicketDetails, "req_getEventTicketDetails");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels by scaling with the screen's horizontal dpi over the 160 dpi baseline.
     * At 320 xdpi, 10 dp becomes 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Appends forms until memberForms holds limit entries, so it adds nothing when enough already
     * exist. Each form is recorded in memberForms before its views are added to
     * member_detail_layout.
     */
    private void addMember(int limit) {
        try {
            LayoutInflater inflater;
            LinearLayout layout = findViewById(R.id.member_detail_layout);
            // Starting from the current list size keeps existing forms and their typed values and
            // numbers new forms after them.
            for (int i = memberForms.size(); i < limit; i++) {
                JSONObject obj = new JSONObject();
                inflater = getLayoutInflater();
                // Inflated without a parent; layout.addView at the end of the loop attaches it.
                View mv = inflater.inflate(R.layout.member_detail_form, null);
                obj.put("detail_form", mv);
                // The "dynamic_form" key is only stored when extra fields exist; Pay Now checks
                // for it with has().
                if (dynamicFieldsArray != null && dynamicFieldsArray.length() > 0) {
                    obj.put("dynamic_form", mv.findViewById(R.id.dynamic_layout));
                    memberForms.add(obj);
                    for (int j = 0; j < dynamicFieldsArray.length(); j++) {
                        try {
                            String lable;
                            JSONObject jsonObject = dynamicFieldsArray.getJSONObject(j);
                            // A "type" of "1" marks the field as required; any other value adds "
                            // (Optional)" to the label.
                            if (jsonObject.getString("type").equals("1")) {
                                lable = jsonObject.getString("field_lable");
                            } else {
                                lable = jsonObject.getString("field_lable") + " (Optional)";
                            }
                            // A "field_type" of "0" builds a text input and "1" builds a dropdown;
                            // any other value adds no view for that field.
                            if (jsonObject.getString("field_type").equals("0")) {
                                addEditText((LinearLayout) mv.findViewById(R.id.dynamic_layout), lable, "" + j, jsonObject.getString("field_name"), jsonObject.getString("type"));
                            } else if (jsonObject.getString("field_type").equals("1")) {
                                // Options are split on "|", with the label put first as a
                                // placeholder. For example "S|M|L" becomes [label, S, M, L].
                                String[] optionValues = jsonObject.getString("field_values").split("\\|");
                                String[] spinnerItems = new String[optionValues.length + 1];
                                spinnerItems[0] = lable;
                                int k = 0;
                                for (String t : optionValues) {
                                    spinnerItems[k + 1] = t;
                                    k++;
                                }
                                // The id passed is the field's index j, which the Pay Now lookups
                                // use to find it again.
                                addSpinner((LinearLayout) mv.findViewById(R.id.dynamic_layout), spinnerItems, "" + j, jsonObject.getString("field_name"), jsonObject.getString("type"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    memberForms.add(obj);
                }
                // Only the first form is marked as the primary contact and prefilled from the
                // stored user profile.
                if (i == 0) {
                    ((TextView) mv.findViewById(R.id.member_number)).setText("Member " + (i + 1) + " (Primary Email)");
                    // First and last names are joined with no space between them.
                    String name = mPrefs.getStringValue("USERFIRSTNAME") + mPrefs.getStringValue("USERLASTNAME");
                    String emails = AppPreferences.getAppPreferences(this).getStringValue("USEREMAIL");
                    String mobile = AppPreferences.getAppPreferences(this).getStringValue("USERPHONE");

                    if (name != null && !name.isEmpty()) {
                        ((EditText) mv.findViewById(R.id.edt_name)).setText(name);
                    }
                    if (emails != null && !emails.isEmpty()) {
                        ((EditText) mv.findViewById(R.id.edt_email)).setText(emails);
                    }
                    if (mobile != null && !mobile.isEmpty()) {
                        ((EditText) mv.findViewById(R.id.edt_phone)).setText(mobile);
                    }
                } else {
                    ((TextView) mv.findViewById(R.id.member_number)).setText("Member " + (i + 1));
                }
                // Forms are added in order, so the layout's last children are the newest forms,
                // which the decrement branch removes.
                layout.addView(mv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one single-line text input. Its view id is the field index, and its tag map carries
     * "type" (the field name) and "required" (the server's required flag).
     */
    private void addEditText(LinearLayout layout, String hint, String id, String type, String required) {
        EditText editText = new EditText(BookTicketActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(10), 0, 0);
        editText.setLayoutParams(params);
        editText.setBackground(getResources().getDrawable(R.drawable.border_rect_light_gray));
        editText.setHint(hint);
        editText.setMaxLines(1);
        editText.setSingleLine();
        editText.setPadding(dpToPx(10), dpToPx(12), dpToPx(10), dpToPx(12));
        editText.setTextSize(16);
        // The id string is the loop index from addMember, so parsing it cannot fail.
        editText.setId(Integer.parseInt(id));
        // Pay Now reads this map to find required fields and the key each value is stored under.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", type);
        hashMap.put("required", required);
        editText.setTag(hashMap);
        layout.addView(editText);
    }

    /**
     * Builds a dropdown from dataList, whose item 0 is the label placeholder, with the same id and
     * tag scheme as addEditText.
     */
    private void addSpinner(LinearLayout layout, String[] dataList, String id, String type, String required) {
        Spinner spinner = new Spinner(BookTicketActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(10), 0, 0);
        spinner.setLayoutParams(params);
        spinner.setBackground(getResources().getDrawable(R.drawable.border_dropdown));
        // Uses the platform dropdown item layout for both the closed view and the list.
        ArrayAdapter adapter = new ArrayAdapter(BookTicketActivity.this,
                android.R.layout.simple_spinner_dropdown_item,
                dataList);
        spinner.setAdapter(adapter);
        spinner.setId(Integer.parseInt(id));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", type);
        hashMap.put("required", required);
        spinner.setTag(hashMap);
        layout.addView(spinner);
    }


    /* API for Apply Promo Code */
    private void applyPromoCode() {
        // Sends the typed code together with the current quantity, so the server prices the code
        // for that many tickets.
        showProgressDialog();
        try {
            StringRequest applyPromoCode = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("booking_response", "" + response);

                    Log.e(TAG, response);
                    dismissProgressDialog();
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        if (mainObj.getBoolean("status")) {

                            ((TextView) findViewById(R.id.txt_have_promo)).setText("Promo code applied!");
                            findViewById(R.id.txt_have_promo).setOnClickListener(null);
                            findViewById(R.id.txt_have_promo).setVisibility(View.VISIBLE);
                            findViewById(R.id.liner_promo).setVisibility(View.INVISIBLE);

                            // The id, code and per-ticket discount are kept for the booking
                            // request. The counter buttons subtract this discount from later
                            // totals.
                            promoCodeID = mainObj.getJSONObject("info").getString("promocodeId");
                            promoCode = mainObj.getJSONObject("info").getString("promocode");
                            discount = mainObj.getJSONObject("info").getDouble("discount");

                            try {
                                // The server total becomes the amount for the payment screen; a
                                // parse failure is logged and keeps the old amount.
                                TOTAL_PAY_AMOUNT = Double.parseDouble(mainObj.getJSONObject("info").getString("totalAmount").trim());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // Tax is recomputed locally from the server's discounted price.
                                // For example, a new price of 400 at 18 percent shows 72.00.
                                Double ticketPrice = Double.parseDouble(mainObj.getJSONObject("info").getString("newpriceformated").trim());
                                DecimalFormat decimal = new DecimalFormat("0.00");
                                double tax = (ticketPrice * TAX_PERCENTAGE) / 100;
                                ((TextView) findViewById(R.id.text_total_tax_value)).setText(decimal.format(tax) + " " + currency);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (mainObj.getJSONObject("info").getString("totalAmount") != null && !mainObj.getJSONObject("info").getString("totalAmount").isEmpty()) {
                                    DecimalFormat decimal = new DecimalFormat("0.00");
                                    // The server's "totalAmount" is shown with two decimals,
                                    // without the currency suffix.
                                    Double ticketPrice = Double.parseDouble(mainObj.getJSONObject("info").getString("totalAmount").trim());
                                    ((TextView) findViewById(R.id.text_total_rupee)).setText(decimal.format(ticketPrice));
                                }
                            } catch (Exception e) {
                                // When the total cannot be parsed, the raw string is shown
                                // instead.
                                e.printStackTrace();
                                ((TextView) findViewById(R.id.text_total_rupee)).setText(mainObj.getJSONObject("info").getString("totalAmount"));
                            }

                        } else {
                            // A rejected code shows the server's message and leaves the input open
                            // for another try.
                            Toast.makeText(BookTicketActivity.this, "" + mainObj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    AppPreferences.getAppPreferences(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();
                    // The quantity is read from the counter label at the time the request is
                    // built.
                    params.put("ActionToCall", "applyTicketPromoCode");
                    params.put("promocode", "" + ((EditText) findViewById(R.id.edt_promo_code)).getText().toString().trim());
                    params.put("qty", "" + ((TextView) findViewById(R.id.text_total)).getText().toString().trim());
                    params.put("tId", ticketID);

                    Log.e("booking_params", "" + params);

                    return params;
                }

            };

            applyPromoCode.setRetryPolicy(new RetryPolicy() {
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
            BrimeDor.getInstance().addToRequestQueue(applyPromoCode, "req_applyTicketPromoCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* API for Pay Now */
    private void payNow() {
        // Sends the booking with the member data gathered in onClick, so memberJsonObj must be
        // built before this call.
        showProgressDialog();
        try {
            StringRequest payNow = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    dismissProgressDialog();

                    try {
                        JSONObject mainObj;
                        try {
                            mainObj = new JSONObject(response);
                            if (mainObj.getBoolean("status")) {
                                // With status true, any message other than "successful" counts as
                                // a finished booking and shows the success dialog. "successful" on
                                // a paid ticket opens the payment screen.
                                if (!mainObj.getString("msg").equalsIgnoreCase("successful")) {
                                    congratulationDialog();
                                } else {
                                    // With "successful" and a free ticket, nothing further happens
                                    // here.
                                    if (isPaid.equalsIgnoreCase("1")) {

                                        Intent intent = new Intent(BookTicketActivity.this, PaymentIntegrationActivity.class);

                                        // Every payment field comes from the reply's "info"
                                        // object; any missing key throws and is caught below, so
                                        // the payment screen never opens.
                                        intent.putExtra("id", mainObj.getJSONObject("info").getString("id"));
                                        intent.putExtra("txnid", mainObj.getJSONObject("info").getString("txnid"));
                                        intent.putExtra("key", mainObj.getJSONObject("info").getString("key"));
                                        intent.putExtra("saltKey", mainObj.getJSONObject("info").getString("saltKey"));
                                        intent.putExtra("name", mainObj.getJSONObject("info").getString("name"));
                                        intent.putExtra("email", mainObj.getJSONObject("info").getString("email"));
                                        intent.putExtra("phone", mainObj.getJSONObject("info").getString("phone"));
                                        intent.putExtra("amount", mainObj.getJSONObject("info").getString("amount"));
                                        intent.putExtra("productinfo", mainObj.getJSONObject("info").getString("productinfo"));
                                        intent.putExtra("surl", mainObj.getJSONObject("info").getString("surl"));
                                        intent.putExtra("furl", mainObj.getJSONObject("info").getString("furl"));
                                        intent.putExtra("hash", mainObj.getJSONObject("info").getString("hash"));

                                        // "allhash" is a JSON string inside the reply and is
                                        // parsed again to read each hash.
                                        String allhash = mainObj.getJSONObject("info").getString("allhash");
                                        JSONObject obj = new JSONObject(allhash);

                                        intent.putExtra("payment_hash", obj.getString("payment_hash"));
                                        intent.putExtra("get_merchant_ibibo_codes_hash", obj.getString("get_merchant_ibibo_codes_hash"));
                                        intent.putExtra("vas_for_mobile_sdk_hash", obj.getString("vas_for_mobile_sdk_hash"));
                                        intent.putExtra("payment_related_details_for_mobile_sdk_hash", obj.getString("payment_related_details_for_mobile_sdk_hash"));
                                        intent.putExtra("verify_payment_hash", obj.getString("verify_payment_hash"));
                                        intent.putExtra("send_sms_hash", obj.getString("send_sms_hash"));
                                        intent.putExtra("emi_hash", obj.getString("emi_hash"));
                                        intent.putExtra("get_user_cards_hash", obj.getString("get_user_cards_hash"));
                                        intent.putExtra("save_user_card_hash", obj.getString("save_user_card_hash"));
                                        intent.putExtra("delete_user_card_hash", obj.getString("delete_user_card_hash"));
                                        intent.putExtra("edit_user_card_hash", obj.getString("edit_user_card_hash"));

                                        intent.putExtra("type", isPaid);
                                        // The locally stored amount is passed next to the server's
                                        // "amount"; the log line prints both.
                                        intent.putExtra("TOTAL_PAY_AMOUNT", TOTAL_PAY_AMOUNT);
                                        Log.v(TAG, "total= " + TOTAL_PAY_AMOUNT + "   &&&  " + mainObj.getJSONObject("info").getString("amount"));

                                        // Request code 100 links this launch to the handling in
                                        // onActivityResult.
                                        startActivityForResult(intent, 100);
                                    }
                                }
                            } else {
                                // The button label tells free from paid: free failures carry the
                                // message as the first item of an "info" array, while paid
                                // failures use "msg".
                                if (((Button) findViewById(R.id.btn_pay_now)).getText().toString().equalsIgnoreCase("Book Now")) {
                                    Toast.makeText(BookTicketActivity.this, "" + mainObj.getJSONArray("info").getString(0), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BookTicketActivity.this, "" + mainObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
                    final AppPreferences mPrefs = AppPreferences.getAppPreferences(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("ActionToCall", "bookEventTickets");
                    params.put("type", "" + isPaid);

                    // An empty stored USERID is sent as "0".
                    if (AppPreferences.getAppPreferences(BookTicketActivity.this).getStringValue("USERID").equalsIgnoreCase("")) {
                        params.put("user_id", "0");
                    } else {
                        params.put("user_id", "" + mPrefs.getStringValue("USERID"));
                    }
                    try {
                        // The first member's name, email and phone are sent as the booking
                        // contact. A JSON error here skips these and "wholedata", but the other
                        // parameters are still sent.
                        params.put("name", "" + memberJsonObj.getJSONArray("name").get(0));
                        params.put("email", "" + memberJsonObj.getJSONArray("email").get(0));
                        params.put("phone", "" + memberJsonObj.getJSONArray("phone").get(0));
                        // "wholedata" carries every member's entries and extra fields as one JSON
                        // string.
                        params.put("wholedata", memberJsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.put("qty", "" + ((TextView) findViewById(R.id.text_total)).getText().toString().trim());
                    // With no promo applied, the discount is sent as "0.0" and the code and id as
                    // empty strings.
                    params.put("discount", "" + discount);
                    params.put("promocode", "" + promoCode);
                    params.put("promocodeId", "" + promoCodeID);
                    params.put("ticketid", "" + ticketID);

                    Log.e("params", "" + params);

                    return params;
                }

            };

            payNow.setRetryPolicy(new RetryPolicy() {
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
            BrimeDor.getInstance().addToRequestQueue(payNow, "req_bookEventTickets");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*Payment Response*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the launch with request code 100 are handled; others are ignored.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                // A successful payment result is reported to the server; concatenating with ""
                // turns a missing extra into the text "null" instead of a null value.
                paymentResponse = "" + data.getStringExtra("payu_response");
                sendPatmentResponse(paymentResponse);
            }
            // A cancelled payment shows "Failed" followed by the returned "result" text. A result
            // with no data shows nothing.
            if (resultCode == RESULT_CANCELED && data != null) {
                Log.e("payment_cencel", "" + data.getStringExtra("result"));
                Toast.makeText(BookTicketActivity.this, "Failed" + data.getStringExtra("result"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the payment screen's result to the server as "updateTicketPayment" and shows the
     * success dialog when the server accepts it.
     */
    private void sendPatmentResponse(final String palyoadString) {

        showProgressDialog();
        try {
            StringRequest sendPatmentResponse = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.e(TAG, response);
                    dismissProgressDialog();
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        if (mainObj.getBoolean("status")) {
                            congratulationDialog();
                        } else {
                            Toast.makeText(BookTicketActivity.this, "" + mainObj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    JSONObject obj = null;
                    try {
                        // The payload is parsed when Volley builds the request. A parse error
                        // leaves the map empty, and a missing key leaves only the entries added
                        // before it.
                        obj = new JSONObject(palyoadString);

                        params.put("ActionToCall", "updateTicketPayment");
                        params.put("status", obj.getString("status"));
                        // The payload's "id" is sent as "mihpayid", and "firstname" below is sent
                        // as "name".
                        params.put("mihpayid", obj.getString("id"));
                        params.put("key", obj.getString("key"));
                        params.put("txnid", obj.getString("txnid"));
                        params.put("amount", obj.getString("amount"));
                        params.put("productinfo", obj.getString("productinfo"));
                        params.put("name", obj.getString("firstname"));
                        params.put("email", obj.getString("email"));

                        try {
                            // The first member's phone is preferred; the payload's "phone" is only
                            // used when that value is absent or empty.
                            if (memberJsonObj != null && memberJsonObj.getJSONArray("phone") != null &&
                                    memberJsonObj.getJSONArray("phone").get(0) != null && !memberJsonObj.getJSONArray("phone").get(0).toString().isEmpty())
                                params.put("phone", memberJsonObj.getJSONArray("phone").get(0).toString());
                            else if (obj.has("phone"))
                                params.put("phone", obj.getString("phone"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If reading memberJsonObj throws, the payload's phone is used when
                            // present.
                            if (obj.has("phone"))
                                params.put("phone", obj.getString("phone"));
                        }

                        // The full payload string is also sent unchanged as "data".
                        params.put("data", palyoadString);

                        Log.e("params", "" + params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return params;
                }

            };

            // Same 30-second, no-retry policy as the other requests; on failure the progress
            // dialog closes and nothing else happens.
            sendPatmentResponse.setRetryPolicy(new RetryPolicy() {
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
            // Queued under its own tag, like the other requests in this class.
            BrimeDor.getInstance().addToRequestQueue(sendPatmentResponse, "req_updateTicketPayment");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
