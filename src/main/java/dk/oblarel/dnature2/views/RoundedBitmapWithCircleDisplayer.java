package dk.oblarel.dnature2.views;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal-Image-Loader displayer for list thumbnails: the bitmap is cut to its centre square and
 * drawn with rounded corners of the given radius in pixels. A radius of half the view's side or
 * more gives a circle.
 */
public class RoundedBitmapWithCircleDisplayer extends RoundedBitmapDisplayer {

    public RoundedBitmapWithCircleDisplayer(int radiusPixels) {
        super(radiusPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        super.display(centerSquare(bitmap), imageAware, loadedFrom);
    }

    /**
     * The centred square part of the bitmap, so a square view shows it undistorted.
     */
    private static Bitmap centerSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height) {
            return bitmap;
        }
        int side = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }
}
