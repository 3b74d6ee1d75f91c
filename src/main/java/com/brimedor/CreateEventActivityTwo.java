/*
 * Runs the second step of an event wizard, where the user sets the venue: landmark, street
 * address, city, state, country, zip code and coordinates. The user can drag a map or pick a place
 * suggestion to fill these fields. onCreate wires the field listeners, shows a notice dialog and
 * asks for the map after a 3000 ms delay. onMapReady then calls navigateMap, which centres the
 * camera and installs an idle listener. That listener reverse-geocodes the camera centre into the
 * text fields. Typing in the landmark or venue fields sends Places autocomplete requests through
 * searchLocation, and picking a suggestion forward-geocodes it in geocodeAddress and moves the
 * map. Data is shared with the rest of the wizard through the static CreateEventActivityOne.res
 * (read to prefill) and CreateEventActivityOne.mainObject (written by addValueObject). Drafts go
 * to the server from AddDraft on focus loss and on Next, except when event_type is "edit".
 */
package com.brimedor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.CheckLocationSetting;
import com.brimedor.utils.LocationService;
import com.brimedor.utils.WorkaroundMapFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the focus listener for every field, as the map callback and as
 * the click handler, but the Volley requests it sends use their own anonymous listeners. The
 * activity's own onResponse and onErrorResponse are therefore not the ones the two request methods
 * below depend on.
 */
