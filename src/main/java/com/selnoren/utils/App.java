package com.selnoren.utils;

import android.app.Application;

import com.selnoren.ClassGlobal;
import com.selnoren.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    // background work of the screens, e.g. saving a fix to the route history
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ClassGlobal.Base_Url = getString(R.string.base_url);
        ClassGlobal.IMAGE_URL = getString(R.string.image_url);
    }
}
