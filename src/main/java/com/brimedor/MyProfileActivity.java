/*
 * Shows and edits the signed-in user's profile against one POST endpoint, switching the screen
 * between a read-only view and an edit mode. onCreate reads the user type from preferences, locks
 * the fields and loads the profile through getMyProfile; the floating edit button unlocks them,
 * and btn_save runs the checks in onClick before UpdateMyProfile sends all the form fields plus
 * the picture. A new picture comes from the camera or gallery through the chooser dialog, a
 * runtime permission step on Android M and later, and onActivityResult, and is held in userPic as
 * Base64 JPEG text until the next save. A second dialog lets the user pick a city, loaded by
 * callLocationRequest and kept in the "location" preference. All three requests use the same
 * timeout setup, and Volley hands their replies to the main thread, where they fill the views.
 */
package com.brimedor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.utils.VolleySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity {
    /**
     * Picture chooser dialog, rebuilt by Dialog_Selector_Image on each open; the txt_* click cases
     * in onClick dismiss it, so they rely on it having been shown first.
     */
    private Dialog dialog;
    /**
     * Preference store for the user id, user type, name, picture URL and chosen location; assigned
     * in onCreate before any request reads USERID from it.
     */
    AppPreferences mPrefs;
    /**
     * Base64 text of the last captured or picked JPEG, sent as the "photo" parameter on save; it
     * stays empty until a picture is chosen and is emptied again by the remove option.
     */
    private String userPic = "";
    /**
     * City picker dialog, built once in countryPopUp during onCreate and then only shown or
     * dismissed.
     */
    private Dialog dialogCountry;
    /**
     * City names from the last successful location reply; while null, opening the picker triggers
     * callLocationRequest.
     */
    private String[] locationType;
    /**
     * Spinner inside dialogCountry; assigned only when a location reply is parsed.
     */
    Spinner dialogLocation;
    ArrayAdapter adapterLocation;
    /**
     * Most recent city chosen in the spinner, written to the "location" preference again when Done
     * is pressed.
     */
    String countryData = "";
    /**
     * Photo URL returned by the last successful update; Dialog_Selector_Image hides the remove
     * option when it contains "photo.png".
     */
    String noImageUrl = "";
    /**
     * True when the stored "UERTYPE" preference equals "customer", ignoring case; customers get no
     * landmark or company fields, and those fields are never filled from a reply for them.
     */
    boolean IsCustomer = false;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to resume the camera (98) or gallery (99) flow.
     */
    final int CameraPermission = 98;
    final int StoragePermission = 99;

    /**
     * Builds the screen in read-only mode: sets up the toolbar, routes the edit button, picture,
     * edit overlay and save button into onClick, hides company fields for customers, disables the
     * editable fields and, when online, starts loading the profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        mPrefs = AppPreferences.getAppPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText("" + ApiConstant.TITLE);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_edit);
        fab.setOnClickListener(this);
        ((CircleImageView) findViewById(R.id.imgProfile)).setOnClickListener(this);
        findViewById(R.id.relEdit).setOnClickListener(this);
        (findViewById(R.id.btn_save)).setOnClickListener(this);
        // getStringValue is called on the result directly, so the preference store must return a
        // non-null string for "UERTYPE" here.
        if (mPrefs.getStringValue("UERTYPE").equalsIgnoreCase("customer")) {
            IsCustomer = true;
        } else {
            IsCustomer = false;
        }
        ApiConstant.hideKeyboard(this);
        // Customer accounts see only name, email and phone; the landmark and four company fields
        // are hidden but still exist, so UpdateMyProfile still reads them and sends their (empty)
        // text.
        if (IsCustomer) {
            ((EditText) findViewById(R.id.edt_p_compname)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.edt_p_compcity)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.edt_p_compregion)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.edt_p_compaddress)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.edt_p_landmark)).setVisibility(View.GONE);
        }
        // The fields start disabled so the profile is view-only until the edit button is pressed;
        // the same disabled state is used by onClick to decide whether a tap on the picture opens
        // the chooser.
        try {
            ((EditText) findViewById(R.id.edt_p_username)).setEnabled(false);
            ((EditText) findViewById(R.id.edt_p_lastname)).setEnabled(false);
            ((EditText) findViewById(R.id.edt_p_phone)).setEnabled(false);
            ((EditText) findViewById(R.id.edt_p_landmark)).setEnabled(false);
            ((EditText) findViewById(R.id.edt_p_compname)).setEnabled(false);
            ((EditText) findViewById(R.id.edt_p_compcity)).setEnabled(false);
            ((EditText) findViewById(R.id.edt_p_compregion)).setEnabled(false);
            ((EditText) findViewById(R.id.edt_p_compaddress)).setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The city dialog is built before any menu action can call show on it.
        countryPopUp();
        // The profile request is only sent when isOnline accepts; otherwise the form stays empty.
        if (isOnline(true)) {
            getMyProfile();
        }
    }

    /**
     * Finds the first spinner entry equal to myString ignoring case and returns its position,
     * falling back to 0. Example: entries ["Paris", "Lyon"] and "lyon" give 1, while "Nice" gives
     * 0, so an unknown stored city selects the first entry.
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
     * Single click handler for the screen and for views inside both dialogs, dispatched by view
     * id; the BaseActivity handler runs first for every click.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Enters edit mode: shows the edit overlay and save button, hides the edit button,
            // attaches live validators to first name, email and phone, and enables every field
            // except email, which stays locked.
            case R.id.fab_edit:

                (findViewById(R.id.relEdit)).setVisibility(View.VISIBLE);
                try {
                    ((FloatingActionButton) findViewById(R.id.fab_edit)).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((EditText) findViewById(R.id.edt_p_username)).addTextChangedListener(
                        new MyProfileValidation((EditText) findViewById(R.id.edt_p_username)));
                ((EditText) findViewById(R.id.edt_p_email)).addTextChangedListener(
                        new MyProfileValidation((EditText) findViewById(R.id.edt_p_email)));
                ((EditText) findViewById(R.id.edt_p_phone)).addTextChangedListener(
                        new MyProfileValidation((EditText) findViewById(R.id.edt_p_phone)));

                (findViewById(R.id.btn_save)).setVisibility(View.VISIBLE);

                ((EditText) findViewById(R.id.edt_p_username)).setEnabled(true);
                ((EditText) findViewById(R.id.edt_p_lastname)).setEnabled(true);
                ((EditText) findViewById(R.id.edt_p_email)).setEnabled(false);
                ((EditText) findViewById(R.id.edt_p_phone)).setEnabled(true);
                ((EditText) findViewById(R.id.edt_p_landmark)).setEnabled(true);
                ((EditText) findViewById(R.id.edt_p_compname)).setEnabled(true);
                ((EditText) findViewById(R.id.edt_p_compcity)).setEnabled(true);
                ((EditText) findViewById(R.id.edt_p_compregion)).setEnabled(true);
                ((EditText) findViewById(R.id.edt_p_compaddress)).setEnabled(true);
                // Moves the cursor to the end of the first name so typing continues the existing
                // text.
                EditText username = (EditText) findViewById(R.id.edt_p_username);
                username.setSelection(username.getText().length());


                break;
            // Tapping the picture or its edit overlay only opens the chooser while the first-name
            // field is enabled, which is the edit-mode state set above and cleared after a
            // successful save.
            case R.id.relEdit:
            case R.id.imgProfile:

                if (((EditText) findViewById(R.id.edt_p_username)).isEnabled()) {
                    Dialog_Selector_Image();
                }
                break;
            // Clears the chosen picture so the next save sends an empty photo value, and shows the
            // default drawable in its place.
            case R.id.txt_remove_photo:
                userPic = "";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((CircleImageView) findViewById(R.id.imgProfile)).setImageResource(R.drawable.item_default);
                    }
                });
                dialog.dismiss();
                break;
            // The camera path needs both camera and storage grants on Android M and later because
            // onCaptureImageResult writes the shot to external storage; without them it asks for
            // both under request code 98 and resumes in onRequestPermissionsResult.
            case R.id.txt_take_new_photo:
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {
                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent1, 1);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CameraPermission);
                    }
                } else {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent1, 1);

                }
                break;
            // The gallery path needs the storage grant on Android M and later; without it it asks
            // under request code 99, and on grant onRequestPermissionsResult starts the same pick
            // intent with request code 2.
            case R.id.txt_new_photo_from_gallery:
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, StoragePermission);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 2);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.txt_cancel:
                dialog.dismiss();
                break;

            // Done in the city dialog saves the last spinner selection under "location"; the
            // spinner listener has already stored each selection, so this write repeats it.
            case R.id.btn_done:
                mPrefs = AppPreferences.getAppPreferences(getApplicationContext());
                mPrefs.putStringValue("location", countryData);
                dialogCountry.dismiss();
                break;

            case R.id.iv_clos_dialog:
                dialogCountry.dismiss();
                break;

            // Save checks the fields in a fixed order and stops at the first failure, showing that
            // field's error: first name, last name, empty email, email format, empty phone, then
            // phone length. Example: phone "123" trims to length 3 and fails, while "1234" passes.
            // Only when all checks pass and isOnline accepts is UpdateMyProfile called.
            case R.id.btn_save:
                if (((EditText) findViewById(R.id.edt_p_username)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.til_p_username)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.til_p_username)).setError(getResources().getString(R.string.fullname_error));
                } else if (((EditText) findViewById(R.id.edt_p_lastname)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.til_p_lastname)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.til_p_lastname)).setError(getResources().getString(R.string.lastname_error));
                } else if (((EditText) findViewById(R.id.edt_p_email)).getText().toString().trim().isEmpty()) {
                    ((TextInputLayout) findViewById(R.id.til_p_email)).setError(getString(R.string.email_error));
                    ((EditText) findViewById(R.id.edt_p_email)).requestFocus();
                } else if (!ApiConstant.isEmailValid(((EditText) findViewById(R.id.edt_p_email)).getText().toString().trim())) {
                    ((TextInputLayout) findViewById(R.id.til_p_email)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.til_p_email)).setError(getResources().getString(R.string.email_vslid_error));
                } else if (((EditText) findViewById(R.id.edt_p_phone)).getText().toString().trim().equalsIgnoreCase("")) {
                    ((TextInputLayout) findViewById(R.id.til_p_phone)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.til_p_phone)).setError(getResources().getString(R.string.mobile_error));
                } else if (((EditText) findViewById(R.id.edt_p_phone)).getText().toString().trim().length() < 4) {
                    ((TextInputLayout) findViewById(R.id.til_p_phone)).setErrorEnabled(true);
                    ((TextInputLayout) findViewById(R.id.til_p_phone)).setError(getResources().getString(R.string.mobile_valid_error));
                } else {
                    if (isOnline(true)) {
                        UpdateMyProfile();
                    }
                }
                break;
        }
    }

    /**
     * Builds a fresh picture chooser that cannot be cancelled by back or an outside touch, so it
     * closes only through one of its four options, each handled in onClick.
     */
    private void Dialog_Selector_Image() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_image_selector);
        // noImageUrl is empty until an update succeeds, so the remove option is visible on the
        // first open.
        if (noImageUrl.contains("photo.png")) {
            ((TextView) dialog.findViewById(R.id.txt_remove_photo)).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.txt_remove_photo)).setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.txt_remove_photo)).setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.txt_take_new_photo)).setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.txt_cancel)).setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.txt_new_photo_from_gallery)).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Builds the city dialog once with its Done and close controls routed into onClick; the
     * spinner is filled later by callLocationRequest, and any setup failure is only printed,
     * leaving the dialog in whatever state it reached.
     */
    private void countryPopUp() {
        try {
            dialogCountry = new Dialog(this);
            dialogCountry.getWindow().getAttributes();
            dialogCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCountry.setContentView(R.layout.dailog_location);
            dialogCountry.setCancelable(true);
            dialogCountry.setCanceledOnTouchOutside(true);

            Button btnDone = (Button) dialogCountry.findViewById(R.id.btn_done);
            btnDone.setOnClickListener(this);

            ImageView imgCrose = (ImageView) dialogCountry.findViewById(R.id.iv_clos_dialog);
            imgCrose.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes a finished pick (request code 2) or camera shot (request code 1) to its handler;
     * results other than RESULT_OK, such as a cancelled pick, leave userPic and the picture
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                onSelectFromGalleryResult(intent);
            } else if (requestCode == 1) {
                onCaptureImageResult(intent);
            }
        }
    }

    /**
     * Takes the small bitmap that ACTION_IMAGE_CAPTURE returns in the "data" extra when no output
     * file is given, compresses it to JPEG at quality 90, writes a copy to external storage, then
     * stores the same bytes as Base64 in userPic and shows the bitmap.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file is named by the current time in milliseconds, so each shot gets a new name; a
        // failed write is only printed and does not stop userPic being set below.
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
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
        userPic = (Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        ((CircleImageView) findViewById(R.id.imgProfile)).setImageBitmap(bitmap);
    }

    /**
     * Turns a gallery pick into a bitmap, stores its JPEG bytes as Base64 in userPic and shows it;
     * a null intent changes nothing.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            // Looks up the file path through the DATA column; when the provider returns no cursor,
            // picturePath stays null and the stream branch below is used instead.
            Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();
            }
            Bitmap thumbnail;
            // If the stream cannot be opened the method returns before userPic is touched, so the
            // previous picture stays selected.
            try {
                // Providers that give no file path (or no cursor) still give the image's stream.
                thumbnail = picturePath != null ? BitmapFactory.decodeFile(picturePath)
                        : BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The picked image is re-encoded as JPEG at quality 90 whatever its original format,
            // matching the camera path.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            userPic = (Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            ((CircleImageView) findViewById(R.id.imgProfile)).setImageBitmap(thumbnail);
        }
    }

    /**
     * Reports the menu as ready without adding items to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Handles the toolbar: the home arrow closes the screen, and the nav_my_influ item opens the
     * city picker.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.nav_my_influ:

                // When cities were already loaded, the spinner is moved to the saved "location"
                // before the dialog opens; otherwise the empty dialog opens at once and
                // callLocationRequest fills it when the reply arrives.
                if (locationType != null && locationType.length >= 0) {
                    if (!AppPreferences.getAppPreferences(this).getStringValue("location").equalsIgnoreCase("")) {
                        dialogLocation.setSelection(getIndex(dialogLocation, AppPreferences.getAppPreferences(this).getStringValue("location")));
                    }
                    dialogCountry.show();
                } else {
                    dialogCountry.show();
                    if (isOnline(true)) {
                        callLocationRequest();
                    }
                }

                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Asks the server for the city list with ActionToCall=getlocation, then fills the spinner in
     * dialogCountry and selects the saved city. A progress dialog is shown until the reply or
     * error arrives.
     */
    private void callLocationRequest() {
        showProgressDialog();
        try {
            StringRequest req = new StringRequest(Request.Method.POST,
                    ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("resfeature", "" + response);
                    // The progress dialog is closed before parsing, so a malformed reply that
                    // throws below still leaves the screen usable.
                    dismissProgressDialog();
                    try {
                        JSONObject jo = new JSONObject(response);
                        // Only a reply whose "status" reads "true" in any case is used; each
                        // object in "info" supplies one name from its "city" key, in order. A
                        // missing key throws and is printed, leaving locationType partly filled or
                        // unchanged and the spinner untouched.
                        if (jo.getString("status").equalsIgnoreCase("true")) {
                            locationType = new String[jo.getJSONArray("info").length()];
                            for (int i = 0; i < jo.getJSONArray("info").length(); i++) {
                                JSONObject jsonObject = jo.getJSONArray("info").getJSONObject(i);
                                locationType[i] = jsonObject.getString("city");
                            }

                            dialogLocation = (Spinner) dialogCountry.findViewById(R.id.spinner_country);
                            adapterLocation = new ArrayAdapter(MyProfileActivity.this, android.R.layout.simple_spinner_item, locationType);
                            adapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            dialogLocation.setAdapter(adapterLocation);
                            adapterLocation.notifyDataSetChanged();
                            // Every spinner selection, including ones made by setSelection, is
                            // stored in countryData and written to the "location" preference
                            // immediately.
                            dialogLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    countryData = parent.getItemAtPosition(position).toString();
                                    AppPreferences.getAppPreferences(MyProfileActivity.this).putStringValue("location", countryData);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {


                                }
                            });
                            // Restores the saved city only when one was stored; an unknown name
                            // falls back to position 0 through getIndex.
                            if (!AppPreferences.getAppPreferences(MyProfileActivity.this).getStringValue("location").equalsIgnoreCase("")) {
                                dialogLocation.setSelection(getIndex(dialogLocation, AppPreferences.getAppPreferences(MyProfileActivity.this).getStringValue("location")));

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
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "getlocation");
                    return params;
                }
            };

            // Each attempt waits up to 30000 ms; retry rethrows the error, so Volley ends the
            // request after the first failure and calls the error listener instead of trying
            // again.
            req.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 30000;
                }

                @Override
                public void retry(VolleyError error)
                        throws VolleyError {
                    throw error;
                }
            });
            // The request goes onto the application's shared queue under its own tag.
            BrimeDor.getInstance().addToRequestQueue(req, "req_getlocation");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the picture flow the user asked for once the permissions are granted; a denial just
     * returns with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CameraPermission:
                // The camera case asked for two permissions, so both results must be present and
                // granted before the camera starts with request code 1.
                if ((grantResults.length > 1) && grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent1, 1);
                }
                break;
            case StoragePermission:
                // The gallery case asked for one permission, so only the first result is checked
                // before the picker starts with request code 2.
                if ((grantResults.length > 0) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }

    /**
     * Live validator for one form field: after each edit it re-runs that field's save check and
     * shows or clears the error in the matching TextInputLayout, so errors disappear as soon as
     * the input becomes valid.
     */
    class MyProfileValidation implements TextWatcher {
        private View view;

        /**
         * The watched view is kept only for its id, which selects the check in afterTextChanged.
         */
        private MyProfileValidation(View view) {
            this.view = view;
        }

        /**
         * Each case reads the field again by id rather than using the Editable passed in; the
         * rules match the save checks in onClick.
         */
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {


                case R.id.edt_p_username:
                    if (((EditText) findViewById(R.id.edt_p_username)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_p_username)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_p_username)).setError(getResources().getString(R.string.fullname_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_p_username)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_p_username)).setErrorEnabled(false);
                    }
                    break;

                case R.id.edt_p_lastname:
                    if (((EditText) findViewById(R.id.edt_p_lastname)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_p_lastname)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_p_lastname)).setError(getResources().getString(R.string.lastname_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_p_lastname)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_p_lastname)).setErrorEnabled(false);
                    }
                    break;

                // Phone must be non-empty after trimming and at least 4 characters long; "12 "
                // trims to "12" and shows the length error.
                case R.id.edt_p_phone:
                    if (((EditText) findViewById(R.id.edt_p_phone)).getText().toString().trim().equalsIgnoreCase("")) {
                        ((TextInputLayout) findViewById(R.id.til_p_phone)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_p_phone)).setError(getResources().getString(R.string.mobile_error));
                    } else if (((EditText) findViewById(R.id.edt_p_phone)).getText().toString().trim().length() < 4) {
                        ((TextInputLayout) findViewById(R.id.til_p_phone)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_p_phone)).setError(getResources().getString(R.string.mobile_valid_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_p_phone)).setError(null);
                        ((TextInputLayout) findViewById(R.id.til_p_phone)).setErrorEnabled(false);
                    }
                    break;

                // An empty email sets its error and takes focus, while a non-empty but invalid one
                // shows the format error; the email field stays disabled in edit mode, so this
                // mainly runs when text is set into it.
                case R.id.edt_p_email:
                    if (((EditText) findViewById(R.id.edt_p_email)).getText().toString().trim().isEmpty()) {
                        ((TextInputLayout) findViewById(R.id.til_p_email)).setError(getString(R.string.email_error));
                        ((EditText) findViewById(R.id.edt_p_email)).requestFocus();
                    } else if (!ApiConstant.isEmailValid(((EditText) findViewById(R.id.edt_p_email)).getText().toString().trim())) {
                        ((TextInputLayout) findViewById(R.id.til_p_email)).setErrorEnabled(true);
                        ((TextInputLayout) findViewById(R.id.til_p_email)).setError(getResources().getString(R.string.email_vslid_error));
                    } else {
                        ((TextInputLayout) findViewById(R.id.til_p_email)).setErrorEnabled(false);
                        ((TextInputLayout) findViewById(R.id.til_p_email)).setError(null);
                    }
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Loads the profile with ActionToCall=userdetails and the stored USERID, then fills the
     * picture, completion ring, header name and form fields from the "info" object of a successful
     * reply; a reply whose status is not "true" shows its "msg" in a toast.
     */
    private void getMyProfile() {
        showProgressDialog();
        try {
            StringRequest req = new StringRequest(Request.Method.POST,
                    ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", "" + response);
                    dismissProgressDialog();
                    try {

                        JSONObject jo = new JSONObject(response);
                        // getString throws on a missing key rather than returning null, so a reply
                        // without "photo" or "percentage" skips the rest of this block and leaves
                        // the form empty.
                        if (jo.getString("status").equalsIgnoreCase("true")) {
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("info");
                            VolleySingleton.getInstance(MyProfileActivity.this).getImageLoader();
                            // The picture and the stored USERIMAGE are only updated when the reply
                            // has a non-empty photo URL; the default drawable is shown while
                            // loading and on load failure.
                            if ((jsonObject.getString("photo") != null) && (!jsonObject.getString("photo").isEmpty())) {
                                PicassoTrustAll.getInstance(MyProfileActivity.this)
                                        .load(jsonObject.getString("photo"))
                                        .placeholder(R.drawable.item_default)
                                        .error(R.drawable.item_default)
                                        .into((CircleImageView) findViewById(R.id.imgProfile));


                                AppPreferences.getAppPreferences(MyProfileActivity.this).putStringValue("USERIMAGE"
                                        , new JSONObject(response).getJSONObject("info").getString("photo"));

                            }
                            DecimalFormat precision = new DecimalFormat("###.##");
                            // round the completion percentage to two decimals
                            float f = Float.parseFloat(jsonObject.getString("percentage"));
                            // Example: "45.678" becomes 4567.8, rounds to 4568 and shows as 45.68,
                            // giving "Profile is 45.68 % Complete"; "50" shows as 50.0. The value
                            // is assumed to be a plain number and a non-numeric one throws.
                            double d = f;
                            d = d * 100;
                            long dd = 0;

                            try {
                                dd = Math.round(d);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            double x = dd;

                            // Field filling is wrapped separately, so a missing key stops filling
                            // at that field but the outer reply handling still completes.
                            try {
                                ((CircleProgressView) findViewById(R.id.circleView)).setValue((float) (x / 100));
                                ((TextView) findViewById(R.id.tv_progres_count)).setText("Profile is " + (x / 100) + " % Complete");
                                ((TextView) findViewById(R.id.tv_p_name)).setText(jsonObject.getString("fname") + " " + jsonObject.getString("lname"));
                                ((EditText) findViewById(R.id.edt_p_username)).setText(jsonObject.getString("fname"));
                                ((EditText) findViewById(R.id.edt_p_username)).setSelection((jsonObject.getString("fname")).length());
                                ((EditText) findViewById(R.id.edt_p_lastname)).setText(jsonObject.getString("lname"));
                                ((EditText) findViewById(R.id.edt_p_email)).setText(jsonObject.getString("email"));
                                ((EditText) findViewById(R.id.edt_p_phone)).setText(jsonObject.getString("mobile"));

                                // Landmark and company values are only read for non-customers, so
                                // a customer reply may lack those keys.
                                if (!IsCustomer) {
                                    ((EditText) findViewById(R.id.edt_p_landmark)).setText(jsonObject.getString("landmark"));
                                    ((EditText) findViewById(R.id.edt_p_compname)).setText(jsonObject.getString("compname"));
                                    ((EditText) findViewById(R.id.edt_p_compcity)).setText(jsonObject.getString("compcity"));

                                    ((EditText) findViewById(R.id.edt_p_compregion)).setText(jsonObject.getString("compregion"));
                                    ((EditText) findViewById(R.id.edt_p_compaddress)).setText(jsonObject.getString("compaddress"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            Toast.makeText(MyProfileActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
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
                // Parameters are built when Volley sends the request, using the user id stored at
                // that moment.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "userdetails");
                    params.put("userid", "" + mPrefs.getStringValue("USERID"));
                    Log.e("param", "" + params);
                    return params;
                }
            };

            // Same single-attempt policy as the location request: 30000 ms per attempt and no
            // repeat after a failure.
            req.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 30000;
                }

                @Override
                public void retry(VolleyError error)
                        throws VolleyError {
                    throw error;
                }
            });
            BrimeDor.getInstance().addToRequestQueue(req, "req_userdetails");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard as the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiConstant.hideKeyboard(this);
    }

    /**
     * Saves the form with ActionToCall=updateprofile and, on a successful reply, returns the
     * screen to read-only mode and redraws it from the returned "info" object; a reply whose
     * status is not "true" shows its "msg" and leaves edit mode on.
     */
    private void UpdateMyProfile() {
        showProgressDialog();
        try {
            StringRequest req = new StringRequest(Request.Method.POST,
                    ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", "" + response);
                    dismissProgressDialog();
                    try {
                        JSONObject jo = new JSONObject(response);
                        // The edit overlay is hidden and USERIMAGE is overwritten from the reply's
                        // photo here, even when that photo is empty.
                        if (jo.getString("status").equalsIgnoreCase("true")) {
                            (findViewById(R.id.relEdit)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.tv_progres_count)).setText("Profile is " + new JSONObject(
                                    response).getJSONObject("info").getString("percentage") + " % Complete");
                            AppPreferences.getAppPreferences(MyProfileActivity.this).putStringValue("USERIMAGE"
                                    , new JSONObject(response).getJSONObject("info").getString("photo"));
                            Toast.makeText(MyProfileActivity.this, "" + new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                            // The returned profile is parsed again in its own try block, so a
                            // missing key stops the redraw partway while the toast and overlay
                            // change above have already happened.
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response).getJSONObject("info");

                                if ((jsonObject.getString("photo") != null) && (!jsonObject.getString("photo").isEmpty())) {
                                    PicassoTrustAll.getInstance(MyProfileActivity.this)
                                            .load(jsonObject.getString("photo"))
                                            .placeholder(R.drawable.item_default)
                                            .error(R.drawable.item_default)
                                            .into((CircleImageView) findViewById(R.id.imgProfile));
                                }
                                // Remembered for the next chooser so the remove option can be
                                // hidden; set even when the URL is empty.
                                noImageUrl = jsonObject.getString("photo");

                                // Same two-decimal rounding as in getMyProfile: "72.345" becomes
                                // 7234.5, rounds to 7235 and shows as 72.35, replacing the raw
                                // percentage text set above.
                                DecimalFormat precision = new DecimalFormat("###.##");
                                float f = Float.parseFloat(jsonObject.getString("percentage"));
                                double d = f;
                                d = d * 100;
                                long dd = 0;
                                try {
                                    dd = Math.round(d);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                double x = dd;

                                ((CircleProgressView) findViewById(R.id.circleView)).setValue((float) (x / 100));
                                ((TextView) findViewById(R.id.tv_progres_count)).setText("Profile is " + (x / 100) + " % Complete");
                                ((TextView) findViewById(R.id.tv_p_name)).setText(jsonObject.getString("fname") + " " + jsonObject.getString("lname"));
                                // The saved first and last names are copied into preferences so
                                // other screens reading USERFIRSTNAME and USERLASTNAME see the new
                                // values.
                                mPrefs.putStringValue("USERFIRSTNAME", jsonObject.getString("fname"));
                                mPrefs.putStringValue("USERLASTNAME", jsonObject.getString("lname"));
                                ((EditText) findViewById(R.id.edt_p_username)).setText(jsonObject.getString("fname"));
                                ((EditText) findViewById(R.id.edt_p_lastname)).setText(jsonObject.getString("lname"));
                                ((EditText) findViewById(R.id.edt_p_email)).setText(jsonObject.getString("email"));
                                ((EditText) findViewById(R.id.edt_p_phone)).setText(jsonObject.getString("mobile"));

                                // Company fields are refilled only for non-customers, as in
                                // getMyProfile.
                                if (!IsCustomer) {
                                    ((EditText) findViewById(R.id.edt_p_landmark)).setText(jsonObject.getString("landmark"));
                                    ((EditText) findViewById(R.id.edt_p_compname)).setText(jsonObject.getString("compname"));
                                    ((EditText) findViewById(R.id.edt_p_compcity)).setText(jsonObject.getString("compcity"));

                                    ((EditText) findViewById(R.id.edt_p_compregion)).setText(jsonObject.getString("compregion"));
                                    ((EditText) findViewById(R.id.edt_p_compaddress)).setText(jsonObject.getString("compaddress"));

                                }
                                ((EditText) findViewById(R.id.edt_p_username)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_lastname)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_email)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_phone)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_landmark)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_compname)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_compcity)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_compregion)).setEnabled(false);
                                ((EditText) findViewById(R.id.edt_p_compaddress)).setEnabled(false);

                                // Error states are switched off for every field, including ones
                                // that never had a validator, so stale messages from edit mode do
                                // not remain in read-only mode.
                                try {
                                    ((TextInputLayout) findViewById(R.id.til_p_username)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_lastname)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_email)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_phone)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_landmark)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_compname)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_compcity)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_compregion)).setErrorEnabled(false);
                                    ((TextInputLayout) findViewById(R.id.til_p_compaddress)).setErrorEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((EditText) findViewById(R.id.edt_p_compname)).clearFocus();
                                (findViewById(R.id.fab_edit)).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            Toast.makeText(MyProfileActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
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
                // Reads every field's trimmed text, plus userPic, when Volley collects the body,
                // so the values sent are those in the form at send time.
                @Override
                protected Map<String, String> getParams() {
                    AppPreferences appPreferences = AppPreferences
                            .getAppPreferences(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "updateprofile");
                    params.put("user_id", "" + appPreferences.getStringValue("USERID"));
                    // userPic is Base64 JPEG text when a picture was chosen, or empty when none
                    // was chosen or it was removed.
                    params.put("photo", "" + userPic);
                    params.put("avatar", "");
                    params.put("landmark", "" + ((EditText) findViewById(R.id.edt_p_landmark)).getText().toString().trim());
                    params.put("email", "" + ((EditText) findViewById(R.id.edt_p_email)).getText().toString().trim());
                    params.put("mobile", "" + ((EditText) findViewById(R.id.edt_p_phone)).getText().toString().trim());
                    params.put("fname", "" + ((EditText) findViewById(R.id.edt_p_username)).getText().toString().trim());
                    params.put("lname", "" + ((EditText) findViewById(R.id.edt_p_lastname)).getText().toString().trim());
                    params.put("compname", "" + ((EditText) findViewById(R.id.edt_p_compname)).getText().toString().trim());
                    params.put("compaddress", "" + ((EditText) findViewById(R.id.edt_p_compaddress)).getText().toString().trim());
                    params.put("compcity", "" + ((EditText) findViewById(R.id.edt_p_compcity)).getText().toString().trim());
                    params.put("compregion", "" + ((EditText) findViewById(R.id.edt_p_compregion)).getText().toString().trim());
                    Log.e("param_profile", "" + params);
                    return params;
                }
            };

            req.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 30000;
                }

                @Override
                public void retry(VolleyError error)
                        throws VolleyError {
                    throw error;
                }
            });
            BrimeDor.getInstance().addToRequestQueue(req, "req_updateprofile");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
