package dk.oblarel.dnature2.views;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.squareup.picasso.Transformation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Picasso transformation that builds a {@link Palette} from the loaded bitmap and keeps it for that
 * bitmap, so the success callback can fetch it with {@link #getPalette(Bitmap)}. The bitmap itself
 * is passed on unchanged.
 */
public final class PaletteTransformation implements Transformation {

    private static final PaletteTransformation INSTANCE = new PaletteTransformation();

    /**
     * Palettes by bitmap. Weak keys, so an entry goes when Picasso drops its bitmap.
     */
    private static final Map<Bitmap, Palette> CACHE = new WeakHashMap<>();

    private PaletteTransformation() {
    }

    public static PaletteTransformation instance() {
        return INSTANCE;
    }

    /**
     * The palette built for this bitmap in {@link #transform(Bitmap)}, or null if none was built.
     */
    public static Palette getPalette(Bitmap bitmap) {
        synchronized (CACHE) {
            return CACHE.get(bitmap);
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Palette palette = Palette.from(source).generate();
        synchronized (CACHE) {
            CACHE.put(source, palette);
        }
        return source;
    }

    @Override
    public String key() {
        return "PaletteTransformation";
    }
}
