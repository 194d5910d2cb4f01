/*
 * Registers itself with ResultDelivery, then opens PhotosActivity with a pick limit of 1. It turns
 * the String[] it later receives into a single Uri for its callback.
 */
package com.quarador.android.photowall.filer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quarador.android.photowall.FilerFactory;
import com.quarador.android.photowall.album.PhotosActivity;

/**
 * Picks one picture in the album screen and reports its file Uri.
 */
public final class SingleSession implements FilerFactory.StringArrayCallback {

    private final FilerFactory.SingleUriCallback callback;

    public SingleSession(FilerFactory.SingleUriCallback callback) {
        this.callback = callback;
    }

    public void start(Activity activity) {
        ResultDelivery.await(this);
        Intent intent = new Intent(activity, PhotosActivity.class);
        intent.putExtra("extra_album_params", new AlbumParams(1));
        activity.startActivity(intent);
    }

    @Override
    public void onResults(String[] pictures) {
        // An empty array, for example when nothing was picked, gives null; otherwise only the
        // first path is parsed.
        callback.onResult(pictures.length > 0 ? Uri.parse(pictures[0]) : null);
    }
}
