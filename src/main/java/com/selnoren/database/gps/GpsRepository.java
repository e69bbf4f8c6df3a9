/*
 * Builds the db_location Room database and runs each GpsInfo write on an AsyncTask, so callers
 * never block. Writes return before the row is stored and report neither the new id nor failures.
 * getGpsInfo(int) hands back the DAO's LiveData directly. getGpsInfo(listener) fetches every row
 * in the background and delivers the list on the main thread.
 */
package com.selnoren.database.gps;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.selnoren.database.MyDataBase;

import java.util.List;

public class GpsRepository {
    private MyDataBase myDataBase;
    private List<GpsInfo> listGpsInfo;
    private String DB_NAME = "db_location";

    public GpsRepository(Context applicationContext) {
        // With fallbackToDestructiveMigration, a schema version change that has no migration drops
        // and recreates the tables, losing stored rows. Each repository instance builds its own
        // database object.
        myDataBase = Room.databaseBuilder(applicationContext, MyDataBase.class, DB_NAME).fallbackToDestructiveMigration().build();
    }

    public void insertGpsInfo(final GpsInfo gpsInfo) {
        // execute() queues the task on AsyncTask's default serial executor, so writes queued this
        // way apply in the order they were requested.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().insertGpsInfo(gpsInfo);
                return null;
            }
        }.execute();
    }

    public void updateGpsInfo(final GpsInfo gpsInfo) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().updateGpsInfo(gpsInfo);
                return null;
            }
        }.execute();
    }


    /**
     * Deletes row id in the background (the delete matches on the id alone).
     */
    public void deleteGpsInfo(final int id) {
        final GpsInfo gpsInfo = new GpsInfo();
        gpsInfo.setId(id);
        deleteGpsInfo(gpsInfo);
    }

    public void removeALl() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().removeAllGpsInfo();
                return null;
            }
        }.execute();
    }

    public void deleteGpsInfo(final GpsInfo gpsInfo) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().deleteGpsInfo(gpsInfo);
                return null;
            }
        }.execute();
    }

    public LiveData<GpsInfo> getGpsInfo(int id) {
        return myDataBase.gpsDao().getGpsInfo(id);
    }

    public void getGpsInfo(final SetGpsInfo listener) {
        new AsyncTask<Void, Void, Void>() {
            // Written in the background and read in onPostExecute, which AsyncTask runs after
            // doInBackground finishes.
            List<GpsInfo> gpsInfoList;

            @Override
            protected Void doInBackground(Void... voids) {
                gpsInfoList = myDataBase.gpsDao().fetchAllGpsInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // With zero rows the listener is never called, so a caller gets no callback at all
                // for an empty table.
                if (gpsInfoList != null && gpsInfoList.size() > 0) {
                    listener.setGpsInfo(gpsInfoList);
                }
            }
        }.execute();
    }

    /**
     * Called on the main thread, and only with a non-empty list.
     */
    public interface SetGpsInfo {
        void setGpsInfo(List<GpsInfo> list);
    }

}
