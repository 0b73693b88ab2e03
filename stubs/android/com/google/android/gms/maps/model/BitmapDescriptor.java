// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API): the
// Play services maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A marker image, made by {@link BitmapDescriptorFactory}: a bitmap or a drawable resource, which
 * is decoded on first use and then kept.
 */
public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * Stand-in hook for the stand-in map's drawing: the image, decoded with the given context's
     * resources on first use; null when it cannot be read.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap;
    }
}
