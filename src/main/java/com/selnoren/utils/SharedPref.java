/*
 * Wraps the "adasca" preferences file, which the location code also writes to, with boolean and
 * string setters and a boolean getter.
 */
package com.selnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private final SharedPreferences preferences;

    private SharedPref(Context context) {
        // Holds only the application context, so an instance does not keep a screen alive.
        preferences = context.getApplicationContext().getSharedPreferences("adasca", Context.MODE_PRIVATE);
    }

    public static SharedPref getInstance(Context context) {
        return new SharedPref(context);
    }

    public void saveBoolean(String key, boolean value) {
        // apply writes to disk in the background; a read made right after already sees the new
        // value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // An unsaved key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
