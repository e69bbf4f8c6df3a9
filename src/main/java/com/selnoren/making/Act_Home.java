package com.selnoren.making;

import android.content.Intent;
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
                    case R.id.nav_daily_expense: fragment = new FragmentExpenseMaster(); break;
                    case R.id.nav_other_expense: fragment = new Fragment_Other_Expense_Master(); break;
                    case R.id.nav_expense_list: fragment = new Fragment_ExpensesList(); break;
                    case R.id.nav_apply_leave: fragment = new FragmentLeave(); break;
                    case R.id.nav_leave_list: fragment = new FragmentLeaveList(); break;
                }
                if (fragment == null) {
                    return false;
                }
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                return true;
            }
        });
    }

    // results of what the screens start on this activity (e.g. the expense image picker, 1016) go on to the screens
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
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
