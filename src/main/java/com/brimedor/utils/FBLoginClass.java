/*
 * Runs a login that asks for public_profile and email. Once it succeeds, it reads the profile with
 * a Graph "me" request and passes the listener a JSONObject built from the answer. sdkInitialize
 * must run before login so that the login result reaches onSuccess. The listener must be set
 * before the Graph answer arrives, because it is called without a null check.
 */
package com.brimedor.utils;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login: the result comes back through the activity's onActivityResult to callbackManager,
 * then the profile is asked from the Graph "me" request and handed to the listener as
 * name, email, photo_url and id.
 */
public class FBLoginClass implements FacebookCallback<LoginResult> {

    public interface OnFBResultListener {
        void onFBResult(JSONObject params);
    }

    /**
     * Each instance creates its own manager, and the activity must forward results to this same
     * manager that sdkInitialize registers.
     */
    public CallbackManager callbackManager = CallbackManager.Factory.create();
    private OnFBResultListener listener;

    public void setFBResultListener(OnFBResultListener listener) {
        this.listener = listener;
    }

    public void sdkInitialize(Activity activity) {
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    public void login(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("name", object.optString("name"));
                    params.put("email", object.optString("email"));
                    // The picture's data url and the id are read with get methods, so if either is
                    // absent a JSONException is printed and the listener is not called. Name and
                    // email fall back to "" through optString.
                    params.put("photo_url", object.getJSONObject("picture").getJSONObject("data").optString("url"));
                    params.put("id", object.getString("id"));
                    listener.onFBResult(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).executeAsync();
    }

    @Override
    public void onCancel() {
    }
}