public class CreateEventActivityTwo extends BaseActivity implements View.OnFocusChangeListener, OnMapReadyCallback, ApiConstant.LocationCoordinateListener, Response.Listener<String>, Response.ErrorListener {
    /**
     * Map fragment found in the layout; its touch hook stops the enclosing NestedScrollView from
     * stealing map drags.
     */
    private WorkaroundMapFragment supportMapFragment;
    /**
     * Main-thread handler, used here only to defer getMapAsync by 3000 ms.
     */
    private Handler handler = new Handler();
    /**
     * Notice dialog built by pageInfoDialog and closed by the txt_done case in onClick.
     */
    private Dialog infoDialog;
    /**
     * Forward geocoder in the default locale, passed to geocodeAddress when a suggestion is
     * picked.
     */
    private Geocoder geocode;
    /**
     * Stays null until onMapReady runs, which is at least 3000 ms after onCreate, so code that can
     * run earlier checks it for null.
     */
    private GoogleMap mMap;
    private Location location;
    private LocationService location_service;
    /**
     * Tokens of the most recent landmark or venue text, split in onTextChanged.
     */
    private String[] search_text;
    /**
     * Holds the last autocomplete URL built; it is overwritten for each token in the loop.
     */
    public String url;
    /**
     * Suggestion list that searchLocation responses append to; onTextChanged replaces it with a
     * new list before each request, so a response fills whichever list is current when it arrives.
     */
    private ArrayList<String> locationArrayList;
    /**
     * Camera target recorded at the last idle event; null until then, and while null the
     * autocomplete URLs carry no location bias.
     */
    private LatLng centerLatLng;
    /**
     * Boxed so that null can mean no forward-geocode has succeeded yet; values from an earlier
     * lookup are kept and reused by later calls to geocodeAddress.
     */
    Double latitude;
    Double longitude;
    /**
     * Adapter rebuilt on every autocomplete response and shared by both autocomplete fields.
     */
    private ArrayAdapter<String> adp;
    /**
     * Preferences used to store the eventId returned by a successful draft save.
     */
    AppPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event_two);
        CheckLocationSetting.getInstance(this, this);
        prefs = AppPreferences.getAppPreferences(getApplicationContext());
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
        ((AutoCompleteTextView) findViewById(R.id.edt_landmark)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edt_city)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edt_state)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edt_country)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edt_zip)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edt_latitute)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edt_longitute)).setOnFocusChangeListener(this);
        ((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).setOnFocusChangeListener(this);
        // Created once here and reused for every suggestion pick.
        geocode = new Geocoder(this);
        supportMapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is requested only after this 3000 ms delay, so mMap is still null when
        // setServerData runs later in onCreate; navigateMap later does the initial camera move
        // instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getMapAsync delivers the map to onMapReady in this activity.
                supportMapFragment.getMapAsync(CreateEventActivityTwo.this);
            }
        }, 3000);
        supportMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Disallowing intercept on the scroll view lets the drag pan the map instead of
                // scrolling the page.
                NestedScrollView mScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        ((AutoCompleteTextView) findViewById(R.id.edt_landmark)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_landmark)));
        ((EditText) findViewById(R.id.edt_city)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_city)));
        ((EditText) findViewById(R.id.edt_state)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_state)));
        ((EditText) findViewById(R.id.edt_country)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_country)));
        ((EditText) findViewById(R.id.edt_zip)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_zip)));
        ((EditText) findViewById(R.id.edt_latitute)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_latitute)));
        ((EditText) findViewById(R.id.edt_longitute)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_longitute)));
        ((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).addTextChangedListener(new MyEventTwoValidation((EditText) findViewById(R.id.edt_venue_address)));
        // Shown on every creation of this screen; it cannot be cancelled, so only its OK button
        // closes it.
        pageInfoDialog("Please drag google map to set your event venue location or you can use landmark to set near by location.");
        ((AutoCompleteTextView) findViewById(R.id.edt_landmark)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blank text is ignored, so no geocode is attempted.
                if (!((AutoCompleteTextView) findViewById(R.id.edt_landmark)).getText().toString().trim().equalsIgnoreCase("")) {
                    String location = ((AutoCompleteTextView) findViewById(R.id.edt_landmark)).getText().toString().trim();
                    // Only the part before the first comma stays in the field, but the full
                    // suggestion is geocoded; e.g. "Main Square, Springfield, USA" leaves "Main
                    // Square" in the field and geocodes the whole string. The setText call also
                    // fires the field's TextWatcher, which starts new autocomplete requests for
                    // the shortened text.
                    int comma = location.indexOf(",", 0);
                    ((AutoCompleteTextView) findViewById(R.id.edt_landmark)).setText(comma >= 0 ? location.substring(0, comma) : location);
                    geocodeAddress(location, geocode);
                }
            }
        });
        ((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same trimming and geocoding as the landmark picker, applied to the venue address
                // field.
                if (!((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).getText().toString().trim().equalsIgnoreCase("")) {
                    String location = ((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).getText().toString().trim();
                    int comma = location.indexOf(",", 0);
                    ((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).setText(comma >= 0 ? location.substring(0, comma) : location);
                    geocodeAddress(location, geocode);
                }
            }
        });
        // The launching intent must carry an event_type extra; any value other than "add"
        // (case-insensitive) prefills the fields from the saved event response.
        if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("add")) {
            setServerData();
        }
    }

    /**
     * Copies the info object of the shared CreateEventActivityOne.res JSON into the fields in a
     * fixed order: landmark, city, state, country, address, zipcode, then the coordinates. Empty
     * strings are skipped so that blank fields stay blank.
     */
    private void setServerData() {
        try {
            // If a key is missing, getString throws, the exception is printed at the catch, and
            // every field after that key keeps its current text.
            JSONObject object = new JSONObject(CreateEventActivityOne.res);
            if (!object.getJSONObject("info").getString("landmark").isEmpty()) {
                ((EditText) findViewById(R.id.edt_landmark)).setText(object.getJSONObject("info").getString("landmark"));
            }
            if (!object.getJSONObject("info").getString("city").isEmpty()) {
                ((EditText) findViewById(R.id.edt_city)).setText(object.getJSONObject("info").getString("city"));
            }
            if (!object.getJSONObject("info").getString("state").isEmpty()) {
                ((EditText) findViewById(R.id.edt_state)).setText(object.getJSONObject("info").getString("state"));
            }
            if (!object.getJSONObject("info").getString("country").isEmpty()) {
                ((EditText) findViewById(R.id.edt_country)).setText(object.getJSONObject("info").getString("country"));
            }
            if (!object.getJSONObject("info").getString("address").isEmpty()) {
                ((EditText) findViewById(R.id.edt_venue_address)).setText(object.getJSONObject("info").getString("address"));
            }
            if (!object.getJSONObject("info").getString("zipcode").isEmpty()) {
                ((EditText) findViewById(R.id.edt_zip)).setText(object.getJSONObject("info").getString("zipcode"));
            }
            // Coordinates are copied only when both are non-empty, so a half-filled pair is never
            // written.
            if (!object.getJSONObject("info").getString("latitude").isEmpty() && !object.getJSONObject("info").getString("longitude").isEmpty()) {
                ((EditText) findViewById(R.id.edt_latitute)).setText(object.getJSONObject("info").getString("latitude"));
                ((EditText) findViewById(R.id.edt_longitute)).setText(object.getJSONObject("info").getString("longitude"));
                // When called from onCreate this is false because the map is requested later; the
                // camera is then positioned by navigateMap.
                if (mMap != null) {
                    mMap.clear();
                    // A non-numeric value throws NumberFormatException here; the catch below
                    // prints it after both text fields have already been filled.
                    double latitude = Double.parseDouble(object.getJSONObject("info").getString("latitude"));
                    double longitude = Double.parseDouble(object.getJSONObject("info").getString("longitude"));
                    // Zoom level 16, the same street-level zoom used everywhere else in this
                    // class.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16f));
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure ends the prefill at that point without telling the user.
            e.printStackTrace();
        }

    }

    /**
     * Builds the notice dialog from the common_dialog layout; the OK label is routed back to this
     * activity's onClick.
     */
    private void pageInfoDialog(String msg) {
        infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both flags together mean back-press and outside taps do not close it.
        infoDialog.setCancelable(false);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.setContentView(R.layout.common_dialog);
        ((TextView) infoDialog.findViewById(R.id.tv_dialog_title)).setText("INFO USES");
        ((TextView) infoDialog.findViewById(R.id.txt_common)).setText(msg);
        ((TextView) infoDialog.findViewById(R.id.txt_done)).setText("OK");
        ((TextView) infoDialog.findViewById(R.id.txt_done)).setOnClickListener(this);
        infoDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                // The current values are written into the shared mainObject before the activity
                // finishes, so they remain in that static object after this screen closes.
                addValueObject();
                finish();
                break;
            case R.id.btn_next:
                // Fields are checked in screen order and the first empty one stops the action.
                // Landmark gets a toast, while the other fields show an error on their
                // TextInputLayout.
                if (((AutoCompleteTextView) findViewById(R.id.edt_landmark)).getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Please enter event landmark location", Toast.LENGTH_SHORT).show();
                    return;
                } else if (((EditText) findViewById(R.id.edt_city)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_city)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_city)).setError(getResources().getString(R.string.city_error));
                    return;
                } else if (((EditText) findViewById(R.id.edt_state)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_state)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_state)).setError(getResources().getString(R.string.state_error));
                    return;
                } else if (((EditText) findViewById(R.id.edt_country)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_country)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_country)).setError(getResources().getString(R.string.country_error));
                    return;
                } else if (((EditText) findViewById(R.id.edt_zip)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_zip)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_zip)).setError(getResources().getString(R.string.zip_error));
                    return;
                } else if (((EditText) findViewById(R.id.edt_latitute)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_latitute)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_latitute)).setError(getResources().getString(R.string.lat_error));
                    return;
                }  else if (((EditText) findViewById(R.id.edt_longitute)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_longitute)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_longitute)).setError(getResources().getString(R.string.lat_error));
                    return;
                } else if (((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setError(getResources().getString(R.string.address_error));
                    return;
                } else {
                    // Writes the fields into mainObject and opens the third step; the draft is
                    // then posted with a success toast.
                    moveToNextPage();
                    // The draft request reads the field values when Volley asks for its
                    // parameters, not when AddDraft is called.
                    AddDraft(true);
                }
                break;
            case R.id.txt_done:
                // Closes the notice opened by pageInfoDialog.
                infoDialog.dismiss();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so that navigateMap and the other map users below can reach it.
        mMap = googleMap;
        // hasPermission comes from BaseActivity; when it returns false, neither the my-location
        // layer nor navigateMap is set up.
        if (hasPermission(1001)) {
            // setMyLocationEnabled needs a location permission. If neither fine nor coarse
            // location is granted, the method returns before navigateMap, so the camera idle
            // listener is never installed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            // Sets the starting camera and registers the idle listener that keeps the fields in
            // sync with the map.
            navigateMap();
        }
    }

    /**
     * Forward-geocodes free text, asking for up to 5 matches but using only the first, then drops
     * a marker there and copies its coordinates into the fields.
     */
    public void geocodeAddress(String location, Geocoder geocoder) {
        List<Address> addressList = null;

        try {
            // Empty text skips the lookup entirely; lookup exceptions such as a network
            // IOException are printed and leave addressList null.
            if (!TextUtils.isEmpty(location))
                addressList = geocoder.getFromLocationName(location, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (addressList != null && addressList.size() > 0) {
            Address address = addressList.get(0);

            if (address != null) {
                // A first match without both coordinates leaves the latitude and longitude fields
                // unchanged.
                if (address.hasLatitude() && address.hasLongitude()) {
                    latitude = address.getLatitude();
                    longitude = address.getLongitude();
                    Log.e("lat", "" + latitude);
                }
            }
        }
        // These fields can still hold an earlier result, so a failed lookup after a successful one
        // moves the map back to that earlier point.
        if (latitude != null && longitude != null) {
            // If the map is not ready yet, nothing is updated, including the coordinate text
            // fields.
            if (mMap != null) {
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
                // The instant camera move ends with an idle event. The idle listener then clears
                // this marker and overwrites the coordinate, address, city, state, country and zip
                // fields with the reverse-geocoded centre.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16f));
                ((EditText) findViewById(R.id.edt_latitute)).setText("" + latitude);
                ((EditText) findViewById(R.id.edt_longitute)).setText("" + longitude);
            }
        }
    }

    /**
     * Called from onMapReady only. It positions the camera for the current event_type, clears
     * field errors and registers the idle listener.
     */
    private void navigateMap() {
        // For "add" the camera centres on
        // ApiConstant.CELL_LATITUDE/CELL_LONGITUDE, but only when both are non-empty. All other
        // types centre on the saved event coordinates. A parse failure is printed and leaves the
        // camera where it is.
        if (getIntent().getExtras().getString("event_type").equalsIgnoreCase("add")) {
            try {
                // Both cell coordinates must be non-null and non-empty; otherwise the camera stays
                // at the map's default position.
                if (ApiConstant.CELL_LATITUDE != null && !ApiConstant.CELL_LATITUDE.isEmpty() && ApiConstant.CELL_LONGITUDE != null && !ApiConstant.CELL_LONGITUDE.isEmpty()) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(ApiConstant.CELL_LATITUDE), Double.parseDouble(ApiConstant.CELL_LONGITUDE)), 16f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Reads the same shared response as setServerData; a missing key or a bad number
                // is printed and the camera is not moved.
                JSONObject object = new JSONObject(CreateEventActivityOne.res);
                if (!object.getJSONObject("info").getString("latitude").isEmpty() && !object.getJSONObject("info").getString("longitude").isEmpty()) {
                    double latitude = Double.parseDouble(object.getJSONObject("info").getString("latitude"));
                    double longitude = Double.parseDouble(object.getJSONObject("info").getString("longitude"));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes any required-field errors that the prefill's setText calls raised through the
        // TextWatchers.
        disableAllError();
        // The listener fires whenever camera movement stops, whether the user dragged the map or
        // the code moved it.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mMap != null) {
                    // Clearing removes the marker placed by geocodeAddress, so after a drag no
                    // marker is shown.
                    mMap.clear();
                }
                // The new centre is also used as the location bias for later autocomplete URLs.
                centerLatLng = mMap.getCameraPosition().target;
                ((EditText) findViewById(R.id.edt_latitute)).setText("" + centerLatLng.latitude);
                ((EditText) findViewById(R.id.edt_longitute)).setText("" + centerLatLng.longitude);

                // This listener already runs on the main thread, so runOnUiThread executes the
                // Runnable at once and the geocoder call completes before the listener returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Geocoder geocoder = new Geocoder(CreateEventActivityTwo.this, Locale.getDefault());
                        try {
                            // Asks for a single address at the exact camera centre.
                            List<Address> addressList = geocoder.getFromLocation(centerLatLng.latitude, centerLatLng.longitude, 1);

                            // An empty or null result leaves every field as it was.
                            if (addressList != null && addressList.size() > 0) {
                                Address fetchedAddress = addressList.get(0);
                                Log.e("LocationSelecction", "" + fetchedAddress.getAdminArea());
                                // When the first address line is null or blank, the fallback joins
                                // the other parts with ", ", and any missing part prints as the word
                                // "null", e.g. "Paris, null, France".
                                if (fetchedAddress.getAddressLine(0) != null && !fetchedAddress.getAddressLine(0).trim().isEmpty()) {
                                    ((EditText) findViewById(R.id.edt_venue_address)).setText(fetchedAddress.getAddressLine(0));
                                } else {
                                    ((EditText) findViewById(R.id.edt_venue_address)).setText(fetchedAddress.getLocality() + ", " + fetchedAddress.getAdminArea() + ", " + fetchedAddress.getCountryName());
                                }
                                ((EditText) findViewById(R.id.edt_city)).setText("" + (fetchedAddress.getLocality() == null ? "" : fetchedAddress.getLocality()));
                                ((EditText) findViewById(R.id.edt_state)).setText("" + (fetchedAddress.getAdminArea() == null ? "" : fetchedAddress.getAdminArea()));
                                ((EditText) findViewById(R.id.edt_country)).setText("" + (fetchedAddress.getCountryName() == null ? "" : fetchedAddress.getCountryName()));
                                ((EditText) findViewById(R.id.edt_zip)).setText("" + (fetchedAddress.getPostalCode() == null ? "" : fetchedAddress.getPostalCode()));
                                // The setText calls above fire afterTextChanged, which flags empty
                                // city, state, country or zip fields as errors; clearing them here
                                // means map-filled values never show an error.
                                disableAllError();
                            }
                        } catch (IOException e) {
                            // Only IOException is caught here; the fields keep their previous
                            // values.
                            Log.e("LocationSelecction", "Unable connect to Geocoder", e);
                        }

                    }
                });
            }
        });
    }

    /**
     * Resets the error text and error state on all seven TextInputLayouts: state, city, country,
     * zip, latitude, longitude and venue address. Landmark has no layout to reset because its
     * check in onClick uses a toast.
     */
    private void disableAllError() {
        ((TextInputLayout) findViewById(R.id.text_input_state)).setError(null);
        ((TextInputLayout) findViewById(R.id.text_input_state)).setErrorEnabled(false);
        ((TextInputLayout) findViewById(R.id.text_input_city)).setError(null);
        ((TextInputLayout) findViewById(R.id.text_input_city)).setErrorEnabled(false);
        ((TextInputLayout) findViewById(R.id.text_input_country)).setError(null);
        ((TextInputLayout) findViewById(R.id.text_input_country)).setErrorEnabled(false);
        ((TextInputLayout) findViewById(R.id.text_input_zip)).setError(null);
        ((TextInputLayout) findViewById(R.id.text_input_zip)).setErrorEnabled(false);
        ((TextInputLayout) findViewById(R.id.text_input_latitute)).setError(null);
        ((TextInputLayout) findViewById(R.id.text_input_latitute)).setErrorEnabled(false);
        ((TextInputLayout) findViewById(R.id.text_input_longitute)).setError(null);
        ((TextInputLayout) findViewById(R.id.text_input_longitute)).setErrorEnabled(false);
        ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setError(null);
        ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setErrorEnabled(false);
    }

    @Override
    public void onLocationPermissionStatus(boolean isGiven) {
        // Delegates entirely to BaseActivity; this class adds no handling.
        super.onLocationPermissionStatus(isGiven);
    }

    @Override
    public void onCoordinateFound(Location mLocation) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {
        Log.e("res", "" + response);

    }

    /**
     * One instance watches one field, identified by view id. onTextChanged drives autocomplete for
     * the landmark and venue fields, and afterTextChanged toggles the required-field error for the
     * others.
     */
    class MyEventTwoValidation implements TextWatcher {

        /**
         * The field this watcher was created for; its id selects the switch case.
         */
        private View view;

        private MyEventTwoValidation(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the landmark and venue address fields start autocomplete; all other ids fall
            // through without action.
            switch (view.getId()) {
                case R.id.edt_landmark:
                    // Splits on "=>", a comma or any single whitespace character, keeping empty
                    // tokens between adjacent delimiters. For example, "City Hall, Rome" gives
                    // "City", "Hall", "" and "Rome", which is four tokens, while empty text gives
                    // one empty token.
                    search_text = ((AutoCompleteTextView) findViewById(R.id.edt_landmark)).getText().toString().split("=>|,|\\s");
                    for (int i = 0; i < search_text.length; i++) {
                        String whitespace = search_text[i].replace(" ", "");
                        if (centerLatLng != null) {
                            // With a known camera centre the query is biased to a 500 m radius
                            // around it; without one, only the radius is sent.
                            url = ApiConstant.PLACES_URL + "/maps/api/place/autocomplete/json?input=" + Uri.encode(search_text[i]) + "&location=" + centerLatLng.latitude + "," + centerLatLng.longitude + "&radius=500&sensor=true&key=YOUR_PLACES_API_KEY";

                        } else {
                            url = ApiConstant.PLACES_URL + "/maps/api/place/autocomplete/json?input=" + Uri.encode(search_text[i]) + "&radius=500&sensor=true&key=YOUR_PLACES_API_KEY";

                        }

                        // The test is on the total token count, so text with more than three
                        // tokens sends nothing. Text with one to three tokens sends one request
                        // per token; e.g. "City Hall" queries "City" and "Hall" separately.
                        if (search_text.length <= 3) {
                            // A new list before each request means overlapping responses all
                            // append to the newest list.
                            locationArrayList = new ArrayList<String>();
                            Log.d("URL", url);
                            searchLocation(url);
                        }
                    }
                    break;
                case R.id.edt_venue_address:
                    // Same tokenising and request rules as the landmark case, applied to the venue
                    // address text.
                    search_text = ((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).getText().toString().split("=>|,|\\s");
                    for (int i = 0; i < search_text.length; i++) {
                        String whitespace = search_text[i].replace(" ", "");
                        if (centerLatLng != null) {
                            url = ApiConstant.PLACES_URL + "/maps/api/place/autocomplete/json?input=" + Uri.encode(search_text[i]) + "&location=" + centerLatLng.latitude + "," + centerLatLng.longitude + "&radius=500&sensor=true&key=YOUR_PLACES_API_KEY";

                        } else {
                            url = ApiConstant.PLACES_URL + "/maps/api/place/autocomplete/json?input=" + Uri.encode(search_text[i]) + "&radius=500&sensor=true&key=YOUR_PLACES_API_KEY";

                        }

                        // Same three-token limit as the landmark branch.
                        if (search_text.length <= 3) {
                            locationArrayList = new ArrayList<String>();
                            Log.d("URL", url);
                            searchLocation(url);
                        }
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. For city, state, country, zip, latitude, longitude and venue
            // address, a blank or whitespace-only value shows that field's error and any other
            // value clears it. Landmark is deliberately left without a check here.
            switch (view.getId()) {
                case R.id.edt_landmark:
                    break;
                case R.id.edt_city:
                    // Trimming means a value of only spaces counts as empty and shows the error.
                    if (((EditText) findViewById(R.id.edt_city)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_city)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_city)).setError(getResources().getString(R.string.city_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_city)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_city)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_state:
                    if (((EditText) findViewById(R.id.edt_state)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_state)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_state)).setError(getResources().getString(R.string.state_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_state)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_state)).setErrorEnabled(false);

                    }
                    break;
                case R.id.edt_country:
                    if (((EditText) findViewById(R.id.edt_country)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_country)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_country)).setError(getResources().getString(R.string.country_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_country)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_country)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_zip:
                    if (((EditText) findViewById(R.id.edt_zip)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_zip)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_zip)).setError(getResources().getString(R.string.zip_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_zip)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_zip)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_latitute:
                    // Holds the same check for the coordinate fields, which the map idle listener
                    // rewrites after each camera movement.
                    if (((EditText) findViewById(R.id.edt_latitute)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_latitute)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_latitute)).setError(getResources().getString(R.string.lat_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_latitute)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_latitute)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_longitute:
                    if (((EditText) findViewById(R.id.edt_longitute)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_longitute)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_longitute)).setError(getResources().getString(R.string.lat_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_longitute)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_longitute)).setErrorEnabled(false);
                    }
                    break;
                case R.id.edt_venue_address:
                    // Holds the same check for the venue address, whose text the map idle listener
                    // and the suggestion picker also set.
                    if (((EditText) findViewById(R.id.edt_venue_address)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setError(getResources().getString(R.string.address_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setError(null);
                        ((TextInputLayout) findViewById(R.id.text_input_vaddress)).setErrorEnabled(false);
                    }
                    break;
            }
        }
    }

    /**
     * Sends one autocomplete query as a POST and turns the predictions array into a suggestion
     * adapter for both autocomplete fields.
     */
    private void searchLocation(String url) {
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A response without a predictions array throws JSONException, which is
                    // printed, and the current adapter stays in place.
                    JSONArray jsonArray = jObj.getJSONArray("predictions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject= jsonArray.getJSONObject(i);
                        String description = jsonObject.getString("description");
                        Log.d("description", description);
                        // Appends to the list held in the field when the response arrives, which
                        // may be newer than the list created for this request.
                        locationArrayList.add(description);
                    }
                    // A fresh adapter is built per response; getView forces black text on the
                    // stock single-line item layout.
                    adp = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, locationArrayList) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            TextView tv = (TextView) v.findViewById(android.R.id.text1);
                            tv.setTextColor(Color.BLACK);

                            return v;
                        }
                    };
                    ((AutoCompleteTextView) findViewById(R.id.edt_landmark)).setAdapter(adp);
                    ((AutoCompleteTextView) findViewById(R.id.edt_venue_address)).setAdapter(adp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "LogIn Error: " + error.getMessage());
            }

        });

        // 30000 ms socket timeout with Volley's default retry count and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Queued on the app-wide queue under the req_searchGoogle tag.
        BrimeDor.getInstance().addToRequestQueue(strReq, "req_searchGoogle");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving any watched field saves a draft without a toast; gaining focus does nothing.
        if (!hasFocus) {
            AddDraft(false);
        }
    }

    /**
     * Writes the trimmed field values into the shared mainObject under fixed keys; put replaces
     * any earlier value for the same key, and a JSONException is printed.
     */
    private void addValueObject() {
        try {
            // The empty-string prefix turns the value into a String; it is already a String, so
            // the stored value is the trimmed text.
            CreateEventActivityOne.mainObject.put("landmark", "" + ((EditText) findViewById(R.id.edt_landmark)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("city", "" + ((EditText) findViewById(R.id.edt_city)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("state", "" + ((EditText) findViewById(R.id.edt_state)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("country", "" + ((EditText) findViewById(R.id.edt_country)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("latitude", "" + ((EditText) findViewById(R.id.edt_latitute)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("longitude", "" + ((EditText) findViewById(R.id.edt_longitute)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("address", "" + ((EditText) findViewById(R.id.edt_venue_address)).getText().toString().trim());
            CreateEventActivityOne.mainObject.put("zipcode", "" + ((EditText) findViewById(R.id.edt_zip)).getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the fields, resolves the event id and opens the third step; this activity stays on the
     * back stack.
     */
    private void moveToNextPage() {
        addValueObject();
        Log.e("two", "" + CreateEventActivityOne.mainObject);
        String eventId = "";
        // The eventId extra wins when it is present and non-empty; otherwise the id last stored by
        // a successful draft save is used.
        if (getIntent().getStringExtra("eventId") != null && !getIntent().getStringExtra("eventId").isEmpty()) {
            eventId = getIntent().getStringExtra("eventId");
        } else {
            eventId = AppPreferences.getAppPreferences(CreateEventActivityTwo.this).getStringValue("eventId");
        }
        // For types other than "add", the third step receives both the eventId and the same
        // event_type.
        if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("add")) {
            startActivity(new Intent(this, CreateEventActivityThird.class).putExtra("eventId", "" + eventId).putExtra("event_type", getIntent().getExtras().getString("event_type")));
        } else {
            // For "add", only the type is passed on.
            startActivity(new Intent(this, CreateEventActivityThird.class).putExtra("event_type", "add"));
        }
    }

    /**
     * Posts the current venue fields as a draft unless event_type is "edit". isMessage controls
     * whether a success toast is shown: true from Next, false on focus loss.
     */
    private void AddDraft(boolean isMessage) {
        try {
            // Also requires the event_type extra; any failure while building the request is
            // printed by the outer catch.
            if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("edit")) {
                StringRequest strReq = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("DraftAdd", "" + response);
                            JSONObject object = new JSONObject(response);
                            // Only a status of "true" is acted on. The returned eventId is stored
                            // so that later drafts and moveToNextPage reuse it, and any other
                            // status is ignored.
                            if (object.getString("status").equalsIgnoreCase("true")) {
                                prefs.putStringValue("eventId", object.getJSONObject("info").getString("eventId"));
                                // This is the Next-button path; focus-loss saves stay silent.
                                if (isMessage) {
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
                        Log.e("fail", "" + error);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        // The action name and the is_draft value are sent exactly as given.
                        map.put("ActionToCall", "createDaftEvent");
                        map.put("user_id", "" + AppPreferences.getAppPreferences(CreateEventActivityTwo.this).getStringValue("USERID"));
                        map.put("is_draft", "0");
                        // Picks the event id the same way moveToNextPage does: a non-empty intent
                        // extra first, then the stored preference.
                        map.put("eventId", "" + (getIntent().getStringExtra("eventId") != null && !getIntent().getStringExtra("eventId").isEmpty() ? getIntent().getStringExtra("eventId") : AppPreferences.getAppPreferences(CreateEventActivityTwo.this).getStringValue("eventId")));
                        // Unlike addValueObject, these values are sent without trimming.
                        map.put("landmark", ((EditText) findViewById(R.id.edt_landmark)).getText().toString());
                        map.put("city", ((EditText) findViewById(R.id.edt_city)).getText().toString());
                        map.put("state", ((EditText) findViewById(R.id.edt_state)).getText().toString());
                        map.put("country", ((EditText) findViewById(R.id.edt_country)).getText().toString());
                        map.put("latitude", ((EditText) findViewById(R.id.edt_latitute)).getText().toString());
                        map.put("longitude", ((EditText) findViewById(R.id.edt_longitute)).getText().toString());
                        map.put("address", ((EditText) findViewById(R.id.edt_venue_address)).getText().toString());
                        map.put("zipcode", ((EditText) findViewById(R.id.edt_zip)).getText().toString());
                        Log.e("ReqDraft", "" + map);
                        return map;
                    }

                };
                // The timeout is 30000 ms, and retry rethrows the error it receives, so the first
                // failure goes straight to the error listener without a retry.
                strReq.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        // Volley waits up to 30000 ms for each attempt.
                        return 30000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        // Volley's retry decision goes through retry below rather than this count.
                        return 30000;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        // Rethrowing tells Volley to give up on this request.
                        throw error;
                    }
                });
                // Each call uses the app-wide request queue.
                BrimeDor.getInstance().addToRequestQueue(strReq, "req_createDaftEvent");

            }
        } catch (Exception e) {
            // Also catches a missing extras bundle; the draft is then not sent.
            e.printStackTrace();
        }
    }
}
