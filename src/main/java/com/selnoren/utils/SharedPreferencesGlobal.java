/*
 * Each getInstance call makes a new wrapper over the same "adasca" preferences file used by
 * SharedPref and the location code, so every wrapper sees the same stored HTML.
 */
package com.selnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The server's About us and Contact us HTML, cached by Act_Home; "" until it is filled. */
public class SharedPreferencesGlobal {

    private final SharedPreferences preferences;

    private SharedPreferencesGlobal(Context context) {
        // Only the application context is kept, so an instance may outlive the screen that made
        // it.
        preferences = context.getApplicationContext().getSharedPreferences("adasca", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesGlobal getInstance(Context context) {
        return new SharedPreferencesGlobal(context);
    }

    public String getAboutUsData() {
        return preferences.getString("about_us_data", "");
    }

    public void setAboutUsData(String html) {
        // apply saves in the background; a null html removes the key, so the getter falls back to
        // its default.
        preferences.edit().putString("about_us_data", html).apply();
    }

    public String getContactUsData() {
        return preferences.getString("contact_us_data", "");
    }

    public void setContactUsData(String html) {
        preferences.edit().putString("contact_us_data", html).apply();
    }
}
