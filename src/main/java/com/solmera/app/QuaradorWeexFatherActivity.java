/*
 * Supplies the shared plumbing for Weex pages. A page joins the front of ActivityHolder on create;
 * on destroy it leaves the list and the Weex instance is told. A permission request, an image pick
 * or a file pick stores one pending callback in a field and starts a system request. The matching
 * result method clears that field before answering, so each callback runs at most once. A new
 * request of the same kind replaces any pending callback. Images come back decoded, optionally
 * centre-cropped, as base64 JPEG; files come back as the path of a copy in the external cache.
 */
package com.solmera.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.Toast;

import com.solmera.app.manager.ActivityHolder;
import com.taobao.weex.WXSDKInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every Weex page: holds the page's instance, joins ActivityHolder while alive, asks for
 * permissions and picks images and files for the modules.
 */
public class QuaradorWeexFatherActivity extends AppCompatActivity {

    /**
     * ALBUM, CAMERA and FILE must stay consecutive, because onActivityResult tests them as one
     * range.
     */
    private static final int REQUEST_PERMISSIONS = 0x5701;
    private static final int REQUEST_ALBUM = 0x5702;
    private static final int REQUEST_CAMERA = 0x5703;
    private static final int REQUEST_FILE = 0x5704;

    /**
     * Set by a subclass; onDestroy and onActivityResult check it for null, since it is null until
     * then.
     */
    public WXSDKInstance weexInstance;

    private PermissionCallback permissionCallback;
    private String permissionHint;
    private ImageDataCallback imageCallback;
    /**
     * imageSampleSize, imageRatio and cameraFile belong to the latest pickImage call and are read
     * when its result arrives.
     */
    private int imageSampleSize;
    private float imageRatio;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inserted at the front so the list stays newest-first; each insert shifts the entries
        // already there.
        ActivityHolder.activities.add(0, this);
    }

    @Override
    protected void onDestroy() {
        ActivityHolder.activities.remove(this);
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
        super.onDestroy();
    }

    /**
     * Calls back at once when all are granted, else asks; a refusal shows the hint.
     */
    public void requestPermissions(String[] permissions, String hint, PermissionCallback callback) {
        // One missing permission is enough to request the whole array. With none missing, and with
        // an empty array, the callback runs at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionCallback = callback;
                permissionHint = hint;
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        callback.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallback;
        // Results for other codes, or with no pending callback, are ignored. An empty result array
        // from an interrupted request leaves the callback pending.
        if (requestCode != REQUEST_PERMISSIONS || callback == null || grantResults.length == 0) {
            return;
        }
        // Cleared before the checks, so after a refusal the callback is dropped and never hears of
        // it.
        permissionCallback = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, permissionHint, Toast.LENGTH_LONG).show();
                return;
            }
        }
        callback.onGranted();
    }

    /**
     * Picks one image from the gallery; it comes back as base64 JPEG, decoded at 1/sampleSize.
     */
    public void openAlbum(int sampleSize, ImageDataCallback callback) {
        pickImage(null, sampleSize, 0, callback);
    }

    /**
     * Takes a photo into a file shared through the FileProvider of that authority.
     */
    public void openCamera(String providerAuthority, int sampleSize, ImageDataCallback callback) {
        pickImage(providerAuthority, sampleSize, 0, callback);
    }

    /**
     * Picks any file; its copy's path comes back under "imageData".
     */
    public void pickFile(ImageDataCallback callback) {
        imageCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FILE);
    }

    /**
     * From the camera when an authority is given, else from the gallery; a ratio above 0 crops the
     * centre to width/height = ratio.
     */
    protected void pickImage(String providerAuthority, int sampleSize, float ratio, ImageDataCallback callback) {
        imageCallback = callback;
        // Values below 1 become 1, which decodes at full size; 2 would halve the width and height.
        imageSampleSize = Math.max(1, sampleSize);
        imageRatio = ratio;
        if (providerAuthority == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM);
            return;
        }
        // A new time-stamped file in the external cache for each photo, so earlier photos stay.
        cameraFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // getUriForFile throws unless the authority names a FileProvider whose paths cover the
        // external cache.
        Uri uri = FileProvider.getUriForFile(this, providerAuthority, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weexInstance != null) {
            // Every result reaches the Weex instance first, including codes this class handles.
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
        ImageDataCallback callback = imageCallback;
        // A foreign code returns before the callback is cleared, so a pending pick still receives
        // its own result later.
        if (callback == null || requestCode < REQUEST_ALBUM || requestCode > REQUEST_FILE) {
            return;
        }
        // Cleared before any outcome, so the callback runs exactly once per result.
        imageCallback = null;
        if (resultCode != RESULT_OK) {
            // A cancel gives null, not an empty map.
            callback.onImageData(null);
            return;
        }
        Map<String, String> map = new HashMap<>();
        try {
            // The camera wrote into cameraFile, so its result is read from there. Album and file
            // results carry their URI in the returned intent.
            Uri uri = requestCode == REQUEST_CAMERA ? Uri.fromFile(cameraFile) : data.getData();
            if (requestCode == REQUEST_FILE) {
                // Only the last segment of the URI path becomes the name: ".../document/42" is
                // copied to "42" in the external cache. A later pick with the same name replaces
                // that copy.
                File file = new File(getExternalCacheDir(), new File(uri.getPath()).getName());
                copy(getContentResolver().openInputStream(uri), new FileOutputStream(file));
                map.put("imageData", file.getPath());
            } else {
                map.put("imageData", toBase64Jpeg(uri));
            }
        } catch (Exception e) {
            // Any failure, such as a missing URI or an undecodable image, gives the callback null.
            map = null;
        }
        callback.onImageData(map);
    }

    private String toBase64Jpeg(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/imageSampleSize of each dimension; BitmapFactory rounds this down to a
        // power of two.
        options.inSampleSize = imageSampleSize;
        InputStream in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (imageRatio > 0) {
            // For 1000x800 and ratio 0.75: width = min(1000, round(800*0.75)=600) = 600. Height =
            // min(800, round(600/0.75)=800) = 800. The crop starts at x 200, y 0.
            int width = Math.min(bitmap.getWidth(), Math.round(bitmap.getHeight() * imageRatio));
            int height = Math.min(bitmap.getHeight(), Math.round(width / imageRatio));
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP leaves out line breaks, so the whole image fits in one map value.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        // Copies 8 KB at a time until read returns -1, then closes both streams.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
