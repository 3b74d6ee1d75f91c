/*
 * Process-wide static holder shared by the app's screens. It holds the request retry policy, the
 * API base addresses and mutable fields that one screen sets and a later one reads, such as the
 * title, event details, location and selections, as JSON arrays. It also provides helpers for
 * email validation, hiding the soft keyboard and posting the push token to the API. These statics
 * outlive screen changes but not the process, and nothing in this class resets them.
 */
package com.brimedor.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.BrimeDor;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiConstant {
    /** The request style of the app's screens: a 30 s timeout, then the error listener. */
    public static final RetryPolicy RETRY_POLICY = new RetryPolicy() {
        @Override
        public int getCurrentTimeout() {
            // This timeout, in milliseconds, applies to each attempt.
            return 30000;
        }

        @Override
        public int getCurrentRetryCount() {
            return 30000;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Rethrowing ends the request at the first failure Volley would otherwise retry, with
            // no second attempt.
            throw error;
        }
    };
    /**
     * Every API call in these screens posts to this base plus "/web/api/index.php/", with an
     * "ActionToCall" field naming the operation.
     */
    public static String BASE_URL = "http://127.0.0.1:8089";
    public static String PLACES_URL = "http://127.0.0.1:8089";

    /**
     * Set by HomeActivity before it opens a screen and read by TicketDetailActivity for its title,
     * so it holds whatever was set last.
     */
    public static String TITLE = "";
    public static String EVENTDATE = "";
    public static String EVENTTYPE;
    public static boolean isPopupShown = false;
    public static String CELL_LATITUDE = "";
    public static String CELL_LONGITUDE = "";
    public static List<String> multiSpinnerID = new ArrayList<>();
    public static List<String> multiSpinner_createEvent = new ArrayList<>();

    /**
     * These arrays start empty and are shared by every screen that touches them, so each keeps the
     * contents left by the last writer.
     */
    public static JSONArray jsonTax = new JSONArray();
    public static JSONArray jsonPrice = new JSONArray();
    public static JSONArray jsonCurrency = new JSONArray();
    public static JSONArray jsonName = new JSONArray();
    public static JSONArray jsonValidity = new JSONArray();
    public static JSONArray jsonSelling = new JSONArray();
    public static JSONArray jsonTiming = new JSONArray();
    public static JSONArray jsonNom = new JSONArray();
    public static JSONArray jsonSeat = new JSONArray();
    public static JSONArray jsonAvailbleSeat = new JSONArray();
    public static JSONArray jsonTermsEvent = new JSONArray();
    public static JSONArray jsonInfo = new JSONArray();
    public static JSONArray jsonStatus = new JSONArray();
    public static JSONArray jsonFields = new JSONArray();
    public static JSONArray jsonMultiMember = new JSONArray();
    public static JSONArray jsonShowInfo = new JSONArray();

    /**
     * Callback for code that finds a location and hands the Location back to its caller.
     */
    public interface LocationCoordinateListener {
        void onCoordinateFound(Location location);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still lets the keyboard be
            // hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void saveFcmIdToServer(Context context, final String token) {
        // USERID is read when this method is called, not when Volley sends the request, so a later
        // logout does not change what is posted.
        final String userId = AppPreferences.getAppPreferences(context).getStringValue("USERID");
        StringRequest request = new StringRequest(Request.Method.POST, BASE_URL + "/web/api/index.php/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("fcm_res", "" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fail", "" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ActionToCall", "saveFcmId");
                params.put("user_id", "" + userId);
                // A null token is sent as an empty string, not "null".
                params.put("fcm_id", token == null ? "" : token);
                params.put("device_type", "android");
                return params;
            }
        };
        // No spinner or user message goes with this request, and responses and errors are only
        // logged.
        request.setRetryPolicy(RETRY_POLICY);
        BrimeDor.getInstance().addToRequestQueue(request, "req_saveFcmId");
    }
}
