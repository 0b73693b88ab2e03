/*
 * Keeps a raw KML coordinates string and turns it into LatLng points anew on each getCoordinates
 * call.
 */
package dk.oblarel.dnature2.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PlacemarkPolygon {
    String coordinates;

    public PlacemarkPolygon(final String coordinates) {
        this.coordinates = coordinates;
    }

    public List<LatLng> getCoordinates() {
        List<LatLng> lngList = new ArrayList<>();

        if (coordinates != null && coordinates.trim().length() > 0) {
            String[] coordinatePairs = coordinates.trim()
                    .split(" ");

            for (String coordinatePair : coordinatePairs) {
                String[] coords = coordinatePair.split(",");
                try {
                    // KML lists longitude first, so "12.5,55.7,0" gives LatLng(55.7, 12.5); a bad
                    // number drops that pair, while a token without a comma throws
                    // ArrayIndexOutOfBoundsException.
                    lngList.add(new LatLng(Double.parseDouble(coords[1]), Double.parseDouble(coords[0])));
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return lngList;
    }
}
