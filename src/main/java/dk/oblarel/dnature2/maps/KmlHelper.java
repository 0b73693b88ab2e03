/*
 * Fetches and parses KML into NavigationDataSet objects. calculateRoute builds walking and driving
 * request URLs from "lat,long" strings and fetches one or both depending on the mode. The URL
 * overload opens a connection and passes its stream to the stream overload, which reads the
 * document with Jsoup's XML parser. Each Placemark element becomes a Placemark with a title, a
 * description and one PlacemarkPolygon per outer-boundary coordinates list. Network and parse
 * failures are printed rather than thrown.
 */
package dk.oblarel.dnature2.maps;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import timber.log.Timber;

public abstract class KmlHelper {
    //region Constants
    public static final int MODE_ANY = 0;
    public static final int MODE_CAR = 1;
    public static final int MODE_WALKING = 2;
    //endregion

    public static String inputStreamToString(
            final InputStream inputStream
    ) throws IOException {
        // Reads to the end of the stream in 4096-byte chunks, decoding each chunk with the
        // platform default charset; the stream is left open for the caller to close.
        StringBuffer outputBuilder = new StringBuffer();

        byte[] buffer = new byte[4096];
        int length;

        while ((length = inputStream.read(buffer)) != -1) {
            outputBuilder.append(new String(buffer, 0, length));
        }

        return outputBuilder.toString();
    }

    public static NavigationDataSet calculateRoute(
            final Double lat_start,
            final Double long_start,
            final Double lat_end,
            final Double long_end,
            int mode
    ) {
        // Uses Double.toString, so 55.676 and 12.568 give "55.676,12.568".
        final String source = lat_start + "," + long_start;
        final String destination = lat_end + "," + long_end;

        return calculateRoute(
                source,
                destination,
                mode
        );
    }

    public static NavigationDataSet calculateRoute(
            final String source,
            final String destination,
            int mode
    ) {
        // The walking URL differs from the driving one only by dirflg=w; both ask for KML output.
        final String urlPedestrianMode = "https://maps.google.com/maps?"
                + "saddr="
                + source
                + "&daddr="
                + destination
                + "&sll="
                + source
                + "&dirflg=w&hl=en&ie=UTF8&z=14&output=kml";

        Timber.d("urlPedestrianMode: " + urlPedestrianMode);

        final String urlCarMode = "https://maps.google.com/maps?"
                + "saddr="
                + source
                + "&daddr="
                + destination
                + "&sll="
                + source
                + "&hl=en&ie=UTF8&z=14&output=kml";

        Timber.d("urlCarMode: " + urlCarMode);

        NavigationDataSet nds = null;

        if (mode == KmlHelper.MODE_ANY || mode == KmlHelper.MODE_WALKING) {
            nds = getNavigationDataSet(urlPedestrianMode);
        }

        // If ANY, and ped was not possible, try car.
        // If CAR, only try car.
        if ((mode == KmlHelper.MODE_ANY && nds == null) || mode == KmlHelper.MODE_CAR) {
            nds = getNavigationDataSet(urlCarMode);
        }

        // A successful download with no placemarks is non-null, so MODE_ANY does not fall back to
        // driving for it; a mode outside the three constants returns null without any request.
        return nds;
    }

    public static NavigationDataSet getNavigationDataSet(
            final Context context,
            final int resId
    ) {
        // openRawResource throws Resources.NotFoundException for an unknown id before parsing
        // starts, so that exception is not caught here.
        return getNavigationDataSet(
                context.getResources()
                        .openRawResource(resId)
        );
    }

    /**
     * KML element names, used as Jsoup selectors by the stream parser.
     */
    public abstract class KmlConstants {
        //region Constants
        public static final String Placemark = "Placemark";
        public static final String name = "name";
        public static final String description = "description";
        public static final String MultiGeometry = "MultiGeometry";
        public static final String Polygon = "Polygon";
        public static final String outerBoundaryIs = "outerBoundaryIs";
        public static final String LinearRing = "LinearRing";
        public static final String coordinates = "coordinates";
        //endregion
    }

    public static NavigationDataSet getNavigationDataSet(
            final String urlString
    ) {
        Timber.d("urlString -->> " + urlString);

        NavigationDataSet navigationDataSet = null;

        try {
            URL url = new URL(urlString);
            // Only the read timeout is set; connecting uses the connection's default. A malformed
            // URL or any I/O error returns null.
            URLConnection ucon = url.openConnection();

            ucon.setReadTimeout(15000); //ms
            ucon.connect();

            navigationDataSet = getNavigationDataSet(ucon.getInputStream());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return navigationDataSet;
    }

    private static String getElement(
            final Element element
    ) {
        // Missing elements become "", so titles and descriptions are never null.
        if (element != null) {
            return element.text();
        } else {
            return "";
        }
    }

    public static NavigationDataSet getNavigationDataSet(
            final InputStream is
    ) {
        NavigationDataSet navigationDataSet = null;

        try {

            Document doc = Jsoup.parse(is, "utf-8", "", Parser.xmlParser());

            // Created only after parsing succeeds, so a parse exception returns null while a later
            // one returns the placemarks added so far.
            navigationDataSet = new NavigationDataSet();

            for (Element placemark : doc.select(KmlConstants.Placemark)) {
                Placemark p = new Placemark();

                // first() takes the first matching descendant in document order, so a name nested
                // deeper inside the placemark can be picked.
                p.setTitle(getElement(placemark.select(KmlConstants.name)
                        .first()));
                p.setDescription(getElement(placemark.select(KmlConstants.description)
                        .first()));

                // Each select searches all descendants, so polygons inside MultiGeometry are found
                // too while inner boundaries are skipped; a placemark without polygons is still
                // added.
                Elements polygons = placemark.select(KmlConstants.Polygon)
                        .select(KmlConstants.outerBoundaryIs)
                        .select(KmlConstants.LinearRing)
                        .select(KmlConstants.coordinates);

                for (Element polygon : polygons) {
                    p.addPolygon(new PlacemarkPolygon(polygon.text()));
                }

                navigationDataSet.addPlacemark(p);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return navigationDataSet;
    }
}
