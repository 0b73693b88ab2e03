/*
 * Collects placemarks in the order they are added; getPlacemarks hands out the live list, so
 * changes made by callers show in the set.
 */
package dk.oblarel.dnature2.maps;

import java.util.ArrayList;
import java.util.List;

public class NavigationDataSet {
    private List<Placemark> placemarks = new ArrayList<>();

    @Override
    public String toString() {
        String returnString = "";

        // Prints title and description for each placemark, each block ending in a blank line;
        // gives an empty string when there are none.
        for (Placemark p : placemarks) {
            returnString += p.getTitle() + "\n" + p.getDescription() + "\n\n";
        }

        return returnString;
    }

    public void addPlacemark(final Placemark placemark) {
        placemarks.add(placemark);
    }

    public List<Placemark> getPlacemarks() {
        return placemarks;
    }
}
