/*
 * Drives the first step of creating or editing an event: the user enters a title, picks
 * categories, sets one cover image and adds gallery images. The event_type extra selects the mode:
 * "add" starts empty, "draft_edit" preloads a draft, and any other value preloads a published
 * event and sets isEdit. Losing focus on the title or spinner, or opening the cover picker, saves
 * a draft through AddDraft. ll_upload sends the base64 cover and gallery through
 * uploadImageRequest, whose reply fills uploadResponseArray and responseUpload. btn_next then
 * builds the static mainObject in addValueJson and opens CreateEventActivityTwo, so the public
 * static fields carry state between these steps.
 */
package com.brimedor;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.brimedor.adapter.CreateEventOneAdapter;
import com.brimedor.fragment.HomeFragment;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.LocationUpdateService;
import com.brimedor.utils.MultiSelectionSpinner;

import com.brimedor.vo.EventEditGallery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnFocusChangeListener so the title field and the category spinner share one
 * onFocusChange. Because the class passes itself to setOnClickListener, BaseActivity must provide
 * the click listener that onClick overrides.
 */
public class CreateEventActivityOne extends BaseActivity implements View.OnFocusChangeListener {
    File file;
    /**
     * Set to the camera output file by ClickImageFromCamera and replaced by the picked content URI
     * on a request-2 result. ImageCropFunction crops whatever it holds at that moment.
     */
    Uri uri;
    Intent CamIntent, GalIntent, CropIntent;
    /**
     * Recreated in addStaggerdRecycler on every onCreate, and always bound to the eventGallery
     * list created at the same moment.
     */
    public static CreateEventOneAdapter staggeredAdapter;
    /**
     * Request body for uploadEventFiles. The ll_upload click fills it with a "cover" key and, when
     * there are new gallery picks, a "gallery" key.
     */
    JSONObject uploadData;
    MultiSelectionSpinner spinner;
    private RecyclerView staggerdRecycler;
    ImageView eventBanner;
    /**
     * Result of the album picker. setEventImages reads it one entry at a time, using itemPos as
     * the cursor.
     */
    ArrayList<Image> images;
    /**
     * Mixed list shown in the grid. Entries with isBase64 false hold a server image URL from the
     * preload. Entries with isBase64 true hold a bitmap picked in this session. btn_next and
     * ll_upload refuse to proceed while it is empty.
     */
    public static ArrayList<EventEditGallery> eventGallery;
    /**
     * coverBase64 holds the cover as base64 text; "" means no cover.
     */
    String categoryJson, coverBase64 = "";
    /**
     * Gallery names the server knows about. The preload fills it from info.images and a successful
     * upload fills it from info.gallery. AddDraft sends it as "gallery", and addValueJson refuses
     * to continue while it is empty.
     */
    public static JSONArray uploadResponseArray = new JSONArray();
    /**
     * Set to 1 by the iv_add_more click. showImageSleected displays a decoded image only while it
     * is 1.
     */
    int flagValue;
    Dialog dialog;
    AppPreferences prefs;
    StringBuffer stringBuffer;
    Bitmap coverBitmap = null;
    /**
     * Picasso holds Targets weakly, so keeping the anonymous Target in a field stops it being
     * garbage-collected before the cover finishes loading.
     */
    Target coverTarget;
    /**
     * Raw JSON of the last detail or upload response. addValueJson parses info.cover out of it
     * when building mainObject.
     */
    String responseUpload = "";
    /**
     * Becomes true after a successful upload. addValueJson then uses the cover value exactly as
     * the server returned it instead of cutting it down to its file name.
     */
    boolean imgUploadFlag = false;
    /**
     * Base64 JPEGs of gallery images picked in this session, in pick order. The ll_upload click
     * copies them into uploadData's gallery array.
     */
    public static ArrayList<String> imgDecodeList;
    /**
     * Cover value returned by the server, sent as "cover" by AddDraft. It is set by
     * uploadImageRequest and by addValueJson after an upload.
     */
    public String coverImage = "";
    /**
     * Records which picker was launched last, "camera" or "gallery". onActivityResult reads it for
     * request code 1 to choose the decoding path.
     */
    public String code = "";
    /**
     * Built by addValueJson just before CreateEventActivityTwo is started: category ids, trimmed
     * title, cover and gallery.
     */
    public static JSONObject mainObject;
    public static String res = "";
    /**
     * Request codes used only for runtime permission prompts. The activity-result codes 0, 1, 2
     * and 2000 are a separate set.
     */
    final int CameraPermission = 98, StoragePermission = 99;
    /**
     * Static, and this class only ever sets it to true, so once an edit screen has opened the flag
     * stays true for later instances in the same process.
     */
    public static boolean isEdit = false;
    /**
     * Index of the next entry in images for setEventImages to decode. It is reset to 0 for each
     * album result.
     */
    int itemPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event_one);
        // Preferences hold USERID and the eventId returned by the last successful draft save.
        prefs = AppPreferences.getAppPreferences(getApplicationContext());
        ((ImageView) findViewById(R.id.iv_add_more)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_add)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_upload)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.cover_delete)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
        eventBanner = (ImageView) findViewById(R.id.iv_event_banner);

        ((EditText) findViewById(R.id.edt_eventname)).setOnFocusChangeListener(this);
        ((MultiSelectionSpinner) findViewById(R.id.multi_spinner)).setOnFocusChangeListener(this);

        ((EditText) findViewById(R.id.edt_eventname)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Validates live on every keystroke. It reads the field again rather than s, and
            // treats whitespace-only text as empty.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(R.id.edt_eventname)).getText().toString().trim().isEmpty()) {
                    ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_eventname))
                            .setError(CreateEventActivityOne.this.getResources().getString(R.string.event_title_error));
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // These statics are replaced on every onCreate, so gallery picks held by an earlier
        // instance of this screen are discarded.
        imgDecodeList = new ArrayList<>();
        uploadData = new JSONObject();
        spinner = (MultiSelectionSpinner) findViewById(R.id.multi_spinner);
        List<String> categoryNames = new ArrayList<String>();
        // categoryNames aliases HomeFragment's list, so removing "All" also changes that shared
        // list. remove is a no-op when "All" is absent.
        categoryNames = HomeFragment.multiSpinner_createEvent;
        try {
            categoryNames.remove("All");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Spinner item positions are what getSelectedIndicies later returns. AddDraft and
        // addValueJson map those positions to ids through
        // HomeFragment.multiSpinnerID__createEvent.
        spinner.setItems(categoryNames, this);
        // Returning false lets the spinner still handle the touch and open normally, after the
        // keyboard has been hidden.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ApiConstant.hideKeyboard(CreateEventActivityOne.this);
                return false;
            }
        });
        // Must run before either detail request. Their callbacks append to eventGallery and notify
        // staggeredAdapter, both created here.
        addStaggerdRecycler();
        hasPermission(1001);
        // The launching intent must carry extras including event_type. getExtras() returns null
        // when there are none, and onCreate would throw on this line.
        ApiConstant.EVENTTYPE = getIntent().getExtras().getString("event_type");
        // Every type other than "add" and "draft_edit", for example "edit", is treated as a
        // published event and preloaded only when isOnline(true) reports a connection.
        if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("add") && !getIntent().getExtras().getString("event_type").equalsIgnoreCase("draft_edit")) {
            isEdit = true;
            if (isOnline(true)) {
                getEventInfoOne();
            }
        }
        if (getIntent().getExtras().getString("event_type").equalsIgnoreCase("draft_edit")) {
            if (isOnline(true)) {
                getDraftEventInfoOne();
            }
        }
    }


    /**
     * Same title check as the focus and keystroke handlers. A non-blank title triggers a silent
     * draft save (no toast, flag false).
     */
    public void draftspinner() {
        if (((EditText) findViewById(R.id.edt_eventname)).getText().toString().trim().isEmpty()) {
            ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(true);
            ((TextInputLayout) findViewById(R.id.text_input_eventname))
                    .setError(CreateEventActivityOne.this.getResources().getString(R.string.event_title_error));

            Toast.makeText(getApplicationContext(), "Please enter event name first", Toast.LENGTH_SHORT).show();
        } else {

            ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(true);
            AddDraft(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Starting an already running service delivers another start command
        // to it rather than creating a second instance.
        startService(new Intent(this, LocationUpdateService.class));
    }

    /**
     * Puts the gallery into a three-column vertical staggered grid. It also resets the static
     * gallery list and uploadResponseArray, so the "no image" label is shown until something is
     * added.
     */
    private void addStaggerdRecycler() {
        ((TextView) findViewById(R.id.tv_no_image)).setVisibility(View.VISIBLE);
        eventGallery = new ArrayList<>();
        uploadResponseArray = new JSONArray();
        staggerdRecycler = (RecyclerView) findViewById(R.id.staggerd_recycler);
        staggerdRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        staggeredAdapter = new CreateEventOneAdapter(this, eventGallery);
        staggerdRecycler.setAdapter(staggeredAdapter);
        staggeredAdapter.notifyDataSetChanged();
    }

    private void Dialog_Selector_Image() {
        // Not cancelable by back or an outside touch. Only the three option clicks, routed to
        // onClick, dismiss it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_image_selector);
        ((TextView) dialog.findViewById(R.id.txt_take_new_photo)).setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.txt_cancel)).setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.txt_new_photo_from_gallery)).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Returns null when the text is not valid base64, because Base64.decode throws
     * IllegalArgumentException. It also returns null when the bytes are not a decodable image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }


    /**
     * Posts the createDaftEvent form with the current title, categories, cover and gallery. On a
     * "true" status the returned eventId is stored in prefs, so later saves and the next step
     * reuse the same event. Only btn_next passes flag true to get the confirmation toast.
     */
    private void AddDraft(final boolean flag) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("DraftAdd", "" + response);
                                JSONObject object = new JSONObject(response);
                                // Status arrives as a string and is compared case-insensitively
                                // with "true". Any other value is ignored without feedback.
                                if (object.getString("status").equalsIgnoreCase("true")) {
                                    prefs.putStringValue("eventId", object.getJSONObject("info").getString("eventId"));
                                    if (flag) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.draft_message), Toast.LENGTH_SHORT).show();
                                    }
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
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    JSONArray jatagsarry = new JSONArray();
                    // With no category chosen the field becomes the one-element array [""]. With
                    // positions 0 and 2 chosen it holds the ids at those positions of
                    // HomeFragment.multiSpinnerID__createEvent.
                    List<Integer> list = spinner.getSelectedIndicies();
                    if (spinner.getSelectedIndicies().size() <= 0) {
                        jatagsarry.put("");
                    }
                    for (int i = 0; i < list.size(); i++) {
                        int current = list.get(i);
                        jatagsarry.put(HomeFragment.multiSpinnerID__createEvent.get(current));
                        Log.e("spinner", "" + HomeFragment.multiSpinnerID__createEvent.get(current));
                    }

                    params.put("ActionToCall", "createDaftEvent");
                    params.put("is_draft", "0");
                    params.put("user_id", "" + prefs.getAppPreferences(CreateEventActivityOne.this).getStringValue("USERID"));
                    params.put("title", ((EditText) findViewById(R.id.edt_eventname)).getText().toString());
                    params.put("category", "" + jatagsarry);
                    // blank until a cover image has been uploaded
                    params.put("cover", coverImage);

                    // Only an exact, case-sensitive "edit" takes the event id from the intent.
                    // Every other type, including "add", sends the id from the last draft reply
                    // kept in prefs.
                    if (CreateEventActivityOne.this.getIntent() != null && CreateEventActivityOne.this.getIntent().getStringExtra("event_type") != null
                            && CreateEventActivityOne.this.getIntent().getStringExtra("event_type").equals("edit")) {
                        params.put("eventId", "" + getIntent().getStringExtra("eventId"));
                        params.put("eventType", "edit");
                    } else {
                        params.put("eventId", "" + prefs.getAppPreferences(CreateEventActivityOne.this).getStringValue("eventId"));
                        params.put("eventType", "add");
                    }
                    // Sent as the JSON array's text form, for example ["a.jpg","b.jpg"].
                    params.put("gallery", "" + uploadResponseArray);
                    Log.e("ReqDraft", "" + params);
                    return params;
                }
            };
            // 30-second timeout. retry() rethrows the error, so Volley gives up after the first
            // failure and the error listener runs. The three other requests in this class use the
            // same policy.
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_createDaftEvent");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a published event's details and fills the screen. The title, the cover through
     * Picasso, the gallery URLs, uploadResponseArray and the spinner selection all come from
     * "info". The progress dialog is dismissed in both the success and the error listener.
     */
    private void getEventInfoOne() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();
                            try {
                                res = response;
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equalsIgnoreCase("true")) {
                                    ((EditText) findViewById(R.id.edt_eventname)).
                                            setText(object.getJSONObject("info").getString("title"));
                                    // Picasso loads asynchronously, so the cover may arrive after
                                    // this response handler returns. Until then coverBitmap stays
                                    // null and btn_next rejects the form.
                                    try {
                                        Picasso.with(CreateEventActivityOne.this).
                                                load(object.getJSONObject("info").getString("cover")).
                                                placeholder(R.drawable.item_default).
                                                error(R.drawable.item_default).
                                                into(coverTarget = new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                                        ((LinearLayout) findViewById(R.id.linear_add_more)).setVisibility(View.GONE);
                                                        ((RelativeLayout) findViewById(R.id.relative_cover)).setVisibility(View.VISIBLE);
                                                        eventBanner.setImageBitmap(bitmap);
                                                        coverBitmap = bitmap;
                                                        // Re-encodes the downloaded cover at JPEG quality
                                                        // 30, so a later upload sends this recompressed
                                                        // copy.
                                                        coverBase64 = bitMapToString(coverBitmap);
                                                    }

                                                    // Failure hides the cover area and clears
                                                    // coverBase64 but leaves coverBitmap as it was.
                                                    @Override
                                                    public void onBitmapFailed(Drawable drawable) {
                                                        ((LinearLayout) findViewById(R.id.linear_add_more)).setVisibility(View.VISIBLE);
                                                        ((RelativeLayout) findViewById(R.id.relative_cover)).setVisibility(View.GONE);
                                                        coverBase64 = "";
                                                    }

                                                    @Override
                                                    public void onPrepareLoad(Drawable drawable) {

                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("URL", "" + object.getJSONObject("info").getString("cover"));
                                    try {
                                        for (int i = 0; i < object.getJSONObject("info").getJSONArray("images").length(); i++) {
                                            EventEditGallery editGallery = new EventEditGallery();
                                            editGallery.setImagerUrl(object.getJSONObject("info").getJSONArray("images").get(i).toString());
                                            // Marked as not base64, so btn_next treats this entry
                                            // as already on the server and merges its URL into
                                            // uploadResponseArray instead of re-uploading it.
                                            editGallery.setBase64(false);
                                            eventGallery.add(editGallery);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (eventGallery.size() > 0) {
                                        ((TextView) findViewById(R.id.tv_no_image)).setVisibility(View.GONE);
                                    }
                                    staggeredAdapter.notifyDataSetChanged();

                                    try {
                                        uploadResponseArray = new JSONArray();
                                        // Starts the server-side gallery list from the event's own
                                        // images. responseUpload keeps the whole reply so
                                        // addValueJson can read info.cover.
                                        uploadResponseArray = object.getJSONObject("info").getJSONArray("images");
                                        responseUpload = response;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A missing category array throws here, and the outer catch
                                    // then skips the spinner selection.
                                    JSONArray jsonArray = object.getJSONObject("info").getJSONArray("category");
                                    String[] categoryIds = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        categoryIds[i] = "" + jsonArray.get(i);
                                    }
                                    List<String> list = new ArrayList<>();
                                    // Each server category id is matched against
                                    // ApiConstant.multiSpinnerID. The title at the same index of
                                    // ApiConstant.multiSpinner_createEvent is selected; break keeps
                                    // the first match and unmatched ids are dropped.
                                    if (ApiConstant.multiSpinnerID != null && ApiConstant.multiSpinnerID.size() > 0) {
                                        for (int i = 0; i < categoryIds.length; i++) {
                                            for (int j = 0; j < ApiConstant.multiSpinnerID.size(); j++) {
                                                if (categoryIds[i].equalsIgnoreCase(ApiConstant.multiSpinnerID.get(j))) {
                                                    Log.e("array value : ", "" + ApiConstant.multiSpinner_createEvent.get(j));
                                                    list.add(ApiConstant.multiSpinner_createEvent.get(j));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Categories are applied by title, and only titles found
                                    // through ApiConstant's id list are selected.
                                    spinner.setSelection(list);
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
                            dismissProgressDialog();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "usereventdetails");
                    params.put("userid", "" + prefs.getAppPreferences(CreateEventActivityOne.this).getStringValue("USERID"));
                    params.put("event", "" + getIntent().getExtras().getString("eventId"));
                    Log.e("value ", "" + params);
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_usereventdetails");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Lets BaseActivity handle the click first, then handles this screen's own views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            // On Android 6 and above a missing storage permission is requested first.
            // onRequestPermissionsResult then launches the same picker (request code 2) once it is
            // granted.
            case R.id.txt_new_photo_from_gallery:
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                StoragePermission);
                    } else {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    }
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                }
                break;
            case R.id.txt_take_new_photo:
                dialog.dismiss();
                // Set before launching so that onActivityResult routes the request-1 result to
                // onCaptureImageResult.
                code = "camera";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CameraPermission);
                    } else {
                        // Without EXTRA_OUTPUT the camera returns only a small thumbnail bitmap in
                        // the "data" extra, which onCaptureImageResult reads.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                    }
                } else {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                }
                break;
            case R.id.txt_cancel:
                dialog.dismiss();
                break;
            case R.id.iv_add_more:
                // Marks the next decoded image as the cover so showImageSleected displays it. The
                // title must be non-blank. A silent draft save is queued before the source dialog
                // opens.
                flagValue = 1;
                if (((EditText) findViewById(R.id.edt_eventname)).getText().toString().trim().isEmpty()) {
                    ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_eventname))
                            .setError(CreateEventActivityOne.this.getResources().getString(R.string.event_title_error));

                    Toast.makeText(getApplicationContext(), "Please enter event name first", Toast.LENGTH_SHORT).show();
                } else {

                    ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(false);
                    AddDraft(false);
                    Dialog_Selector_Image();
                }
                break;
            case R.id.ll_add:
                // Album picker limited to 5 images per launch. Results come back as request code
                // 2000 and are appended to the existing gallery.
                startActivityForResult(new Intent(CreateEventActivityOne.this, AlbumSelectActivity.class).putExtra("limit", 5), 2000);
                break;
            case R.id.cover_delete:
                // Clears the cover state, so btn_next and ll_upload reject the form until a new
                // cover is chosen. eventBanner's drawable itself is not cleared.
                coverBase64 = "";
                coverBitmap = null;
                ((LinearLayout) findViewById(R.id.linear_add_more)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.relative_cover)).setVisibility(View.GONE);
                break;
            // Checks run in order: title, category, cover, gallery. The first failing check shows
            // its toast and stops the rest.
            case R.id.btn_next:
                // For type "draft_event" the cover is read back from the banner's current drawable
                // and re-encoded at quality 30 before validation.
                if (getIntent().getExtras().getString("event_type").equalsIgnoreCase("draft_event")) {
                    coverBitmap = ((BitmapDrawable) eventBanner.getDrawable()).getBitmap();
                    coverBase64 = bitMapToString(coverBitmap);
                }
                if (((EditText) findViewById(R.id.edt_eventname)).getText().toString().trim().isEmpty()) {
                    ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.text_input_eventname))
                            .setError(CreateEventActivityOne.this.getResources().getString(R.string.event_title_error));
                    Toast.makeText(this, "Please enter event name first", Toast.LENGTH_SHORT).show();
                } else if (spinner.getSelectedIndicies().size() <= 0) {
                    Toast.makeText(this, "Please select event category", Toast.LENGTH_SHORT).show();
                    spinner.requestFocus();
                } else if (coverBitmap == null) {
                    Toast.makeText(this, "Please select event cover banner", Toast.LENGTH_SHORT).show();
                    ((ImageView) findViewById(R.id.iv_add_more)).requestFocus();
                } else if (eventGallery.size() <= 0) {
                    Toast.makeText(this, "Please select event gallery images", Toast.LENGTH_SHORT).show();
                    ((LinearLayout) findViewById(R.id.ll_add)).requestFocus();
                } else {
                    ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(false);
                    try {
                        if (eventGallery != null && eventGallery.size() > 0) {
                            // Adds the URL of each server-side gallery entry that
                            // uploadResponseArray does not already contain, comparing
                            // case-insensitively. For example, with the array ["a.jpg"] and
                            // gallery URLs "A.JPG" and "b.jpg", only "b.jpg" is added.
                            for (EventEditGallery obj : eventGallery) {
                                if (!obj.isBase64()) {
                                    int count = 0;
                                    for (int i = 0; i < uploadResponseArray.length(); i++) {
                                        if (uploadResponseArray.get(i).toString().equalsIgnoreCase(obj.
                                                getImagerUrl())) {
                                            count++;
                                        }
                                    }
                                    if (count == 0) {
                                        uploadResponseArray.put(obj.getImagerUrl());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // addValueJson runs first: it builds mainObject, refreshes coverImage after an
                    // upload and starts step two. The draft save queued next then carries that
                    // cover value and the merged gallery.
                    addValueJson();
                    AddDraft(true);

                }
                break;
            case R.id.ll_upload:
                if (getIntent().getExtras().getString("event_type").equalsIgnoreCase("draft_event")) {
                    coverBitmap = ((BitmapDrawable) eventBanner.getDrawable()).getBitmap();
                    coverBase64 = bitMapToString(coverBitmap);
                }
                // Uploading needs a cover and at least one gallery entry. The base64 gallery is
                // sent only when this session picked new images.
                if (coverBitmap == null) {
                    Toast.makeText(this, "Please select cover image", Toast.LENGTH_SHORT).show();
                    ((ImageView) findViewById(R.id.iv_add_more)).requestFocus();
                } else if (eventGallery.size() <= 0) {
                    Toast.makeText(this, "Please select event images", Toast.LENGTH_SHORT).show();
                    ((LinearLayout) findViewById(R.id.ll_add)).requestFocus();
                } else {
                    try {
                        // uploadData is reused across clicks. When imgDecodeList is empty, no gallery
                        // key is written, so any gallery key from an earlier click stays.
                        uploadData.put("cover", coverBase64);
                        JSONArray array = new JSONArray();
                        if (imgDecodeList != null && imgDecodeList.size() > 0) {
                            for (int i = 0; i < imgDecodeList.size(); i++) {
                                array.put(imgDecodeList.get(i));
                            }
                            uploadData.put("gallery", array);
                        }
                        // Queued only when isOnline(true) confirms a connection. Otherwise
                        // uploadData keeps its new contents and nothing is sent.
                        if (isOnline(true)) {
                            uploadImageRequest();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Runs the launch that the matching onClick branch deferred. The camera needs both requested
     * permissions granted, storage only the first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case CameraPermission:
                    if (grantResults.length > 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                    }
                    break;
                case StoragePermission:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults.length > 0) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds mainObject from the selected category ids, the trimmed title, the cover and
     * uploadResponseArray, then starts CreateEventActivityTwo. It does nothing but show a toast
     * while uploadResponseArray is empty, that is before an upload or a preload.
     */
    private void addValueJson() {
        try {
            if (uploadResponseArray.length() > 0) {
                mainObject = new JSONObject();
                JSONArray jatagsarry = new JSONArray();
                List<Integer> list = spinner.getSelectedIndicies();
                for (int i = 0; i < list.size(); i++) {
                    int current = list.get(i);
                    jatagsarry.put(HomeFragment.multiSpinnerID__createEvent.get(current));
                }
                mainObject.put("category", jatagsarry);
                mainObject.put("title", "" + ((EditText) findViewById(R.id.edt_eventname)).getText().toString().trim());
                // After an upload the cover value is used unchanged and also copied into
                // coverImage for the next draft save.
                if (imgUploadFlag) {
                    coverImage = new JSONObject(responseUpload).getJSONObject("info").getString("cover");
                    mainObject.put("cover", new JSONObject(responseUpload).getJSONObject("info").getString("cover"));
                    mainObject.put("gallery", uploadResponseArray);
                } else {
                    String strFileName = new JSONObject(responseUpload).getJSONObject("info").getString("cover");
                    // Without an upload only the part after the last slash is kept: "a/b/c1.jpg"
                    // becomes "c1.jpg". A value with no slash gives lastIndexOf -1, so index 0 and
                    // the whole string.
                    mainObject.put("cover", strFileName.substring(strFileName.lastIndexOf("/") + 1));
                    mainObject.put("gallery", uploadResponseArray);
                }
                if (!getIntent().getExtras().getString("event_type").equalsIgnoreCase("add")) {


                    String eventId = "";
                    // Prefers a non-empty eventId extra. Otherwise it falls back to the id saved
                    // from the latest draft reply.
                    if (getIntent().getStringExtra("eventId") != null && !getIntent().getStringExtra("eventId").isEmpty()) {
                        eventId = getIntent().getStringExtra("eventId");
                    } else {
                        eventId = prefs.getAppPreferences(CreateEventActivityOne.this).getStringValue("eventId");
                    }

                    startActivity((new Intent(CreateEventActivityOne.this, CreateEventActivityTwo.class))
                            .putExtra("eventId", "" + eventId)
                            .putExtra("event_type", getIntent().getExtras().getString("event_type")));


                } else {
                    startActivity(new Intent(CreateEventActivityOne.this, CreateEventActivityTwo.class)
                            .putExtra("event_type", "add"));
                }
            } else {
                Toast.makeText(this, "Please upload event gallery images", Toast.LENGTH_SHORT).show();
            }
            Log.e("main_object", "" + mainObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends uploadData as the uploadEventFiles action. On a "true" status it sets imgUploadFlag,
     * replaces uploadResponseArray with info.gallery, stores info.cover in coverImage and keeps
     * the reply in responseUpload.
     */
    private void uploadImageRequest() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equalsIgnoreCase("true")) {
                                    imgUploadFlag = true;
                                    uploadResponseArray = new JSONArray();
                                    Toast.makeText(CreateEventActivityOne.this, "" + new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                                    // The returned gallery replaces the whole list, so preloaded
                                    // URLs are left out until the next btn_next merge adds them
                                    // back from eventGallery.
                                    uploadResponseArray = new JSONObject(response).getJSONObject("info").getJSONArray("gallery");
                                    coverImage = new JSONObject(response).getJSONObject("info").getString("cover");
                                    responseUpload = response;
                                } else {
                                    // Shows the server's msg for a non-"true" status. A reply
                                    // without msg throws and is absorbed by the catch below.
                                    Toast.makeText(CreateEventActivityOne.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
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
                            dismissProgressDialog();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "uploadEventFiles");
                    // The whole uploadData is sent as one form field of JSON text: base64 cover plus
                    // base64 gallery.
                    params.put("data", "" + uploadData);
                    Log.e("value ", "" + params);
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_uploadEventFiles");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a chooser over gallery pick apps. The result comes back as request code 2, the same
     * path onClick's gallery option uses.
     */
    public void GetImageFromGallery() {
        code = "gallery";
        GalIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(GalIntent, "Select Image From Gallery"), 2);
    }

    /**
     * Captures to a timestamped file in the external storage root and remembers its URI in uri. A
     * RESULT_OK on request 0 then hands that URI to ImageCropFunction.
     */
    public void ClickImageFromCamera() {
        code = "camera";
        CamIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = new File(Environment.getExternalStorageDirectory(),
                "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        uri = Uri.fromFile(file);
        CamIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            CamIntent.putExtra("return-data", true);
            startActivityForResult(CamIntent, 0);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("CODE", "" + code);
        // Routing: 0 sends a captured photo to cropping, 2 handles gallery picks, 1 handles camera
        // and crop results, and 2000 handles album picks. Request 0 alone requires RESULT_OK,
        // while the others check only for non-null data.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ImageCropFunction();
        } else if (requestCode == 2) {
            if (data != null) {
                // The picked content URI replaces uri before decoding.
                uri = data.getData();
                onSelectFromGalleryResult(data);
            }
        } else if (requestCode == 1) {
            if (data != null && code == "camera") {
                onCaptureImageResult(data);
            } else if (data != null) {
                onSelectFromGalleryResult(data);
            }
        } else if (requestCode == 2000 && data != null) {
            images = data.getParcelableArrayListExtra("images");
            stringBuffer = new StringBuffer();
            // itemPos restarts at 0 for each album result, while eventGallery keeps its earlier
            // entries, so new picks are appended after them.
            if (images.size() > 0) {
                itemPos = 0;
                setEventImages();
            }
            if (eventGallery.size() > 0) {
                ((TextView) findViewById(R.id.tv_no_image)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes images[itemPos], stores its quality-30 base64 in imgDecodeList, appends a base64
     * gallery entry and recurses for the next index. onActivityResult runs on the main thread,
     * where runOnUiThread executes immediately. The whole chain therefore finishes before the "no
     * image" check in onActivityResult, with a recursion depth equal to the number picked.
     */
    private void setEventImages() {
        if (images.size() > itemPos) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("pick image : " + itemPos, "" + images.get(itemPos).path);
                    Bitmap bitmap = decodeSampledBitmapFromFile(images.get(itemPos).path);
                    imgDecodeList.add(CreateEventActivityOne.this.bitMapToString(bitmap));
                    EventEditGallery editGallery = new EventEditGallery();
                    editGallery.setBmp(bitmap);
                    editGallery.setBase64(true);
                    eventGallery.add(editGallery);
                    staggeredAdapter.notifyDataSetChanged();
                    itemPos++;
                    setEventImages();
                }
            });
        }
    }

    /**
     * Asks a crop activity for a 256 by 256 square returned as a bitmap in the "data" extra. It
     * comes back as request code 1. When no app handles the action nothing happens.
     */
    public void ImageCropFunction() {
        try {
            CropIntent = new Intent("com.android.camera.action.CROP");
            CropIntent.setDataAndType(uri, "image/*");
            CropIntent.putExtra("outputX", 256);
            CropIntent.putExtra("outputY", 256);
            CropIntent.putExtra("aspectX", 1);
            CropIntent.putExtra("aspectY", 1);
            CropIntent.putExtra("scale", true);
            CropIntent.putExtra("return-data", true);
            startActivityForResult(CropIntent, 1);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * The first pass reads only the dimensions. The sample size targets about 450 pixels of
     * height, then switches to about 600 pixels of width if the result is still wider. For 900 by
     * 3000 (height by width): 900 / 450 = 2, 3000 / 2 = 1500 is over 600, so round(3000 / 600) =
     * 5. The decoder rounds that down to a power of two, 4.
     */
    public Bitmap decodeSampledBitmapFromFile(String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves memory at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        // An image 450 pixels high or less keeps sample size 1 unless its width exceeds 600. An
        // unreadable file reports -1 for both sizes, keeps 1 and decodes to null.
        if (height > 450) {
            inSampleSize = Math.round((float) height / (float) 450);
        }
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > 600) {
            inSampleSize = Math.round((float) width / (float) 600);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(uri, options);
    }

    /**
     * Takes the bitmap from the returned content URI if there is one, otherwise from the "data"
     * extra. It then stores the cover and shows it when the cover flow is active.
     */
    private void onCaptureImageResult(Intent data) {
        try {
            Bitmap bitmap = null;
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                bitmap = decodeUriToBitmap(selectedImage);
            } else if (data.getExtras().get("data") != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                bitmap = (Bitmap) data.getExtras().getParcelable("data");
            }
            if (bitmap != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG quality 90. coverBase64 is built from these in-memory bytes, so a failed file
                // write below doesn't affect it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                // A copy is written to a timestamped file in the external storage root. A failed
                // write is only logged.
                File destination = new File(Environment.getExternalStorageDirectory(),
                        System.currentTimeMillis() + ".jpg");
                FileOutputStream fo;
                try {
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] imageBytes = bytes.toByteArray();
                // Unlike bitMapToString, which uses quality 30, a camera cover is stored at
                // quality 90.
                coverBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                coverBitmap = bitmap;
                showImageSleected(bitmap);
            }
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the URI cannot be opened or its content is not a decodable image.
     */
    public Bitmap decodeUriToBitmap(Uri mUri) {
        Bitmap bitmap = null;
        try {
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Posts the bitmap as the banner's background. The image bitmap is set to null first so a
     * cover loaded earlier through Picasso, which sets the image rather than the background, does
     * not hide it.
     */
    private void showImageSleected(final Bitmap bitmap) {
        // Only the cover flow (iv_add_more) sets flagValue to 1. Without that, a decoded image is
        // stored in coverBase64 and coverBitmap but not shown.
        if (flagValue == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) findViewById(R.id.linear_add_more)).setVisibility(View.GONE);
                    eventBanner.setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.relative_cover)).setVisibility(View.VISIBLE);
                    eventBanner.setImageBitmap(null);
                    eventBanner.setBackground(null);
                    Drawable ob = new BitmapDrawable(getResources(), bitmap);
                    eventBanner.setBackground(ob);
                }
            });
        }
    }

    /**
     * Resolves the file path through MediaStore's DATA column and decodes it at full size without
     * sampling, re-encoding at quality 90. If the path cannot be decoded, compress on the null
     * bitmap throws and the catch leaves the previous cover in place.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                Bitmap bitmap = (BitmapFactory.decodeFile(picturePath));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                byte[] imageBytes = bytes.toByteArray();
                coverBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                coverBitmap = bitmap;
                showImageSleected(bitmap);
                bytes.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JPEG quality 30, base64 with Base64.DEFAULT, which inserts line breaks into long output. It
     * is used for gallery picks and for covers loaded from a URL or the banner.
     */
    public String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Acts only on focus loss. A blank title shows the error and a toast, otherwise a silent draft
     * is saved, so each blur of the title or spinner sends one network request.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (!b) {
            if (((EditText) findViewById(R.id.edt_eventname)).getText().toString().trim().isEmpty()) {
                ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(true);
                ((TextInputLayout) findViewById(R.id.text_input_eventname))
                        .setError(CreateEventActivityOne.this.getResources().getString(R.string.event_title_error));

                Toast.makeText(getApplicationContext(), "Please enter event name first", Toast.LENGTH_SHORT).show();
            } else {

                ((TextInputLayout) findViewById(R.id.text_input_eventname)).setErrorEnabled(true);
                AddDraft(false);
            }
        }
    }

    /**
     * Loads a draft the same way getEventInfoOne loads a published event, but calls
     * userdrafteventdetails. Blank image entries are kept out of the grid. Categories are matched
     * against HomeFragment's id list.
     */
    private void getDraftEventInfoOne() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();
                            try {
                                res = response;
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equalsIgnoreCase("true")) {
                                    ((EditText) findViewById(R.id.edt_eventname)).
                                            setText(object.getJSONObject("info").getString("title"));
                                    try {
                                        Picasso.with(CreateEventActivityOne.this).
                                                load(object.getJSONObject("info").getString("cover")).
                                                placeholder(R.drawable.item_default).
                                                error(R.drawable.item_default).
                                                into(coverTarget = new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                                        ((LinearLayout) findViewById(R.id.linear_add_more)).setVisibility(View.GONE);
                                                        ((RelativeLayout) findViewById(R.id.relative_cover)).setVisibility(View.VISIBLE);
                                                        eventBanner.setImageBitmap(bitmap);
                                                        coverBitmap = bitmap;
                                                        coverBase64 = bitMapToString(coverBitmap);
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(Drawable drawable) {
                                                        ((LinearLayout) findViewById(R.id.linear_add_more)).setVisibility(View.VISIBLE);
                                                        ((RelativeLayout) findViewById(R.id.relative_cover)).setVisibility(View.GONE);
                                                        coverBase64 = "";
                                                    }

                                                    @Override
                                                    public void onPrepareLoad(Drawable drawable) {

                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("URL", "" + object.getJSONObject("info").getString("cover"));
                                    try {
                                        for (int i = 0; i < object.getJSONObject("info").getJSONArray("images").length(); i++) {


                                            // Entries whose text is empty are not added to the
                                            // grid.
                                            if (object.getJSONObject("info").getJSONArray("images").
                                                    get(i) != null && !object.getJSONObject("info").
                                                    getJSONArray("images").get(i).toString().isEmpty()) {
                                                EventEditGallery editGallery = new EventEditGallery();
                                                editGallery.setImagerUrl(object.getJSONObject("info").getJSONArray("images").get(i).toString());
                                                editGallery.setBase64(false);
                                                eventGallery.add(editGallery);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (eventGallery.size() > 0) {
                                        ((TextView) findViewById(R.id.tv_no_image)).setVisibility(View.GONE);
                                    }
                                    staggeredAdapter.notifyDataSetChanged();

                                    try {
                                        uploadResponseArray = new JSONArray();
                                        uploadResponseArray = object.getJSONObject("info").getJSONArray("images");
                                        responseUpload = response;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    JSONArray jsonArray = object.getJSONObject("info").getJSONArray("category");
                                    String[] categoryIds = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        categoryIds[i] = "" + jsonArray.get(i);
                                    }
                                    List<String> list = new ArrayList<String>() {
                                    };
                                    // The outer loop walks HomeFragment's ids, so selected titles
                                    // follow HomeFragment's order. There is no break, so every
                                    // matching id adds its title.
                                    if (HomeFragment.multiSpinnerID__createEvent != null) {
                                        for (int i = 0; i < HomeFragment.multiSpinnerID__createEvent.size(); i++) {
                                            for (int j = 0; j < categoryIds.length; j++) {
                                                if (HomeFragment.multiSpinnerID__createEvent != null && HomeFragment.multiSpinnerID__createEvent.get(i).equalsIgnoreCase(categoryIds[j])) {
                                                    Log.e("array value : ", "" + HomeFragment.multiSpinner_createEvent.get(j));
                                                    list.add(HomeFragment.multiSpinner_createEvent.get(i));
                                                }
                                            }
                                        }
                                    }
                                    spinner.setSelection(list);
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
                            dismissProgressDialog();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "userdrafteventdetails");
                    params.put("userid", "" + prefs.getAppPreferences(CreateEventActivityOne.this).getStringValue("USERID"));
                    // The event id comes from the intent extra, not from the draft id in prefs.
                    params.put("event", "" + getIntent().getExtras().getString("eventId"));

                    Log.e("value ", "" + params);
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
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_userdrafteventdetails");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
