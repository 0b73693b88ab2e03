/*
 * Map record with constructors that fill the bounding coordinates, tile URLs and download
 * settings, and a converter to the map downloader's MapInformation.
 */
package dk.oblarel.dnature2.models;

import com.google.android.gms.maps.model.LatLng;

import dk.oblarel.mapdownloader.MapInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Map extends dk.oblarel.dnature2.db.models.Map {
    /**
     * Leaves every field at the default of the database base class.
     */
    public Map() {

    }

    /**
     * Each of the four field-setting constructors sets one more trailing field than the last;
     * fields not passed, such as the online URL here, keep their defaults.
     */
    public Map(int id, String name, int size, float latitudeNE, float longitudeNE, float latitudeSW, float longitudeSW, String mbtilesUrl) {
        _id = id;
        _name = name;
        _size = size;
        _latitudene = latitudeNE;
        _longitudene = longitudeNE;
        _latitudesw = latitudeSW;
        _longitudesw = longitudeSW;
        _mbtilesurl = mbtilesUrl;
    }

    public Map(int id, String name, int size, float latitudeNE, float longitudeNE, float latitudeSW, float longitudeSW, String mbtilesUrl, String onlineUrl) {
        _id = id;
        _name = name;
        _size = size;
        _latitudene = latitudeNE;
        _longitudene = longitudeNE;
        _latitudesw = latitudeSW;
        _longitudesw = longitudeSW;
        _mbtilesurl = mbtilesUrl;
        _onlineUrl = onlineUrl;
    }

    public Map(int id, String name, int size, float latitudeNE, float longitudeNE, float latitudeSW, float longitudeSW, String mbtilesUrl, String onlineUrl, boolean forceDownload) {
        _id = id;
        _name = name;
        _size = size;
        _latitudene = latitudeNE;
        _longitudene = longitudeNE;
        _latitudesw = latitudeSW;
        _longitudesw = longitudeSW;
        _mbtilesurl = mbtilesUrl;
        _onlineUrl = onlineUrl;
        _forcedownload = forceDownload;
    }

    public Map(int id, String name, int size, float latitudeNE, float longitudeNE, float latitudeSW, float longitudeSW, String mbtilesUrl, String onlineUrl, boolean forceDownload, Date changeDate) {
        _id = id;
        _name = name;
        _size = size;
        _latitudene = latitudeNE;
        _longitudene = longitudeNE;
        _latitudesw = latitudeSW;
        _longitudesw = longitudeSW;
        _mbtilesurl = mbtilesUrl;
        _onlineUrl = onlineUrl;
        _forcedownload = forceDownload;
        _changedate = changeDate;
    }


    public MapInformation getMapInformation() {
        List<LatLng> boundingbox = new ArrayList<>();

        // Float fields widen to double exactly, so 55.6f becomes 55.599998474121094, not 55.6.
        double latNE = getLatitudeNE();
        double lngNE = getLongitudeNE();
        double latSW = getLatitudeSW();
        double lngSW = getLongitudeSW();

        // Corners go in NE, NW, SW, SE order: NE (56.0, 12.6) and SW (55.6, 12.0) give
        // (56.0,12.6), (56.0,12.0), (55.6,12.0), (55.6,12.6).
        boundingbox.add(new LatLng(latNE, lngNE));
        boundingbox.add(new LatLng(latNE, lngSW));
        boundingbox.add(new LatLng(latSW, lngSW));
        boundingbox.add(new LatLng(latSW, lngNE));

        // Id, change date and size are passed as text through String.valueOf; the empty strings
        // and the final true are the same for every map.
        return new MapInformation(
                String.valueOf(getId()),
                getName(),
                "",
                getMbtilesUrl(),
                getOnlineUrl(),
                String.valueOf(getChangeDate()),
                "",
                String.valueOf(getSize()),
                getForceDownload(),
                boundingbox,
                true
        );
    }
}
