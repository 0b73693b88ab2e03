/*
 * Event location with a point-of-interest id, title, address, phone and coordinates.
 */
package dk.oblarel.dnature2.models.json;

public class EventLocation {
    public int PoiId;
    public String Title;
    public String Address;
    public String Phone;
    public double Latitude;
    public double Longitude;
}
