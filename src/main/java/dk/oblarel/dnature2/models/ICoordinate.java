/*
 * Lets rows with an id expose float latitude and longitude alike.
 */
package dk.oblarel.dnature2.models;

public interface ICoordinate {
    public int getId();

    public float getLatitude();

    public float getLongitude();
}
