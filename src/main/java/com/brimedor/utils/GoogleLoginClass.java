/*
 * Asks Google sign-in for the default profile plus the e-mail scope. initialize stores the
 * activity and builds the client that signIn uses, so it must run first. The listener receives
 * nothing when the sign-in task failed or the JSON could not be built.
 */
package com.brimedor.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in: signIn() starts the sign-in screen for request 11; the activity hands that
 * result to handleSignInResult, which gives the listener name, email, photo_url and id.
 */
public class GoogleLoginClass {

    public interface OnGoogleResultListener {
        void onGoogleResult(JSONObject params);
    }

    /**
     * Request code passed to startActivityForResult; the result that comes back for this code is
     * what handleSignInResult expects.
     */
    public static final int RC_SIGN_IN = 11;
    private Activity activity;
    private GoogleSignInClient googleSignInClient;
    private OnGoogleResultListener listener;

    public void initialize(Activity activity) {
        this.activity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void setOnGoogleResultListener(OnGoogleResultListener listener) {
        this.listener = listener;
    }

    public void signIn() {
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void handleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // A failed or cancelled sign-in returns without calling the listener.
        if (!task.isSuccessful()) {
            return;
        }
        // getResult is reached only after the success check, so it returns the account instead of
        // throwing.
        GoogleSignInAccount account = task.getResult();
        try {
            JSONObject params = new JSONObject();
            // A missing name, e-mail or photo becomes "", so those three keys are present. The
            // photo Uri is sent in its string form.
            params.put("name", account.getDisplayName() == null ? "" : account.getDisplayName());
            params.put("email", account.getEmail() == null ? "" : account.getEmail());
            params.put("photo_url", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            params.put("id", account.getId());
            listener.onGoogleResult(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
