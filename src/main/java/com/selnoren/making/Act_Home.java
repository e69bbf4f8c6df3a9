package com.selnoren.making;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.selnoren.ClassGlobal;
import com.selnoren.R;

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
                    case R.id.nav_order:
                        // a new order: the outlet is chosen again
                        ClassGlobal.ISDealerSelected = false;
                        fragment = new FragmentAddProducts();
                        break;
                    case R.id.nav_order_history:
                        fragment = new FragmentOrderHistory();
                        break;
                }
                if (fragment == null) {
                    return false;
                }
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                return true;
            }
        });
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
