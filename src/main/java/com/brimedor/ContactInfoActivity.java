/*
 * Contact screen that loads company details from the server, shows them as text and as a marker on
 * a Google map, and lets the user send a query. onCreate starts the map load and the contactInfo
 * request independently. Whichever finishes second puts the marker at the fetched coordinates,
 * since both share the latitude, logitude and marker fields. Two slide-out panels, info and query,
 * are toggled by header taps using the shared flags, a transparent overlay and rotating arrows,
 * and are closed together by the close icons or back. Submit runs four validators in order and
 * posts contactusto only when all pass, while the name, email and phone fields also revalidate as
 * the user types.
 */
package com.brimedor;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ContactInfoActivity extends BaseActivity implements OnMapReadyCallback {
    Toolbar toolbar;
    /**
     * Each flag being true means its panel is closed and the next tap on its header opens it.
     * Opening one panel sets the other flag back to true, because the other panel is hidden at
     * that moment.
     */
    boolean showInfoFlag = true, showQueryFlag = true;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady runs; getContactInfo uses that null check to tell whether the
     * map can be moved yet.
     */
    Marker marker;
    /**
     * Stays 0.0 until the contact response parses, so a map that becomes ready first shows the
     * marker at 0,0 until the response moves it.
     */
    double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        setToolbar();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map callback and the contactInfo response can arrive in either order; the shared
        // coordinate fields and the marker null check make both orders end with the marker at the
        // fetched place.
        mapFragment.getMapAsync(this);
        getContactInfo();
        ((RelativeLayout)findViewById(R.id.relative_contactinfo)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.relative_query)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_close)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_close2)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_submit)).setOnClickListener(this);
        ((EditText)findViewById(R.id.edt_name)).addTextChangedListener(new MyTextWatcher((EditText)findViewById(R.id.edt_name)));
        ((EditText)findViewById(R.id.edt_email)).addTextChangedListener(new MyTextWatcher((EditText)findViewById(R.id.edt_email)));
        ((EditText)findViewById(R.id.edt_phone)).addTextChangedListener(new MyTextWatcher((EditText)findViewById(R.id.edt_phone)));
        ((EditText)findViewById(R.id.edt_messgae)).addTextChangedListener(new MyTextWatcher((EditText)findViewById(R.id.edt_messgae)));
    }
    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Replaces the default up icon with ic_arrow_back; taps on it still arrive as
        // android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText("CONTACT US");
    }
    /**
     * Paired with latitude: both are written by getContactInfo and read by onMapReady.
     */
    double logitude=0.0;
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // If the contact response has already arrived, latitude and logitude hold the parsed
        // coordinates and the marker lands there at once; otherwise it sits at 0,0 until the
        // response moves it.
        marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, logitude))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.position_marker)));

        // The response handler uses the same zoom of 16, so both arrival orders end on the same
        // view.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                latitude, logitude), 16));
    }


    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs before this screen's own switch.
        super.onClick(v);
        switch (v.getId()){
            case R.id.relative_contactinfo:
                hideShowInfo();
                break;
            case R.id.relative_query:
                hideShowQuery();
                break;
            // Both close icons share one branch. It hides the overlay and both panels, turns both
            // arrows back to 0 and sets both flags true, so the next header tap opens a panel
            // again.
            case R.id.iv_close:
            case R.id.iv_close2:
                ((RelativeLayout)findViewById(R.id.rel_transparent)).setVisibility(View.GONE);
                findViewById(R.id.contact_info).setVisibility(View.GONE);
                findViewById(R.id.contact_query).setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.img_info)).animate().rotation(0);
                ((ImageView)findViewById(R.id.img_query)).animate().rotation(0f);
                showQueryFlag = true;
                showInfoFlag = true;
                break;
            case R.id.btn_submit:
                // The validators run in order and submit stops at the first failure. For example,
                // an empty name with a bad email stops at the name check, and no request is sent
                // until every field passes.
                if(!validateName())
                    return;
                if(!isValidEmail())
                    return;
                if(!validatePhone())
                    return;
                if(!validateMSG())
                    return;
                // Reached only when name, email, phone and message all pass.
                sendContactInfo();
                break;
        }
    }

    /**
     * Revalidates its field on every text change, so the TextInputLayout error appears or clears
     * as the user types.
     */
    class MyTextWatcher implements TextWatcher {
        View view;
        MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Dispatches on the watched view's id; an id with no case here does nothing.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()){
                case R.id.edt_name:
                    validateName();
                    break;
                case R.id.edt_email:
                    isValidEmail();
                    break;
                case R.id.edt_phone:
                    validatePhone();
                    break;
            }
        }

        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiConstant.hideKeyboard(ContactInfoActivity.this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar carries no menu items, only the up arrow.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the screen at once, unlike back, which first closes an open panel.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A visible overlay means a panel is open. Back then closes the panels and resets state
        // the same way the close icons do, and only a second back press finishes the screen.
        if(((RelativeLayout)findViewById(R.id.rel_transparent)).getVisibility()==View.VISIBLE){
            ((RelativeLayout)findViewById(R.id.rel_transparent)).setVisibility(View.GONE);
            findViewById(R.id.contact_info).setVisibility(View.GONE);
            findViewById(R.id.contact_query).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.img_info)).animate().rotation(0);
            ((ImageView)findViewById(R.id.img_query)).animate().rotation(0f);
            showQueryFlag = true;
            showInfoFlag = true;
        }else {
            finish();
        }
    }
    private void hideShowInfo() {
        // Example: the first tap on the info header (flag true) opens info, hides query, shows the
        // overlay and rotates the info arrow to -90. The second tap (flag now false) closes
        // everything and resets both flags.
        if (showInfoFlag) {
            showInfoFlag = false;
            // The query flag is reset because the query panel is hidden here, so its next tap must
            // open it.
            showQueryFlag=true;
            ((ImageView)findViewById(R.id.img_info)).animate().rotation(-90);
            ((ImageView)findViewById(R.id.img_query)).animate().rotation(0f);
            findViewById(R.id.contact_info).setVisibility(View.VISIBLE);
            findViewById(R.id.contact_query).setVisibility(View.GONE);
            ((RelativeLayout)findViewById(R.id.rel_transparent)).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.contact_info).setVisibility(View.GONE);
            findViewById(R.id.contact_query).setVisibility(View.GONE);
            ((RelativeLayout)findViewById(R.id.rel_transparent)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.img_info)).animate().rotation(0f);
            ((ImageView)findViewById(R.id.img_query)).animate().rotation(0);
            showInfoFlag = true;
            showQueryFlag=true;
        }

    }


    private void hideShowQuery() {
        // Mirrors hideShowInfo for the query panel. Opening query while info is open hides info
        // and resets its arrow and flag, and the overlay stays visible.
        if (showQueryFlag) {
            showQueryFlag = false;
            showInfoFlag=true;
            ((ImageView)findViewById(R.id.img_info)).animate().rotation(0f);
            ((ImageView)findViewById(R.id.img_query)).animate().rotation(-90);
            ((RelativeLayout)findViewById(R.id.rel_transparent)).setVisibility(View.VISIBLE);
            findViewById(R.id.contact_info).setVisibility(View.GONE);
            findViewById(R.id.contact_query).setVisibility(View.VISIBLE);
        } else {
            showQueryFlag = true;
            showInfoFlag=true;
            ((ImageView)findViewById(R.id.img_info)).animate().rotation(0f);
            ((ImageView)findViewById(R.id.img_query)).animate().rotation(0);
            ((RelativeLayout)findViewById(R.id.rel_transparent)).setVisibility(View.GONE);
            ((RelativeLayout)findViewById(R.id.rel_transparent)).setVisibility(View.GONE);
            findViewById(R.id.contact_info).setVisibility(View.GONE);
            findViewById(R.id.contact_query).setVisibility(View.GONE);
        }
    }
    private void getContactInfo() {
        showProgressDialog();
        try{
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG,response);
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // getBoolean accepts a JSON boolean or the strings "true" and
                                // "false" in any case; any other value throws into the outer catch
                                // and leaves the texts unset.
                                if(jsonObject.getBoolean("status")){
                                    JSONObject jsonObject_info=jsonObject.getJSONObject("info");
                                    ((TextView)findViewById(R.id.tv_address)).setText(jsonObject_info.getString("company_address"));
                                    ((TextView)findViewById(R.id.tv_contact)).setText(jsonObject_info.getString("company_name"));
                                    ((TextView)findViewById(R.id.tv_mail)).setText(jsonObject_info.getString("company_email"));
                                    // A separate try means bad or missing coordinates only skip
                                    // the map update, while the address, name and email already
                                    // set stay shown.
                                    try {
                                        // Trimmed before parsing, so " 12.97 " parses as 12.97.
                                        latitude= Double.parseDouble(jsonObject_info.getString("latitude").trim());
                                        logitude= Double.parseDouble(jsonObject_info.getString("longitude").trim());
                                        // A non-null marker means onMapReady has already run and
                                        // set googleMap, so the map is moved now. If it is null,
                                        // onMapReady will place the marker later from these
                                        // fields.
                                        if(marker!=null)
                                        { marker.setPosition(new LatLng(latitude, logitude));
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, logitude), 16));}

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }else{
                                    // A false status shows the server's msg; a missing msg key
                                    // throws into the catch and no toast appears.
                                    Toast.makeText(ContactInfoActivity.this,""+jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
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
                    AppPreferences appPreferences=AppPreferences.getAppPreferences(getApplicationContext());
                    Map<String, String> params=new HashMap<>();
                    params.put("ActionToCall","contactInfo");
                    // The page id is fixed at 18 for contact info. Location comes from stored
                    // preferences, and the +"" turns a null into the text "null".
                    params.put("page","18");
                    params.put("location",appPreferences.getStringValue("location")+"");
                    Log.e("params",""+params);
                    return params;

                }

            };
            // Uses the same policy as the other requests: a 30 s timeout, and retry rethrows, so
            // the first failure ends the request and reaches onErrorResponse.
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_contactInfo");

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void sendContactInfo() {
        showProgressDialog();
        try{
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG,response);
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                if(jsonObject.getBoolean("status")){
                                    Toast.makeText(ContactInfoActivity.this,""+jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                    ((EditText)findViewById(R.id.edt_name)).setText("");
                                    ((EditText)findViewById(R.id.edt_email)).setText("");
                                    ((EditText)findViewById(R.id.edt_phone)).setText("");
                                    ((EditText)findViewById(R.id.edt_messgae)).setText("");
                                    // Focus goes back to the first field, ready for the next
                                    // query.
                                    findViewById(R.id.edt_name).requestFocus();
                                    ((TextInputLayout) findViewById(R.id.text_input_name)).setError(null);
                                    ((TextInputLayout) findViewById(R.id.text_input_email)).setError(null);
                                    ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(null);
                                    ((TextInputLayout) findViewById(R.id.text_input_name)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(false);
                                    ((EditText)findViewById(R.id.edt_messgae)).setError(null);

                                }else{
                                    Toast.makeText(ContactInfoActivity.this,""+jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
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
                    AppPreferences.getAppPreferences(getApplicationContext());
                    Map<String, String> params=new HashMap<>();
                    params.put("ActionToCall","contactusto");
                    // Field values are read when Volley builds the request body, not when
                    // sendContactInfo is called. Each value is trimmed, and address is always sent
                    // empty.
                    params.put("name",((EditText)findViewById(R.id.edt_name)).getText().toString().trim()+"");
                    params.put("email",((EditText)findViewById(R.id.edt_email)).getText().toString().trim()+"");
                    params.put("phone",((EditText)findViewById(R.id.edt_phone)).getText().toString().trim()+"");
                    params.put("query",((EditText)findViewById(R.id.edt_messgae)).getText().toString().trim()+"");
                    params.put("address","");
                    Log.e("params",""+params);
                    return params;

                }

            };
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_contactusto");

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private boolean validateName() {
        String name = ((EditText)findViewById(R.id.edt_name)).getText().toString().trim();
        // The name is one or more runs of the class's characters, joined by a single space,
        // apostrophe or hyphen, matched case-insensitively. For example, "Mary-Ann O'Neil" passes,
        // while "Ann  Lee" (two spaces) and "Ann3" fail.
        String regex = "[a-zA-z]+([ '-][a-zA-Z]+)*";
        CharSequence inputStr = name;

        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        boolean isMatches = matcher.matches();

        // Empty input also fails the pattern, so checking length first is what gives it the
        // required-field message instead of "invalid user name".
        if(name.length() == 0) {
            ((TextInputLayout) findViewById(R.id.text_input_name)).setErrorEnabled(true);
            ((TextInputLayout) findViewById(R.id.text_input_name)).setError(getResources().getString(R.string.username_error));
            return false;
        } else if(!isMatches){
            ((TextInputLayout) findViewById(R.id.text_input_name)).setErrorEnabled(true);
            ((TextInputLayout) findViewById(R.id.text_input_name)).setError("invalid user name");
            return false;
        } else {
            ((TextInputLayout) findViewById(R.id.text_input_name)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_name)).setErrorEnabled(false);
        }
        return true;
    }

    public boolean isValidEmail() {
        // Not trimmed, so leading or trailing spaces, or spaces only, fail the pattern with the
        // invalid-email message rather than the empty one.
        String email = ((EditText)findViewById(R.id.edt_email)).getText().toString();
        if (email.isEmpty()) {
            ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);

            ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_error));
            return false;
        } else {
            String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern pattern = Pattern.compile(emailPattern);
            Matcher matcher = pattern.matcher(email);
            if(!matcher.matches()){
                ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(true);
                ((TextInputLayout) findViewById(R.id.text_input_email)).setError(getResources().getString(R.string.email_vslid_error));
                return false;
            }else {
                ((TextInputLayout) findViewById(R.id.text_input_email)).setErrorEnabled(false);
                ((TextInputLayout) findViewById(R.id.text_input_email)).setError(null);
                return true;
            }
        }
    }


    private boolean validateMSG() {
        // The untrimmed length is used, so spaces count: "hi" fails, while ten spaces pass. The
        // error is a toast, not a field error.
        if(((EditText)findViewById(R.id.edt_messgae)).getText().toString().length()<10){
            Toast.makeText(ContactInfoActivity.this,"Please enter min. 10 characters in your message.", Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }
    private boolean validatePhone() {
        String phone = ((EditText)findViewById(R.id.edt_phone)).getText().toString().trim();
        // Only the trimmed length is checked. Length 0 gives mobile_error, lengths 1 to 3 give
        // mobile_valid_error, and 4 or more passes.
        if (phone.length() <= 0) {
            ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(true);

            ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(getResources().getString(R.string.mobile_error));
            return false;
        } else if (phone.length() < 4) {
            ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(true);
            ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(getResources().getString(R.string.mobile_valid_error));
            return false;
        } else {
            ((TextInputLayout) findViewById(R.id.text_input_phone)).setError(null);
            ((TextInputLayout) findViewById(R.id.text_input_phone)).setErrorEnabled(false);
        }
        return true;
    }
}
