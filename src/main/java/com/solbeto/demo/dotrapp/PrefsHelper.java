/*
 * Reads and writes int and string values in one private SharedPreferences file, DOTR_APP_PREF. It
 * reaches that file through a Context kept in a static field that all instances share.
 */
package com.solbeto.demo.dotrapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class PrefsHelper {
    private static final String DOTR_APP_PREF = "DOTR_APP_PREF";

    @SuppressLint("StaticFieldLeak")
    static Context appContext;

    /**
     * Each construction replaces the shared context. Any get or put made before the first
     * construction finds it null.
     */
    PrefsHelper(Context context) {
        PrefsHelper.appContext = context;
    }

    void putIntPref(String key, int value) {
        SharedPreferences sharedPref = PrefsHelper.appContext.getSharedPreferences(DOTR_APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory values at once and writes them to disk in the background,
        // without reporting a failure.
        editor.apply();
    }

    void putStringPref(String key, String value) {
        SharedPreferences sharedPref = PrefsHelper.appContext.getSharedPreferences(DOTR_APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    int getIntPref(String key, int defaultValue) {
        SharedPreferences prefs = PrefsHelper.appContext.getSharedPreferences(DOTR_APP_PREF, Context.MODE_PRIVATE);
        try {
            // If the key holds a value of another type, getInt throws, and the default is returned
            // instead.
            return prefs.getInt(key, defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    String getStringPref(String key, String defaultValue) {
        SharedPreferences prefs = PrefsHelper.appContext.getSharedPreferences(DOTR_APP_PREF, Context.MODE_PRIVATE);
        try {
            return prefs.getString(key, defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
