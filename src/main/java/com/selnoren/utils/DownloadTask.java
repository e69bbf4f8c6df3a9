package com.selnoren.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.Toast;

import com.selnoren.ClassGlobal;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

/**
 * Downloads a PDF in the background, as soon as it is created, into the app's documents folder under adasca/ (where
 * the callers look for it next time), then opens it.
 */
public class DownloadTask {

    public DownloadTask(final Activity activity, final String url) {
        // The name keeps its leading '/': a URL ending in /a.pdf gives "/a.pdf", the form passed
        // to openPDF.
        final String name = url.substring(url.lastIndexOf('/'));
        final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/adasca/" + name);
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Downloading..");
        dialog.setCancelable(false);
        dialog.show();
        // Off the main thread, where Android forbids network access.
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
            // If the folder cannot be made, writing the .part file throws and the result is false.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any other status, a redirect to another protocol included, fails without reading a
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (BufferedSource in = Okio.buffer(Okio.source(connection.getInputStream())); Sink out = Okio.sink(part)) {
                in.readAll(out);
            }
            // False when the rename fails; Okio.sink overwrites any .part file left from before.
            return part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
