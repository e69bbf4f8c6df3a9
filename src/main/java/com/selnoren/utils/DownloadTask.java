package com.selnoren.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.Toast;

import com.selnoren.ClassGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF in the background, as soon as it is created, into the app's documents folder under adasca/ (where
 * the callers look for it next time), then opens it.
 */
public class DownloadTask {

    public DownloadTask(final Activity activity, final String url) {
        final String name = url.substring(url.lastIndexOf('/'));
        final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/adasca/" + name);
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Downloading..");
        dialog.setCancelable(false);
        dialog.show();
        new Thread(() -> {
            final boolean done = download(url, file);
            activity.runOnUiThread(() -> {
                dialog.dismiss();
                if (done) {
                    ClassGlobal.openPDF(name, activity);
                } else {
                    Toast.makeText(activity, "Download failed..!", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    // into a .part file first, so that an interrupted download is not taken for the file
    private static boolean download(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
