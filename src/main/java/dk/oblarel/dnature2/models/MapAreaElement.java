/*
 * Meets ICoordinate through methods inherited from its database base class.
 */
package dk.oblarel.dnature2.models;

public class MapAreaElement extends dk.oblarel.dnature2.db.models.MapAreaElement implements ICoordinate {
}
