/*
 * Declares the Room database at schema version 1, holding only GpsInfo rows, which are reached
 * through gpsDao.
 */
package com.selnoren.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.selnoren.database.gps.GpsDao;
import com.selnoren.database.gps.GpsInfo;

@Database(entities = {GpsInfo.class}, version = 1, exportSchema = false)
public abstract class MyDataBase extends RoomDatabase {
    public abstract GpsDao gpsDao();
}
