package dk.oblarel.dnature2.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * One KML placemark: its name, description and polygons.
 */
public class Placemark {

    private String title;
    private String description;
    private final List<PlacemarkPolygon> polygons = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addPolygon(PlacemarkPolygon polygon) {
        polygons.add(polygon);
    }

    /**
     * Returns the live list, in the order the polygons were added.
     */
    public List<PlacemarkPolygon> getPolygons() {
        return polygons;
    }
}
