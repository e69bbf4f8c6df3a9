/*
 * Captures a hand-drawn signature, writes it as an image under the app's external pictures
 * directory, uploads it to the server and hands the saved file name back through static fields in
 * ClassGlobal. onCreateView wires the Reset and Save buttons. Save rotates the DrawingView's
 * cached bitmap by 90 degrees and passes it to SaveImage, which writes the file and starts
 * UploadFileToServer. That task shows a progress dialog and posts the file as multipart data. On a
 * JSON status of "success" it stores the name in one of two ClassGlobal fields, chosen by the
 * farmerSignature argument, notifies the callback and pops the back stack.
 */
package com.selnoren.making;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.utils.AndroidMultiPartEntity;
import com.selnoren.utils.DrawingView;
import com.selnoren.utils.FragmentCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FragmentSignature extends Fragment {

    private View myview;
    Button btn_save, btn_reset;
    DrawingView drawingView;
    /**
     * Set from the multipart entity's content length just before the request runs, then read by
     * the progress listener to turn bytes sent into a percentage.
     */
    private long totalSize = 0;
    /**
     * Name of the last written image; SaveImage sets it, and it is read again only when the
     * success dialog is confirmed.
     */
    String fname = "";
    /**
     * Public and static, so it is shared across instances; in this class it is only ever set to
     * false, on each new view and on Reset.
     */
    public static boolean isSignatureDrawn = false;
    /**
     * Taken from the "farmerSignature" argument, false when no arguments are given; it decides
     * which ClassGlobal name field Reset clears and a successful upload fills.
     */
    boolean isFarmerSign;

    /**
     * Optional; it is null-checked before use, so the fragment works without one.
     */
    FragmentCallback fragmentCallback;

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so the user cannot interact while an
     * upload runs.
     */
    ProgressDialog pDialog;
    /**
     * Embedded in the file name; with no arguments it stays null and the name becomes
     * "Signature_null_<seconds>.png".
     */
    String strComingFromFormName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_canvas, container, false);

        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        // Keeps the host activity's navigation drawer shut while this screen is shown; it assumes
        // the activity layout contains drawer_layout.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawingView = myview.findViewById(R.id.drawingView);
        // The drawing cache must be on for getDrawingCache in Save to return the current canvas as
        // a bitmap.
        drawingView.setDrawingCacheEnabled(true);
        btn_save = myview.findViewById(R.id.btn_save);
        btn_reset = myview.findViewById(R.id.btn_reset);
        isSignatureDrawn = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            strComingFromFormName = bundle.getString("FormName");
            isFarmerSign = bundle.getBoolean("farmerSignature");
        }

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFarmerSign)
                    ClassGlobal.SIGNATURE_CUSTOMER_NAME = "";
                else {
                    // The name is cleared, so the next upload's name is kept.
                    ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                }

                // Turning the cache off discards the cached image, and Save turns it back on, so
                // the next capture is rebuilt from the current drawing.
                drawingView.setDrawingCacheEnabled(false);
                drawingView.erase();
                isSignatureDrawn = false;
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSignatureDrawn is true only once something has been drawn; it is reset to
                // false here and on every new view, so Save refuses an untouched canvas.
                if (isSignatureDrawn) {
                    drawingView.setDrawingCacheEnabled(true);
                    Bitmap originalBitmap = drawingView.getDrawingCache();

                    Matrix matrix = new Matrix();

                    // A 90-degree turn swaps the dimensions, so an 800x400 cache becomes a 400x800
                    // bitmap; the final true argument filters the resampled pixels.
                    matrix.postRotate(90);

                    // Create a new Bitmap by rotating the original Bitmap
                    Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

                    //create a file to write bitmap data
                    SaveImage(rotatedBitmap);
                } else {
                    Toast.makeText(getActivity(), "No signature found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return myview;
    }

    /**
     * Builds the name from the form name and the current time in seconds, then writes the bitmap
     * and starts the upload from the written file.
     */
    private void SaveImage(Bitmap finalBitmap) {

        Random generator = new Random();

        // Integer division truncates to whole seconds, e.g. 1234567 ms gives "1234", so two saves
        // for the same form within one second produce the same name.
        String strDate = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        int n = 10000;
        n = generator.nextInt(n);

        fname = "Signature_" + strComingFromFormName + "_" + strDate + ".png";

        try {
            File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Adasca");
            file.mkdirs();

            Log.e("TAG", "from Path: " + file);

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e("Adasca", "Oops! Failed create " + "Adasca" + " directory");
                }
            }

            File dest = new File(file, fname);
            // A file left by an earlier save with the same name is removed before writing.
            if (dest.exists()) {
                dest.delete();
            }


            FileOutputStream out = new FileOutputStream(dest);
            // Quality is on a 0 to 100 scale; 90 keeps most detail while shrinking the upload.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            // The upload starts only after the stream is closed, so the task reads a complete
            // file; any exception before this point skips the upload and only prints a stack
            // trace.
            new UploadFileToServer(dest).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // In its own try, so this broadcast is sent even when writing or starting the upload
        // failed.
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(Environment.DIRECTORY_PICTURES + "/SampleFarms/"
                    + fname);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {

        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    /**
     * doInBackground runs on a worker thread, and the pre, progress and post callbacks run on the
     * UI thread. The result string is the server body on HTTP 200, an error message for other
     * codes, or exception text.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        File sourceFile;

        public UploadFileToServer(File dest) {
            this.sourceFile = dest;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Uploading signature. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // updating progress bar value
            pDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ClassGlobal.Base_Url + "upload_sign");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        // With totalSize set before execute, 25000 of 100000 bytes sent gives
                        // (int)(0.25 * 100) = 25.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });

                // SaveImage always passes a file, so this part is always added there.
                if (sourceFile != null) {
                    entity.addPart("file", new FileBody(sourceFile));
                }

                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 response body is returned as-is; other codes produce plain text that
                // is not JSON.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                // A non-JSON result, such as the error or exception text, throws here and is
                // caught below, so no dialog follows the dismissed progress bar.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Any status other than "success" gets the same message.
                if (status.equals("success")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Signature Uploaded Successfully..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // A farmer signature always takes the new name; the other
                                    // field is filled only when empty, so it keeps the first
                                    // uploaded name until Reset clears it.
                                    if (isFarmerSign)
                                        ClassGlobal.SIGNATURE_CUSTOMER_NAME = fname;
                                    else {
                                        if (ClassGlobal.SIGNATURE_IMAGE_NAME.equals(""))
                                            ClassGlobal.SIGNATURE_IMAGE_NAME = fname;
                                    }
                                    if (fragmentCallback != null) {
                                        fragmentCallback.sendMessageToParent(true);
                                    }
                                    // Returns to the screen that opened this fragment once the
                                    // user confirms.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Unable to upload signature..! \nFile size is too large..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }
}
