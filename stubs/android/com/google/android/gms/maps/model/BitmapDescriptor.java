// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API): the
// Play services maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A marker image, made by {@link BitmapDescriptorFactory}: a bitmap, a drawable resource, an image
 * file, or the default marker (which has no bitmap; the stand-in map draws a solid dot for it).
 * Resources and files are decoded on first use and then kept.
 */
public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;
    private final String path;
    private boolean decoded;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String path) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.path = path;
        this.decoded = bitmap != null;
    }

    /**
     * Stand-in hook for the stand-in map's drawing: the image, decoded with the given context's
     * resources on first use. Null for the default marker or when the image cannot be read.
     */
    public synchronized Bitmap getBitmap(Context context) {
        if (!decoded) {
            if (resourceId != 0) {
                if (context == null) {
                    return null;
                }
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                if (bitmap == null) {
                    // XML drawables (shapes, vectors) do not decode as bitmaps: render them.
                    Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
                    int w = Math.max(1, drawable.getIntrinsicWidth());
                    int h = Math.max(1, drawable.getIntrinsicHeight());
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(bitmap));
                }
            } else if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
            }
            decoded = true;
        }
        return bitmap;
    }
}
