/*
 * Adds nothing over the database MapArea model it extends.
 */
package dk.oblarel.dnature2.models;

public class MapArea extends dk.oblarel.dnature2.db.models.MapArea {
}
