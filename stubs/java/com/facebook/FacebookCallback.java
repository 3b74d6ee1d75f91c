// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (the login outcome).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();
}
