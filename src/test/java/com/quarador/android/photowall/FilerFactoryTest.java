/*
 * Picks a picture in the album screen and then crops it, both started through FilerFactory. A fake
 * MediaStore provider serves two PNGs written into one folder. The album is built from the intent
 * the single session started, its grid is laid out and clicked, and the confirmed pick is checked.
 * Then a URI session with a size and aspect ratio crops that file, and the output's size is
 * checked.
 */
package com.quarador.android.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quarador.android.network.loader.TestServer;
import com.quarador.android.photowall.album.PhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilerFactoryTest {

    /** MediaStore with two pictures of one folder, newest first. */
    public static class Media extends ContentProvider {
        /**
         * The test sets these before registering the provider, and every query returns them in
         * this order.
         */
        static String[] paths;
        @Override public boolean onCreate() { return true; }
        /**
         * Every argument is ignored; the result has one DATA column and one row per path.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 400×400 PNG and returns its absolute path.
     */
    private static String picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void pickInAlbumThenCropDeliversFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(host.getFilesDir(), "Camera");
        dir.mkdirs();
        // b.png comes first because the provider lists the newest first; both sit in the same
        // Camera folder.
        Media.paths = new String[] {picture(dir, "b.png"), picture(dir, "a.png")};
        // Registered under MediaStore's authority, so the album's image queries reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Slot 0 receives the album's pick and slot 1 the cropped file.
        final Uri[] picked = new Uri[2];

        FilerFactory.createSingleSession(new FilerFactory.SingleUriCallback() {
            @Override public void onResult(Uri uri) { picked[0] = uri; }
        }).start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        PhotosActivity album = Robolectric.buildActivity(PhotosActivity.class, started).setup().get();
        TextView total = album.findViewById(R.id.tv_total);
        // The total is filled in later, so the test waits until the text is not empty.
        TestServer.waitFor(() -> total.length() > 0);
        assertEquals("共2张", total.getText().toString());
        RecyclerView grid = album.findViewById(R.id.rcv_photos);
        // The grid creates its children only after it has been measured and laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        album.findViewById(R.id.tv_config).performClick();
        // After clicking the second cell, then the first, then confirm, the single result is the
        // second row, a.png, as a file URI.
        assertEquals(Uri.parse("file://" + Media.paths[1]), picked[0]);

        FilerFactory.createUriSession(picked[0], new FilerFactory.PickedUriCallback() {
            @Override public void onResult(Uri uri) { picked[1] = uri; }
        }).setSize(468, 624).setAspectRatio(3, 4).start(host);
        // start() has already delivered the crop result by the time it returns.
        assertNotNull(picked[1]);
        Bitmap cropped = BitmapFactory.decodeFile(picked[1].getPath());
        // The output has exactly the requested size, even though the source is 400×400.
        assertEquals(468, cropped.getWidth());
        assertEquals(624, cropped.getHeight());
    }
}
