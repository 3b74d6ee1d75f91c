// Stand-in for the Facebook SDK's com.facebook.AccessToken. There is no Graph API here, so the token
// carries the signed-in profile (Graph "me" JSON) that GraphRequest.newMeRequest answers with.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final JSONObject me;

    public AccessToken(JSONObject me) {
        this.me = me;
    }
}
