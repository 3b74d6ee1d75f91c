/*
 * Shows the splash screen and decides which screen to open next. On Lollipop and later it plays a
 * chain of animations, each started from the end listener of the one before: a circular conceal, a
 * circle reveal, a black circle reveal with a logo scale, a rectangle growth, sliding bars and an
 * arrow fade. Older versions just show a static layout. Separately, the CheckLocationSetting
 * callbacks may fetch a GPS or network fix, turn it into a city with Geocoder and ask the server
 * whether that city is listed, saving it under "location" if so. The location outcomes lead to
 * moveToNextScreen, which routes by the LOGIN_STATUS preference.
 */
package com.brimedor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.CheckLocationSetting;
import com.brimedor.utils.LocationService;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements ApiConstant.LocationCoordinateListener {
    /**
     * Starts true so that the first layout change starts the reveal; createReveal clears it, and
     * later layout passes then do nothing.
     */
    boolean animFlag = true;
    RelativeLayout rel_main, rel_circle;
    View view_circle, view_rect, view_top, view_bottom, view_circle_black;
    ImageView img_logo;
    Location location;
    /**
     * Locality from the reverse geocode; callLocationRequest compares it with the server's city
     * names, ignoring case.
     */
    String userCity = "";
    AppPreferences prefs;
    /**
     * Counts fetchLocation attempts; on the third attempt without a fix the screen gives up on
     * location.
     */
    int locationCounter = 0;


    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setSplashAnimation();
        ApiConstant.isPopupShown=false;

        // The settings check starts only when hasPermission(1001) passes; its result comes back
        // through the listener methods this activity implements.
        if (hasPermission(1001)) {
            CheckLocationSetting.getInstance(this, this);
        }

        // prefs is assigned after the location check has started, but moveToNextScreen reads it
        // only inside its delayed runnable.
        prefs=AppPreferences.getAppPreferences(getApplicationContext());
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate and returns the last one, or null
     * if the lookup fails. Base64.DEFAULT ends the text with a newline: a 20-byte digest becomes
     * 28 characters plus '\n'.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    /**
     * A saved "location" value means a city was matched on an earlier run, so no fix is needed;
     * disabled settings also go straight to navigation.
     */
    @Override
    public void onLocationSettingStatus(boolean status) {
        if (status) {
            String userSelectedLocation = AppPreferences.getAppPreferences(SplashActivity.this).getStringValue("location");
            if (userSelectedLocation.isEmpty()) {
                fetchLocation();
            } else {
                moveToNextScreen();
            }

        } else
            moveToNextScreen();
    }

    /**
     * Tries GPS first and falls back to the network provider; the attempt counter is bumped before
     * either lookup so retries are counted.
     */
    private void fetchLocation() {
        locationCounter++;
        LocationService locationService = new LocationService(this);
        location = locationService.getLocation(LocationManager.GPS_PROVIDER, this);

        if (location == null) {
            location = locationService.getLocation(LocationManager.NETWORK_PROVIDER, this);
        }

        // With a fix, updates are stopped and only the first geocoder result is used; a non-empty
        // locality goes to the server, and any other outcome navigates without a city.
        if (location != null) {
            locationService.stopUpdate();
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    Log.e("LocationSelecction", address.getAdminArea() + ", " + address.getLocality());
                    if (address.getLocality() != null && !address.getLocality().isEmpty()) {
                        userCity = address.getLocality();
                        callLocationRequest();
                    } else {
                        Toast.makeText(this, "Could not fetch location", Toast.LENGTH_SHORT).show();
                        moveToNextScreen();
                    }
                } else {
                    moveToNextScreen();
                }
            } catch (IOException ignored) {
                // geocoder unavailable: continue without a city
                moveToNextScreen();
            }
        } else {
            // No fix: attempts 1 and 2 schedule another try 5000 ms later, so tries happen at
            // about 0 s, 5 s and 10 s, and the third failure navigates on.
            if (locationCounter >= 3) {
                Toast.makeText(this, "Could not fetch your location", Toast.LENGTH_SHORT).show();
                moveToNextScreen();
            } else {
                Toast.makeText(this, "Fetching location, please wait...", Toast.LENGTH_SHORT).show();
                // Each retry builds a new LocationService, because fetchLocation creates one on
                // every call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchLocation();
                    }
                }, 5000);
            }
        }
    }

    /**
     * A granted permission starts the same settings check as onCreate; a refusal skips location
     * entirely.
     */
    @Override
    public void onLocationPermissionStatus(boolean status) {
        if (status)
            CheckLocationSetting.getInstance(this, this);
        else
            moveToNextScreen();
    }

    /**
     * Waits 3000 ms, then opens LoginActivity when LOGIN_STATUS is false and HomeActivity
     * otherwise; finish() takes the splash off the back stack so Back does not return to it.
     */
    private void moveToNextScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!prefs.getBooleanValue("LOGIN_STATUS")){
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }else {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                }

            }
        },3000);
    }

    /**
     * The circular reveal API exists only from Lollipop, so older devices get the static
     * rel_pre_lollipop layout and no animation.
     */
    private void setSplashAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.rel_pre_lollipop).setVisibility(View.GONE);
            findViewById(R.id.rel_main).setVisibility(View.VISIBLE);
            rel_main = (RelativeLayout) findViewById(R.id.rel_main);
            rel_circle = (RelativeLayout) findViewById(R.id.rel_circle);
            view_circle = findViewById(R.id.view_circle);
            view_rect = findViewById(R.id.view_rect);
            view_top = findViewById(R.id.view_top);
            view_bottom = findViewById(R.id.view_bottom);
            view_circle_black = findViewById(R.id.view_circle_black);
            img_logo = (ImageView) findViewById(R.id.img_logo);
            // rel_main has no width or height until it has been laid out, so the reveal is started
            // from the layout-change listener rather than straight away.
            rel_main.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    if (animFlag) {
                        animFlag = true;
                        createReveal();
                    }
                }
            });
        } else {
            findViewById(R.id.rel_pre_lollipop).setVisibility(View.VISIBLE);
            findViewById(R.id.rel_main).setVisibility(View.GONE);
        }


    }

    /**
     * Shrinks rel_main from its corner radius to 0 over 1000 ms. On a 1080×1920 layout the centre
     * is (540, 960) and finalRadius is (int) hypot(540, 960) = 1101, so the first argument pair
     * starts at 1101 and ends at 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createReveal() {
        animFlag = false;
        int centerx = rel_main.getWidth() / 2;
        int centery = rel_main.getHeight() / 2;
        int finalRadius = (int) Math.hypot(centerx, centery);
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(rel_main, centerx, centery, finalRadius, 0);
        circularReveal.setInterpolator(new DecelerateInterpolator());
        circularReveal.setDuration(1000);
        circularReveal.start();
        circularReveal.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Once the conceal ends, the background turns white before the circle reveal
                // starts.
                rel_main.setBackgroundColor(Color.WHITE);
                createRevealView();
            }
        });

    }

    /**
     * Grows view_circle from radius 0 to the distance from its centre to a corner over 500 ms; its
     * end starts the black reveal, the logo scale and the rectangle chain all together.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createRevealView() {
        view_circle.setVisibility(View.VISIBLE);
        int centerx = view_circle.getWidth() / 2;
        int centery = view_circle.getHeight() / 2;
        int finalRadius = (int) Math.hypot(centerx, centery);
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(view_circle, centerx, centery, 0, finalRadius);
        circularReveal.setInterpolator(new DecelerateInterpolator());
        circularReveal.setDuration(500);
        circularReveal.start();
        circularReveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                createBlackReveal();
                Animation animation = AnimationUtils.loadAnimation(SplashActivity.this,R.anim.scale_logo);
                img_logo.setVisibility(View.VISIBLE);
                img_logo.setAnimation(animation);
                // The duration and interpolator set here replace whatever the scale_logo resource
                // defines.
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
                view_rect.setVisibility(View.VISIBLE);
                // With a single value, ObjectAnimator animates scaleX from its current value to
                // 7.0; scaleY follows only after this 250 ms step ends, so the rectangle widens
                // first and then grows taller.
                ObjectAnimator objXRectAnimator = ObjectAnimator.ofFloat(view_rect, "scaleX", 7.0f);
                objXRectAnimator.setDuration(250);
                objXRectAnimator.setInterpolator(new DecelerateInterpolator());

                objXRectAnimator.start();
                objXRectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        ObjectAnimator objYRectAnimator = ObjectAnimator.ofFloat(view_rect, "scaleY", 7.0f);
                        objYRectAnimator.setDuration(250);
                        objYRectAnimator.setInterpolator(new DecelerateInterpolator());
                        objYRectAnimator.start();
                        objYRectAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                view_top.setVisibility(View.VISIBLE);
                                AnimationUtils util=new AnimationUtils();
                                Animation transAnim =AnimationUtils.loadAnimation(SplashActivity.this,R.anim.translate_top_bottom);
                                transAnim.setDuration(1000);
                                transAnim.setInterpolator(new DecelerateInterpolator());
                                view_top.setAnimation(transAnim);
                                transAnim.start();
                                // setFillAfter keeps view_top at the translation's end position
                                // once the animation finishes.
                                transAnim.setFillAfter(true);

                                // view_bottom starts its opposite translation at the same moment
                                // as view_top, and both run for 1000 ms.
                                view_bottom.setVisibility(View.VISIBLE);
                                AnimationUtils util1=new AnimationUtils();
                                Animation transAnim1 =AnimationUtils.loadAnimation(SplashActivity.this, R.anim.translate_bottom_top);
                                transAnim1.setDuration(1000);
                                transAnim1.setInterpolator(new DecelerateInterpolator());
                                view_bottom.setAnimation(transAnim1);
                                transAnim1.start();
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Reveals view_circle_black from radius 0 over 500 ms, then hides the first circle and fades
     * img_arrow to full alpha.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createBlackReveal() {
        view_circle_black.setVisibility(View.VISIBLE);
        int cx = view_circle_black.getWidth() / 2;
        int cy = view_circle_black.getHeight() / 2;
        int finalRadius = (int) Math.hypot(cx, cy);
        // createCircularReveal throws IllegalStateException on a detached view; the catch swallows
        // any exception here, so the sequence simply stops at this step.
        try {
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(view_circle_black, cx, cy, 0, finalRadius);
            circularReveal.setInterpolator(new DecelerateInterpolator());
            circularReveal.setDuration(500);
            circularReveal.start();
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    view_circle.setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.img_arrow)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_arrow)).animate()
                            .alpha(1.0f)
                            .setDuration(500)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Only logs the coordinates; this callback does not feed fetchLocation, which reads its fix
     * directly from LocationService.
     */
    @Override
    public void onCoordinateFound(Location location) {
        Log.e(TAG, "location======" + location.getLatitude() + "....  " + location.getLongitude());
    }

    /**
     * Posts the form field ActionToCall=getlocation and expects JSON with a string-valued "status"
     * and an "info" array of objects holding "city". For example, userCity "Lyon" and info
     * [{"city":"paris"},{"city":"LYON"}] match at i = 1.
     */
    private void callLocationRequest() {
        showProgressDialog();

        try {
            String url = ApiConstant.BASE_URL + "/web/api/index.php/";
            StringRequest serverRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("resfeature", "" + response);

                            // The dialog is dismissed before parsing, so it closes whatever the
                            // body contains.
                            dismissProgressDialog();

                            try {
                                JSONObject responseObject = new JSONObject(response);

                                if (responseObject.getString("status").equalsIgnoreCase("true")) {
                                    boolean isCityFound = false;
                                    for (int i = 0; i < responseObject.getJSONArray("info").length(); i++) {
                                        JSONObject jsonObject = responseObject.getJSONArray("info").getJSONObject(i);
                                        if (userCity.equalsIgnoreCase(jsonObject.getString("city"))) {
                                            isCityFound = true;
                                            break;
                                        }
                                    }

                                    // Matched and unmatched cities both navigate; the only
                                    // difference is whether "location" is saved for the next
                                    // launch.
                                    if (isCityFound){
                                        AppPreferences.getAppPreferences(SplashActivity.this).putStringValue("location", userCity);
                                        moveToNextScreen();
                                    }else {
                                        Log.e("No service in ",userCity);
                                        moveToNextScreen();

                                    }

                                } else {
                                    moveToNextScreen();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                moveToNextScreen();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    dismissProgressDialog();
                    moveToNextScreen();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "getlocation");
                    return params;
                }
            };

            // Each attempt gets a 30-second timeout, and retry rethrows the error, so a failed
            // attempt goes straight to the error listener, which dismisses the dialog and
            // navigates.
            serverRequest.setRetryPolicy(new RetryPolicy() {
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

            // The request goes on the application-wide queue under the tag "req_getlocation".
            BrimeDor.getInstance().addToRequestQueue(serverRequest, "req_getlocation");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
