/*
 * Shows one event's details from one of two sources: a cover image, venue contact fields, a
 * description, attractions, terms, a photo gallery in a bottom sheet and a map marker. When the
 * "preview" extra equals "preview" in any case, setServerData reads the static
 * CreateEventActivityOne.mainObject, and it runs only from onMapReady because it writes to the map
 * field. Otherwise callEventDetails posts a geteventdetails request, and its response handler
 * fills the same views and asks for the map again. Four expandable sections behave as an accordion
 * through onClick, and onOffsetChanged hides or shows the gallery button as the app bar scrolls.
 */
package com.brimedor;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.aakira.expandablelayout.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brimedor.adapter.GalleryAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.PicassoTrustAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives app bar offset changes and the map callback; view clicks reach onClick, which the views
 * are registered to through this activity.
 */
public class EventDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs; setServerData dereferences it, which is why the preview path
     * waits for the map callback before loading.
     */
    GoogleMap map;
    /**
     * Two-column grid inside the bottom sheet, set up once in setBottomGallery.
     */
    private RecyclerView rcy_gallery;
    private GalleryAdapter galleryAdapter;
    View bottomSheet, bottomSheetView;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Entries shown by the gallery grid. The adapter is built with this list in setBottomGallery,
     * and both loaders clear and refill it in place, then call notifyDataSetChanged.
     */
    ArrayList<String> galleryArray;
    FloatingActionButton fab_gallery;
    /**
     * Cached total scroll range of the app bar; zero means not yet measured, so onOffsetChanged
     * keeps reading it until it becomes non-zero.
     */
    private int mMaxScrollSize;
    /**
     * True while the gallery button is scaled away; it keeps the hide and show animations from
     * restarting on every offset callback inside the same band.
     */
    private boolean mIsImageHidden;
    /**
     * Assigned only in Dialog_not_login; the txt_done click dismisses it.
     */
    Dialog notLogindialog;
    /**
     * Set from the response's venue id and forwarded to TicketListActivity; it stays empty until a
     * successful response arrives.
     */
    String eventId="";
    /**
     * Raw "is_paid" string from the same venue object, passed on as an extra; null before the
     * response.
     */
    String isPaid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_event_detail);
        fab_gallery = (FloatingActionButton) findViewById(R.id.fab_gallery);
        ((RelativeLayout) findViewById(R.id.relative_venue)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relative_description)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relative_attraction)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relative_tnc)).setOnClickListener(this);
        ((FloatingActionButton) findViewById(R.id.fab_gallery)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_ticket_detail)).setOnClickListener(this);
        // Toolbar setup reads the app bar and the venue expandable layout, so it has to follow
        // setContentView.
        setToolBar();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously; onMapReady below is where the preview path continues.
        mapFragment.getMapAsync(this);
        // Must exist before setBottomGallery, which hands this list to the adapter.
        galleryArray = new ArrayList<>();
        // Hides the sheet before any data exists; fab_gallery reveals it later.
        setBottomGallery();
        // in preview mode the data is shown once the map is ready
        if (getIntent().getExtras().getString("preview") != null && getIntent().getExtras().getString("preview").equalsIgnoreCase("preview")) {

        } else {
            // The network path fetches only when isOnline(true) returns true; otherwise the views
            // keep their layout defaults.
            if (isOnline(true)) {
                callEventDetails();
            }

        }
    }

    /**
     * Fills the screen from the event being built in CreateEventActivityOne.mainObject. The ticket
     * button is hidden in this mode. Fields are set in order inside one outer try, so a
     * JSONException from an earlier getString (a missing key) skips everything after it, including
     * the gallery and the map.
     */
    private void setServerData() {
        try {
            ((Button) findViewById(R.id.btn_ticket_detail)).setVisibility(View.GONE);

            // Static object shared with the creation screen; read here, not copied into a field.
            JSONObject jsonObject = CreateEventActivityOne.mainObject;
            if (jsonObject.getString("cover") != null) {
                // A cover containing "http:" is loaded as a full URL; any other value is treated
                // as a file name under the upload folder, for example "a.jpg" becomes BASE_URL +
                // "//web//Demo//uploads//eventGallery/a.jpg". The banner drawable shows while
                // loading and on failure.
                if (jsonObject.getString("cover").contains("http:")) {
                    PicassoTrustAll.getInstance(EventDetailActivity.this).load(jsonObject.getString("cover")).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(((ImageView) findViewById(R.id.iv_event_img)));
                } else {
                    PicassoTrustAll.getInstance(EventDetailActivity.this).load(ApiConstant.BASE_URL + "//web//Demo//uploads//eventGallery/" + jsonObject.getString("cover")).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(((ImageView) findViewById(R.id.iv_event_img)));

                }
            }
            ((TextView) findViewById(R.id.text_title)).setText("" + jsonObject.getString("title"));

            ((TextView) findViewById(R.id.tv_event_title)).setText(jsonObject.getString("title") + "\n" + ApiConstant.EVENTDATE);
            ((TextView) findViewById(R.id.tv_venue_location)).setText(jsonObject.getString("address"));
            ((TextView) findViewById(R.id.tv_venue_phone)).setText(jsonObject.getString("phone"));
            ((TextView) findViewById(R.id.tv_venue_email)).setText(jsonObject.getString("email"));
            ((TextView) findViewById(R.id.tv_venue_website)).setText(jsonObject.getString("website"));
            // Has its own try, so a missing or bad description skips only this section while
            // attractions, terms, gallery and map still load.
            try {
                if (jsonObject.getString("description") != null && !jsonObject.getString("description").trim().isEmpty()) {
                    ((TextView) findViewById(R.id.tv_description)).setText(jsonObject.getString("description").trim());
                    // Text of 450 characters or more after trimming is clamped to 8 lines with a
                    // visible See More button whose tag starts at 1; shorter text hides the button
                    // and allows up to 100 lines. For example, a 600-character description starts
                    // at 8 lines.
                    if (jsonObject.getString("description").trim().length() >= 450) {
                        ((TextView) findViewById(R.id.tv_description)).setMaxLines(8);
                        ((TextView) findViewById(R.id.btn_see_more_description)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.btn_see_more_description)).setTag(((TextView) findViewById(R.id.btn_see_more_description)).getId(), 1);
                        ((TextView) findViewById(R.id.btn_see_more_description)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The toggle state lives in a tag keyed by the button's own id: 1
                                // means clamped and 0 means expanded. A tap at 1 shows all lines,
                                // relabels to "See Less" and stores 0; a tap at 0 clamps back to 8
                                // lines and stores 1.
                                if (v.getTag(v.getId()) != null) {
                                    if (Integer.parseInt(v.getTag(v.getId()).toString().trim()) == 1) {
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setText("See Less");
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).getId(), 0);
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.tv_description)).setMaxLines(Integer.MAX_VALUE);

                                    } else {
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setText("See More");
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).getId(), 1);
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.tv_description)).setMaxLines(8);
                                    }
                                }

                            }
                        });
                    } else {
                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setVisibility(View.GONE);
                        ((TextView) EventDetailActivity.this.findViewById(R.id.tv_description)).setMaxLines(100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            ((TextView) findViewById(R.id.tv_attraction)).setText(jsonObject.getString("attraction"));
            // Terms and conditions follow the same 450-character and tag-toggle rules with
            // btn_see_more_tc and tv_tnc, again inside their own try.
            try {
                if (jsonObject.getString("terms_conditions") != null && !jsonObject.getString("terms_conditions").trim().isEmpty()) {
                    ((TextView) findViewById(R.id.tv_tnc)).setText(jsonObject.getString("terms_conditions").trim());
                    if (jsonObject.getString("terms_conditions").trim().length() >= 450) {
                        ((TextView) findViewById(R.id.tv_tnc)).setMaxLines(8);
                        ((TextView) findViewById(R.id.btn_see_more_tc)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.btn_see_more_tc)).setTag(((TextView) findViewById(R.id.btn_see_more_tc)).getId(), 1);
                        ((TextView) findViewById(R.id.btn_see_more_tc)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getTag(v.getId()) != null) {
                                    if (Integer.parseInt(v.getTag(v.getId()).toString().trim()) == 1) {
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setText("See Less");
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).getId(), 0);
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.tv_tnc)).setMaxLines(Integer.MAX_VALUE);

                                    } else {
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setText("See More");
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).getId(), 1);
                                        ((TextView) EventDetailActivity.this.findViewById(R.id.tv_tnc)).setMaxLines(8);
                                    }
                                }

                            }
                        });
                    } else {
                        ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setVisibility(View.GONE);
                        ((TextView) EventDetailActivity.this.findViewById(R.id.tv_tnc)).setMaxLines(100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing first keeps a repeated call from appending duplicates.
            galleryArray.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("gallery");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Preview entries are file names and are turned into full URLs here, for example
                // "p1.jpg" becomes BASE_URL + "/web/uploads/eventGallery/p1.jpg".
                galleryArray.add(ApiConstant.BASE_URL + "/web/uploads/eventGallery/" + jsonArray.getString(i));
                Log.e("element", jsonArray.getString(i) + "");
            }
            // The grid redraws only after this notification, because the list was changed in
            // place.
            galleryAdapter.notifyDataSetChanged();
            // Latitude and longitude are stored as strings and parsed; a non-numeric value throws
            // NumberFormatException, the outer catch takes it, and no marker or camera move
            // happens.
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(jsonObject.getString("latitude")), Double.parseDouble(jsonObject.getString("longitude")))));
            // Centres on the same point as the marker at zoom level 12 and animates the move.
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(jsonObject.getString("latitude")), Double.parseDouble(jsonObject.getString("longitude"))), 12);
            map.animateCamera(center);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the map and, only in preview mode, loads the local data now that map is non-null. The
     * network path does not use this callback; it registers its own after the response.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (getIntent().getExtras().getString("preview") != null && getIntent().getExtras().getString("preview").equalsIgnoreCase("preview")) {
            setServerData();
        }

    }

    /**
     * Starts the sheet HIDDEN, so it shows only when fab_gallery sets it to COLLAPSED and iv_close
     * hides it again; the view is then made visible so the behavior, not the visibility flag,
     * controls whether it is on screen.
     */
    private void setBottomGallery() {
        bottomSheetView = findViewById(R.id.linear_layout_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetView.setVisibility(View.VISIBLE);
        rcy_gallery = (RecyclerView) bottomSheetView.findViewById(R.id.bottom_recycler);
        // Two staggered columns that scroll vertically.
        rcy_gallery.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Bound to galleryArray once; later updates go through notifyDataSetChanged, not a new
        // adapter.
        galleryAdapter = new GalleryAdapter(EventDetailActivity.this, galleryArray);
        rcy_gallery.setAdapter(galleryAdapter);
        galleryAdapter.notifyDataSetChanged();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow, enabled in setToolBar, closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's handling runs first, then this screen's ids.
        super.onClick(view);
        switch (view.getId()) {
            // Reached only from the not-logged-in dialog, whose txt_done view gets this listener
            // in Dialog_not_login.
            case R.id.txt_done:
                notLogindialog.dismiss();
                startActivity(new Intent(EventDetailActivity.this, LoginActivity.class));

                break;

            case R.id.iv_close:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;

            // COLLAPSED shows the sheet at its peek height above the content.
            case R.id.fab_gallery:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            // Sends eventId and isPaid from the last successful response; before that they are ""
            // and null.
            case R.id.btn_ticket_detail:
               startActivity(new Intent(EventDetailActivity.this,TicketListActivity.class).putExtra("eventId",eventId).putExtra("isPaid",isPaid));

                break;
            // Accordion step: toggle this section, collapse the other three, and snap their arrows
            // to 0 degrees. The toggled arrow animates from 90 to 0 when the layout reports
            // expanded and from 0 to 90 otherwise. The app bar is expanded exactly when this
            // section reports expanded.
            case R.id.relative_venue:
                ((ExpandableRelativeLayout) findViewById(R.id.expand_venue)).toggle();
                if (((ExpandableRelativeLayout) findViewById(R.id.expand_venue)).isExpanded()) {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_venue)), 90, 0).start();
                } else {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_venue)), 0, 90).start();
                }
                ((ExpandableRelativeLayout) findViewById(R.id.expand_tnc)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_description)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_attraction)).collapse();
                // A rotation from 0 to 0 over 300 ms sets the arrow to 0 whatever its current
                // angle.
                createRotateAnimator(((ImageView) findViewById(R.id.iv_tnc)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_description)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_attraction)), 0, 0).start();
                if (!((ExpandableRelativeLayout) findViewById(R.id.expand_venue)).isExpanded()) {
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(false);
                } else
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true);
                break;
            // Same accordion steps for the description section; the venue, attractions and terms
            // sections are collapsed.
            case R.id.relative_description:
                ((ExpandableRelativeLayout) findViewById(R.id.expand_description)).toggle();

                if (((ExpandableRelativeLayout) findViewById(R.id.expand_description)).isExpanded()) {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_description)), 90, 0).start();
                } else {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_description)), 0, 90).start();

                }
                ((ExpandableRelativeLayout) findViewById(R.id.expand_tnc)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_venue)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_attraction)).collapse();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_tnc)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_venue)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_attraction)), 0, 0).start();
                if (!((ExpandableRelativeLayout) findViewById(R.id.expand_description)).isExpanded()) {
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(false);
                } else
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true);

                break;
            // Same accordion steps for the attractions section.
            case R.id.relative_attraction:
                ((ExpandableRelativeLayout) findViewById(R.id.expand_attraction)).toggle();

                if (((ExpandableRelativeLayout) findViewById(R.id.expand_attraction)).isExpanded()) {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_attraction)), 90, 0).start();
                } else {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_attraction)), 0, 90).start();

                }
                ((ExpandableRelativeLayout) findViewById(R.id.expand_tnc)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_description)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_venue)).collapse();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_tnc)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_description)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_venue)), 0, 0).start();
                if (!((ExpandableRelativeLayout) findViewById(R.id.expand_attraction)).isExpanded()) {
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(false);
                } else
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true);

                break;
            // Same accordion steps for the terms section.
            case R.id.relative_tnc:
                ((ExpandableRelativeLayout) findViewById(R.id.expand_tnc)).toggle();

                if (((ExpandableRelativeLayout) findViewById(R.id.expand_tnc)).isExpanded()) {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_tnc)), 90, 0).start();
                } else {
                    createRotateAnimator(((ImageView) findViewById(R.id.iv_tnc)), 0, 90).start();

                }
                ((ExpandableRelativeLayout) findViewById(R.id.expand_venue)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_description)).collapse();
                ((ExpandableRelativeLayout) findViewById(R.id.expand_attraction)).collapse();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_venue)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_description)), 0, 0).start();
                createRotateAnimator(((ImageView) findViewById(R.id.iv_attraction)), 0, 0).start();
                if (!((ExpandableRelativeLayout) findViewById(R.id.expand_tnc)).isExpanded()) {
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(false);
                } else
                    ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true);
                break;
        }
    }

    /**
     * Scrolls the nested scroll view to its bottom 200 ms after posting, on that view's message
     * queue.
     */
    private void scrollToDown() {
        ((NestedScrollView) findViewById(R.id.nested_scroll)).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((NestedScrollView) findViewById(R.id.nested_scroll)).fullScroll(View.FOCUS_DOWN);
            }
        }, 200);

    }

    /**
     * Builds a dialog without a title from common_dialog; back presses and outside taps do not
     * close it, so txt_done, handled in onClick, is the way out, and it also opens LoginActivity.
     */
    private void Dialog_not_login() {
        notLogindialog = new Dialog(EventDetailActivity.this);
        notLogindialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notLogindialog.setCancelable(false);
        notLogindialog.setCanceledOnTouchOutside(false);
        notLogindialog.setContentView(R.layout.common_dialog);
        ((TextView) notLogindialog.findViewById(R.id.tv_dialog_title)).setText("Not Login User");
        ((TextView) notLogindialog.findViewById(R.id.txt_common)).
                setText("You are not login.Please login to enjoy more features.\n");
        ((TextView) notLogindialog.findViewById(R.id.txt_done)).setOnClickListener(this);
        notLogindialog.show();
    }

    /**
     * Uses the layout's toolbar as the action bar with the up arrow and no built-in title. The
     * custom text_title shows ApiConstant.TITLE until a response or preview replaces it. This
     * activity is registered for app bar offsets, which drive onOffsetChanged.
     */
    private void setToolBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText("" + ApiConstant.TITLE);
        ((AppBarLayout) findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(EventDetailActivity.this);
        // If the venue section starts expanded, its arrow is rotated from 0 to 90.
        if (((ExpandableRelativeLayout) findViewById(R.id.expand_venue)).isExpanded()) {
            createRotateAnimator(((ImageView) findViewById(R.id.iv_venue)), 0, 90).start();
        }
    }

    /**
     * Fetches the event details with a POST and fills the views from the Volley listener. A
     * progress dialog that is already showing is dismissed first, then a new one is shown; both
     * the success and error listeners dismiss it.
     */
    private void callEventDetails() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dismissProgressDialog();
            }
            showProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Posts to the api index endpoint on BASE_URL; the form fields come from getParams
            // below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    Log.e("event_details", response + "");
                    dismissProgressDialog();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "status" is compared to "true" ignoring case; any other value shows the
                        // response's "msg" in a long toast.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            galleryArray.clear();
                            JSONArray jsonArray = jsonObject.getJSONObject("info").getJSONArray("gallery");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Entries are added as received, without the URL prefix applied in
                                // preview mode.
                                galleryArray.add(jsonArray.getString(i));
                                Log.e("element", jsonArray.getString(i) + "");
                            }
                            galleryAdapter.notifyDataSetChanged();
                            // The venue object supplies the id, paid flag, title, cover, contact
                            // fields and coordinates.
                            JSONObject object = jsonObject.getJSONObject("info").getJSONObject("venue");
                            eventId=object.getString("id");
                            isPaid=object.getString("is_paid");
                            // A non-empty title already in ApiConstant.TITLE takes precedence;
                            // only an empty one is replaced by the venue title.
                            if (ApiConstant.TITLE.isEmpty()) {
                                ApiConstant.TITLE = object.getString("title");
                            }
                            ((TextView) findViewById(R.id.text_title)).setText("" + ApiConstant.TITLE);
                            ((TextView) findViewById(R.id.tv_event_title)).setText(ApiConstant.TITLE + "\n" + ApiConstant.EVENTDATE);
                            // The cover is loaded as given, without the "http:" check used in
                            // preview mode.
                            PicassoTrustAll.getInstance(EventDetailActivity.this).load(object.getString("cover")).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(((ImageView) findViewById(R.id.iv_event_img)));
                            ((TextView) findViewById(R.id.tv_venue_location)).setText(object.getString("address"));
                            ((TextView) findViewById(R.id.tv_venue_phone)).setText(object.getString("phone"));
                            ((TextView) findViewById(R.id.tv_venue_email)).setText(object.getString("email"));
                            ((TextView) findViewById(R.id.tv_venue_website)).setText(object.getString("website"));

                            // This block has no try of its own, so a JSONException here reaches
                            // the outer catch, and attractions, terms and the map are then not
                            // set.
                            if (jsonObject.getJSONObject("info").getString("description") != null && !jsonObject.getJSONObject("info").getString("description").trim().isEmpty()) {
                                // From Android N on, Html.fromHtml takes a mode flag; older
                                // versions use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    ((TextView) findViewById(R.id.tv_description)).setText(Html.fromHtml(jsonObject.getJSONObject("info").getString("description").trim(), Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    ((TextView) findViewById(R.id.tv_description)).setText(Html.fromHtml(jsonObject.getJSONObject("info").getString("description").trim()));

                                }
                                // The 450 threshold counts the raw string including any HTML tags,
                                // not the rendered text; for example, 300 visible characters plus
                                // 160 characters of markup gives 460, which still clamps to 8
                                // lines.
                                if (jsonObject.getJSONObject("info").getString("description").trim().length() >= 450) {
                                    ((TextView) findViewById(R.id.tv_description)).setMaxLines(8);
                                    ((TextView) findViewById(R.id.btn_see_more_description)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.btn_see_more_description)).setTag(((TextView) findViewById(R.id.btn_see_more_description)).getId(), 1);
                                    ((TextView) findViewById(R.id.btn_see_more_description)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same tag toggle as in preview: 1 clamped, 0
                                            // expanded, flipped on each tap.
                                            if (v.getTag(v.getId()) != null) {
                                                if (Integer.parseInt(v.getTag(v.getId()).toString().trim()) == 1) {
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setText("See Less");
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).getId(), 0);
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.tv_description)).setMaxLines(Integer.MAX_VALUE);

                                                } else {
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setText("See More");
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).getId(), 1);
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.tv_description)).setMaxLines(8);
                                                }
                                            }

                                        }
                                    });
                                } else {
                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_description)).setVisibility(View.GONE);
                                    ((TextView) EventDetailActivity.this.findViewById(R.id.tv_description)).setMaxLines(100);
                                }
                            }
                            // Attractions have their own try, so a missing "attractions" key
                            // leaves that view unchanged and processing continues with the terms.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    ((TextView) findViewById(R.id.tv_attraction)).setText(Html.fromHtml(jsonObject.getJSONObject("info").getString("attractions").trim(), Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    ((TextView) findViewById(R.id.tv_attraction)).setText(Html.fromHtml(jsonObject.getJSONObject("info").getString("attractions").trim()));

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Terms use the same HTML rendering and 450-character clamp, with
                            // btn_see_more_tc and tv_tnc.
                            if (jsonObject.getJSONObject("info").getString("terms_conditions") != null && !jsonObject.getJSONObject("info").getString("terms_conditions").trim().isEmpty()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ((TextView) findViewById(R.id.tv_tnc)).setText(Html.fromHtml(jsonObject.getJSONObject("info").getString("terms_conditions").trim(), Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    ((TextView) findViewById(R.id.tv_tnc)).setText(Html.fromHtml(jsonObject.getJSONObject("info").getString("terms_conditions").trim()));

                                }
                                if (jsonObject.getJSONObject("info").getString("terms_conditions").trim().length() >= 450) {
                                    ((TextView) findViewById(R.id.tv_tnc)).setMaxLines(8);
                                    ((TextView) findViewById(R.id.btn_see_more_tc)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.btn_see_more_tc)).setTag(((TextView) findViewById(R.id.btn_see_more_tc)).getId(), 1);
                                    ((TextView) findViewById(R.id.btn_see_more_tc)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (v.getTag(v.getId()) != null) {
                                                if (Integer.parseInt(v.getTag(v.getId()).toString().trim()) == 1) {
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setText("See Less");
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).getId(), 0);
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.tv_tnc)).setMaxLines(Integer.MAX_VALUE);

                                                } else {
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setText("See More");
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setTag(((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).getId(), 1);
                                                    ((TextView) EventDetailActivity.this.findViewById(R.id.tv_tnc)).setMaxLines(8);
                                                }
                                            }

                                        }
                                    });
                                } else {
                                    ((TextView) EventDetailActivity.this.findViewById(R.id.btn_see_more_tc)).setVisibility(View.GONE);
                                    ((TextView) EventDetailActivity.this.findViewById(R.id.tv_tnc)).setMaxLines(100);
                                }
                            }
                            // the details may arrive before the map is ready
                            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                                // The parameter map shadows the field, so this works even though
                                // the field may still be null at this point.
                                @Override
                                public void onMapReady(GoogleMap map) {
                                    try {
                                        // getString throws on a missing key rather than returning
                                        // null; that case and a non-numeric value both land in the
                                        // catch below, leaving the map without a marker.
                                        if (object.getString("latitude") != null && object.getString("longitude") != null) {
                                            map.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(object.getString("latitude")), Double.parseDouble(object.getString("longitude")))));
                                            // Same zoom 12 camera move as the preview path.
                                            CameraUpdate center =
                                                    CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(object.getString("latitude")), Double.parseDouble(object.getString("longitude"))), 12);
                                            map.animateCamera(center);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // The body is parsed again to read "msg"; if it is absent, the
                            // exception goes to the catch below and no toast appears.
                            Toast.makeText(EventDetailActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                // Covers network failures, timeouts and error statuses: the failure is logged, the
                // dialog is dismissed, and the views keep their defaults.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("fail", volleyError + "");
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ActionToCall", "geteventdetails");
                    params.put("event", getIntent().getExtras().getString("eventId") + "");
                    return params;
                }

            };

            // Each attempt may wait 30000 ms. retry rethrows the error it receives, so Volley
            // makes no second attempt and the first failure goes straight to onErrorResponse.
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

            // Queued on the application-wide BrimeDor request queue under the tag
            // "req_geteventdetails".
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_geteventdetails");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds, but does not start, a 300 ms linear animation of the view's rotation property;
     * callers call start() themselves.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR));
        return animator;
    }

    /**
     * Hides the gallery button once the app bar has scrolled at least 20% of its range and shows
     * it again below 20%. The offset i is 0 when fully expanded and negative as it collapses, and
     * the percentage is |i| * 100 / range in integer math: with a range of 400, i = -100 gives 25
     * and hides the button, and i = -60 gives 15 and shows it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        try {
            if (mMaxScrollSize == 0)
                mMaxScrollSize = appBarLayout.getTotalScrollRange();

            // This guard keeps the percentage from dividing by zero before the range is measured.
            if (mMaxScrollSize > 0) {
                int currentScrollPercentage = (Math.abs(i)) * 100
                        / mMaxScrollSize;

                if (currentScrollPercentage >= 20) {
                    if (!mIsImageHidden) {
                        mIsImageHidden = true;
                        // Shrinks the button to zero scale and detaches its click listener so a
                        // tap during the shrink does nothing; it is set to GONE 300 ms later.
                        ViewCompat.animate(fab_gallery).scaleY(0).scaleX(0).start();
                        findViewById(R.id.fab_gallery).setOnClickListener(null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.fab_gallery).setVisibility(View.GONE);
                            }
                        }, 300);
                    }
                }

                if (currentScrollPercentage < 20) {
                    if (mIsImageHidden) {
                        mIsImageHidden = false;
                        // Made visible before scaling up, so the grow animation can be seen; the
                        // click listener is attached again so the gallery opens on tap.
                        findViewById(R.id.fab_gallery).setVisibility(View.VISIBLE);
                        ViewCompat.animate(fab_gallery).scaleY(1).scaleX(1).start();
                        findViewById(R.id.fab_gallery).setOnClickListener(EventDetailActivity.this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
