/*
 * Same as the database MapAreaPart model, with no members added.
 */
package dk.oblarel.dnature2.models;

public class MapAreaPart extends dk.oblarel.dnature2.db.models.MapAreaPart {
}
