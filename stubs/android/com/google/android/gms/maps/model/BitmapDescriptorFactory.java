// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps Android
// API): the Play services maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes {@link BitmapDescriptor}s for marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    /**
     * @param resourceId a drawable resource of the app, decoded when first drawn
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
