package com.selnoren.utils;

import android.app.Application;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.greendaodb.DaoMaster;
import com.selnoren.greendaodb.DaoSession;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    // the app's greenDAO session (the cart); one per App instance
    private DaoSession daoSession;
    // background work of the screens, e.g. saving a fix to the route history
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * One thread, so tasks run one at a time in the order they are submitted.
     */
    public static ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any screen runs, as MyRetrofit builds its client from Base_Url.
        ClassGlobal.Base_Url = getString(R.string.base_url);
        ClassGlobal.IMAGE_URL = getString(R.string.image_url);
        // greenDAO's DevOpenHelper drops and recreates every table when the schema version rises,
        // so the cart is lost on upgrade.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "adasca-db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
