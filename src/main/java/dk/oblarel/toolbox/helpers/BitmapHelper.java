package dk.oblarel.toolbox.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap decoding and scaling helpers.
 */
public class BitmapHelper {

    /**
     * Computes a BitmapFactory.Options.inSampleSize for an image of the given size, so the
     * decoded bitmap is still at least reqWidth x reqHeight. The result is the largest power of
     * two that keeps both sides at or above the requested size, and at least 1.
     * <p>
     * Note the argument order: the image height comes first, then its width.
     *
     * @param outHeight height of the source image (BitmapFactory.Options.outHeight)
     * @param outWidth  width of the source image (BitmapFactory.Options.outWidth)
     * @param reqWidth  wanted width
     * @param reqHeight wanted height
     */
    public static int getSampleSize(int outHeight, int outWidth, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales a bitmap to fit inside width x height, keeping its aspect ratio. For example, a
     * 120x40 image fitted into 90x60 becomes 90x30.
     *
     * @return the scaled bitmap, the same bitmap when it already has the fitted size, or null
     * for a null bitmap
     */
    public static Bitmap adjustImage(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }

        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));

        if (newWidth == bitmap.getWidth() && newHeight == bitmap.getHeight()) {
            return bitmap;
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Returns the bitmap behind a BitmapDrawable, or draws any other drawable into a new bitmap
     * of its intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
