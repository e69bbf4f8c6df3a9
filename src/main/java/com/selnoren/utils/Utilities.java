package com.selnoren.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnoren.ClassGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Utilities {

    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    /** Sends a fix to the app's own screens. */
    public void broadcastLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(ClassGlobal.BROADCAST_NAME);
        // Only this app's receivers get it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.sendBroadcast(intent);
    }

    /** The fixes saved since the last successful submit, as a JSON array. */
    public String getLocationRouteHistory() {
        JSONArray history = new JSONArray();
        SQLiteDatabase db = openDatabase(context);
        // AUTOINCREMENT ids keep insertion order, so the oldest fix comes first.
        try (Cursor cursor = db.rawQuery("SELECT latitude, longitude, accuracy, time FROM location_history ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                JSONObject fix = new JSONObject();
                fix.put("latitude", cursor.getDouble(0));
                fix.put("longitude", cursor.getDouble(1));
                fix.put("accuracy", cursor.getDouble(2));
                fix.put("time", cursor.getLong(3));
                history.put(fix);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return history.toString();
    }

    public void truncateDatabase() {
        SQLiteDatabase db = openDatabase(context);
        // Removes every row; AUTOINCREMENT still does not reuse old ids.
        db.delete("location_history", null, null);
        db.close();
    }

    /** Utilities shows no progress dialog of its own, so there is none to dismiss. */
    public static void dismissProgressDialog() {
    }

    /** A dd-MM-yyyy date as the database keeps it, yyyy-MM-dd ("00-00-0000", no date, gives "0000-00-00"). */
    public static String getDatabaseDateFormat(String date) {
        // The parts are swapped, not checked: "a-b-c" gives "c-b-a", a fourth part is dropped, and
        // fewer than three throw ArrayIndexOutOfBoundsException.
        String[] parts = date.split("-");
        return parts[2] + "-" + parts[1] + "-" + parts[0];
    }

    /** The file at the path as a multipart file part named partName. */
    public static MultipartBody.Part prepareFilePart(Context context, String partName, String filePath) {
        File file = new File(filePath);
        return MultipartBody.Part.createFormData(partName, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    static SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("location_history.db", Context.MODE_PRIVATE, null);
        // A database of its own, apart from greenDAO's adasca-db; it is created on first open, so
        // callers need no setup.
        db.execSQL("CREATE TABLE IF NOT EXISTS location_history (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL, accuracy REAL, time INTEGER)");
        return db;
    }
}
