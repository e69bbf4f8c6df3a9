package com.selnoren.database.gps;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_gps_info")
public class GpsInfo {
    /**
     * An id of 0, the default for a new object, makes insert generate a key; any other value is
     * inserted as given.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String timeInHours;
    private int gpsStatus;
    private String date;

    /**
     * The DAO creates an empty object with this constructor, then fills each field from the
     * cursor.
     */
    public GpsInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeInHours() {
        return timeInHours;
    }

    public void setTimeInHours(String timeInHours) {
        this.timeInHours = timeInHours;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
