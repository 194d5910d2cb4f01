/*
 * Decodes base64 into a bitmap and re-encodes it as JPEG into a new temporary file. Any decode or
 * I/O failure returns null instead of throwing.
 */
package com.solmera.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Turns a base64 image into a JPEG file for upload.
 */
public class ImageUtils {

    /**
     * Writes the image as a JPEG of that quality (0-100) to a temporary file; null if it is no image.
     */
    public static File base64ToFile(String base64, int quality) {
        try {
            // Invalid base64 makes decode throw, which the catch below turns into null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            // A unique name in the system temp folder on every call, so earlier files are not
            // overwritten.
            File file = File.createTempFile("upload", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
