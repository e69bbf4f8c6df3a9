package com.selnoren.utils;

import android.app.Application;

import com.selnoren.ClassGlobal;
import com.selnoren.R;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ClassGlobal.Base_Url = getString(R.string.base_url);
        ClassGlobal.IMAGE_URL = getString(R.string.image_url);
    }
}
