package com.selnoren.utils;

import android.content.Context;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Utilities {

    /** The file at the path as a multipart file part named partName. */
    public static MultipartBody.Part prepareFilePart(Context context, String partName, String filePath) {
        File file = new File(filePath);
        return MultipartBody.Part.createFormData(partName, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }
}
