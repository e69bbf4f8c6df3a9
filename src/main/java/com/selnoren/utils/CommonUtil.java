/*
 * Stores a fix as one row of the location_history table, and reports a failed location request to
 * the user as a toast.
 */
package com.selnoren.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.widget.Toast;

public class CommonUtil {

    /** Adds a fix to the route history that the next submit sends. */
    public static void saveLocationInDb(Context context, Location location) {
        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        values.put("time", location.getTime());
        // openDatabase creates the table when it is missing, so the insert also works on a fresh
        // install; the handle is closed after each row.
        SQLiteDatabase db = Utilities.openDatabase(context);
        db.insert("location_history", null, values);
        db.close();
    }

    public static void handleOnLocationFailure(Activity activity, Exception e) {
        // With no activity nothing is shown, and the error goes no further.
        if (activity != null) {
            Toast.makeText(activity, "Unable to get Current Location.!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
