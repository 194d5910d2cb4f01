/*
 * A Glide bitmap transformation that redraws an image with rounded corners, with the radius given
 * in dp. The constructor converts dp to pixels once, transform delegates to roundBitmap, and getId
 * gives Glide a cache key that includes the pixel radius.
 */
package com.quarador.android.splat.download.view.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {
    private float radius;

    public RoundedCornerTransform(Context context, int dp) {
        super(context);
        // Uses the system display density, so a density of 3.0 and 3 dp give a 9-pixel radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Reuses a pooled ARGB_8888 bitmap of the input's size when one is available, and
        // otherwise allocates one.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader fills the rounded rectangle drawn below with the source pixels; because the
        // rectangle matches the bitmap size, CLAMP only matters at the edges.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the output keeps the input's size.
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        // A 9-pixel radius gives the class name followed by "9", so transforms whose radii round
        // to the same value share cached results.
        return getClass().getName() + Math.round(radius);
    }
}
