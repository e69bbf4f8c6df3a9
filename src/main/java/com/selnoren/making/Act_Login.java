/*
 * Shows Fragment_Login filling the window, adding it only on first creation because after
 * recreation the fragment manager restores it by itself.
 */
package com.selnoren.making;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment_Login()).commit();
        }
    }
}
