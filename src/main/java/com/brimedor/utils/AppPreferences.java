/*
 * Reads and writes string and boolean values in the private preferences file brimedor_prefs. Each
 * wrapper that getAppPreferences returns works on that same file, and a missing key reads back as
 * "" or false.
 */
package com.brimedor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("brimedor_prefs", Context.MODE_PRIVATE);
    }

    public static AppPreferences getAppPreferences(Context context) {
        return new AppPreferences(context);
    }

    public String getStringValue(String key) {
        return prefs.getString(key, "");
    }

    public void putStringValue(String key, String value) {
        // apply() writes to disk in the background, but a get right after it already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
