/*
 * Deprecated, and adds nothing to the database MapOverlay model.
 */
package dk.oblarel.dnature2.models;

@Deprecated
public class MapOverlay extends dk.oblarel.dnature2.db.models.MapOverlay {
}
