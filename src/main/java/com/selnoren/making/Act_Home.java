package com.selnoren.making;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.utils.SharedPreferencesGlobal;

public class Act_Home extends AppCompatActivity {

    DrawerLayout drawer_layout;
    NavigationView nav_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        ClassGlobal.ll_appbar = findViewById(R.id.ll_appbar);
        drawer_layout = findViewById(R.id.drawer_layout);
        nav_view = findViewById(R.id.nav_view);
        LinearLayout ll_menu = findViewById(R.id.ll_menu);
        ll_menu.setOnClickListener(v -> drawer_layout.openDrawer(Gravity.LEFT));

        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer_layout.closeDrawers();
                Fragment fragment = null;
                Bundle bundle = new Bundle();
                switch (item.getItemId()) {
                    case R.id.nav_notifications: fragment = new Fragment_Notifications(); break;
                    case R.id.nav_about_us: fragment = new Fragment_About_US(); break;
                    case R.id.nav_contact_us: fragment = new Fragment_Contact_Us(); break;
                }
                if (fragment == null) {
                    return false;
                }
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                return true;
            }
        });

        // About us and Contact us show this cache
        Volley.newRequestQueue(this).add(new StringRequest(ClassGlobal.Base_Url + "getAboutContactUs", response -> {
            JsonObject info = JsonParser.parseString(response).getAsJsonObject();
            SharedPreferencesGlobal.getInstance(this).setAboutUsData(info.get("about_us").getAsString());
            SharedPreferencesGlobal.getInstance(this).setContactUsData(info.get("contact_us").getAsString());
        }, error -> ClassGlobal.showResponseError(this, error, null)));
    }

    @Override
    protected void onResume() {
        ClassGlobal.getOnResumeBackground(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
