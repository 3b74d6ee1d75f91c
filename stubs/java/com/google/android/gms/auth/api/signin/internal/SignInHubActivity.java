// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.internal.SignInHubActivity (the
// account chooser). No account service here: it finishes at once with RESULT_CANCELED.
// A signed-in result is the Intent resultIntent(id, displayName, email, photoUrl) builds, returned with
// RESULT_OK: the account travels as the String extras "id", "displayName", "email", "photoUrl".
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    public static Intent resultIntent(String id, String displayName, String email, String photoUrl) {
        return new Intent().putExtra("id", id).putExtra("displayName", displayName).putExtra("email", email).putExtra("photoUrl", photoUrl);
    }
}
