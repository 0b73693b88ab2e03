/*
 * A database Module model with no members of its own.
 */
package dk.oblarel.dnature2.models;

public class Module extends dk.oblarel.dnature2.db.models.Module {
}
