/*
 * Stand-in for me.shaohui.advancedluban (not served by the registry), written from the app's one caller:
 * Luban.compress(context, file).setMaxSize(kb).putGear(gear).launch(listener) re-encodes the image as JPEG
 * into a new file in the app's cache (luban/), lowering the quality and then halving the size until the file
 * is at most maxSize KB. It runs on the caller's thread and reports to the listener there.
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    private final Context context;
    private final File file;
    private int maxSize;

    private Luban(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /** The largest size of the result, in KB. */
    public Luban setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** Kept for the caller: this stand-in has one way to compress (quality, then size, down to the max size). */
    public Luban putGear(int gear) {
        return this;
    }

    public void launch(OnCompressListener listener) {
        listener.onStart();
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("Not an image: " + file);
            }
            byte[] jpeg;
            int quality = 90;
            while (true) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                jpeg = out.toByteArray();
                if (maxSize <= 0 || jpeg.length <= maxSize * 1024 || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                    break;
                }
                if (quality > 30) {
                    quality -= 20;
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                    quality = 90;
                }
            }
            File dir = new File(context.getCacheDir(), "luban");
            dir.mkdirs();
            File result = File.createTempFile("luban_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(result)) {
                out.write(jpeg);
            }
            listener.onSuccess(result);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
