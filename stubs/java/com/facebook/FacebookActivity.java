// Stand-in for the Facebook SDK's com.facebook.FacebookActivity (the login screen).
// No Facebook account service here: it finishes at once with RESULT_CANCELED.
// A signed-in result is the Intent resultIntent(id, name, email, pictureUrl) builds, returned with
// RESULT_OK: the profile travels as the String extras "id", "name", "email" and "picture" (a URL).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    public static Intent resultIntent(String id, String name, String email, String pictureUrl) {
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("email", email).putExtra("picture", pictureUrl);
    }
}
