package dk.oblarel.mapdownloader.tileprovider;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import timber.log.Timber;

/**
 * Streams 256x256 map tiles from a URL template. The template names the tile with the
 * placeholders {z} (zoom), {x} and {y} (XYZ numbering), e.g.
 * "http://host/tiles/7/{z}/{x}/{y}.png".
 */
public class OnlineTileProvider extends UrlTileProvider {

    private static final int TILE_SIZE = 256;

    private final String mUrlTemplate;

    public OnlineTileProvider(String urlTemplate) {
        super(TILE_SIZE, TILE_SIZE);
        mUrlTemplate = urlTemplate;
    }

    /**
     * @return the tile URL, or null (no tile) when the template gives no valid URL
     */
    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        String url = mUrlTemplate
                .replace("{z}", Integer.toString(zoom))
                .replace("{x}", Integer.toString(x))
                .replace("{y}", Integer.toString(y));
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Timber.e(e, "Invalid tile URL: %s", url);
            return null;
        }
    }
}
