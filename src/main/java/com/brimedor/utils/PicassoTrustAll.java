/*
 * Keeps one Picasso instance for the application context, built with a UrlConnectionDownloader. A
 * null context falls back to BrimeDor.getInstance(), and a different application context rebuilds
 * the instance.
 */
package com.brimedor.utils;

import android.content.Context;

import com.brimedor.BrimeDor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

public class PicassoTrustAll {
    private static Picasso instance;
    private static Context instanceContext;

    public static synchronized Picasso getInstance(Context context) {
        Context app = (context != null ? context : BrimeDor.getInstance()).getApplicationContext();
        if (instance == null || instanceContext != app) {
            instanceContext = app;
            instance = new Picasso.Builder(app).downloader(new UrlConnectionDownloader(app)).build();
        }
        return instance;
    }
}
