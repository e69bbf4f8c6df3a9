/*
 * Declares the Room access contract for tbl_gps_info: insert, delete and update of single
 * entities, a LiveData lookup by id, a bulk delete and a blocking fetch of all rows.
 */
package com.selnoren.database.gps;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface GpsDao {
    /**
     * Returns the row id; an entity id of 0 lets the database assign one.
     */
    @Insert
    public Long insertGpsInfo(GpsInfo gpsInfo);

    @Delete
    public void deleteGpsInfo(GpsInfo gpsInfo);

    @Update
    public void updateGpsInfo(GpsInfo gpsInfo);

    @Query("SELECT * FROM tbl_gps_info WHERE id =:id")
    public LiveData<GpsInfo> getGpsInfo(int id);

    @Query("DELETE FROM tbl_gps_info")
    public void removeAllGpsInfo();

    @Query("select * from tbl_gps_info")
    public List<GpsInfo> fetchAllGpsInfo();
}
