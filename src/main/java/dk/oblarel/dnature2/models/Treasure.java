/*
 * Subclasses db.models.Treasure without adding any members, which gives the models package its own
 * Treasure type.
 */
package dk.oblarel.dnature2.models;

public class Treasure extends dk.oblarel.dnature2.db.models.Treasure {
}
