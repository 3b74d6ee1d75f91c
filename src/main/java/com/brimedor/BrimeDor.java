/*
 * Application object that publishes itself through a static instance and owns one Volley request
 * queue. The queue is created on the first request and tags each request. getInstance returns null
 * until onCreate has run.
 */
package com.brimedor;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BrimeDor extends Application {
    private static BrimeDor instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BrimeDor getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (requestQueue == null) {
            // Created lazily with the application context, so no activity is held by the queue.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        requestQueue.add(req);
    }
}
