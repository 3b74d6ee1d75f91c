// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Login starts the FacebookActivity
// stand-in for a result (request code 64206, the SDK's login code); its result goes through the
// CallbackManager to the registered callback: RESULT_OK with FacebookActivity's extras is a success,
// anything else a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The permissions are ignored here; the SDK asks for them in the login request.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
                    try {
                        JSONObject me = new JSONObject().put("id", data.getStringExtra("id"))
                                .put("name", data.getStringExtra("name")).put("email", data.getStringExtra("email"))
                                .put("picture", new JSONObject().put("data", new JSONObject().put("url", data.getStringExtra("picture"))));
                        callback.onSuccess(new LoginResult(new AccessToken(me)));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    // Here every other outcome is a cancel; the SDK reports failures through
                    // onError instead.
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
