/*
 * Reads the source Uri through the content resolver, cuts the largest centred rectangle of the set
 * aspect ratio, and scales it to the set size. It writes the result as JPEG to the crop.jpg Uri
 * from FileUtils.getFileUri. All work runs on the calling thread inside start, which ends by
 * handing the callback the file Uri or null.
 */
package com.quarador.android.photowall.filer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quarador.android.photowall.FilerFactory;
import com.quarador.android.photowall.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture: the largest centred part of the aspect ratio, scaled to the size, saved as JPEG
 * in the album directory. The callback gets the file's Uri, or null when the picture can't be read.
 */
public final class UriSession {

    private final Uri source;
    private final FilerFactory.PickedUriCallback callback;
    /**
     * These are all zero until the setters run; width, height and both aspect values must be
     * positive before start, since they divide and size bitmaps.
     */
    private int width, height, aspectX, aspectY;

    public UriSession(Uri source, FilerFactory.PickedUriCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    public UriSession setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public UriSession setAspectRatio(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;
        return this;
    }

    public void start(Activity activity) {
        Uri result = null;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                // The crop takes the full width, or less when the picture is too wide for the
                // ratio. For example, 4000x3000 at 1:1 gives cropW = min(4000, 3000) = 3000 and
                // cropH = 3000, cut from x = 500, y = 0.
                int cropW = Math.min(w, h * aspectX / aspectY);
                int cropH = cropW * aspectY / aspectX;
                Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
                Uri uri = FileUtils.getFileUri(activity, "crop.jpg");
                File file = new File(uri.getPath());
                // Parent folders are created before writing, and every call overwrites the same
                // crop.jpg.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    Bitmap.createScaledBitmap(cropped, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                result = uri;
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        callback.onResult(result);
    }
}
