package dk.oblarel.dnature2.models;

/**
 * Simple class for model of table
 */
public class Config extends dk.oblarel.dnature2.db.models.Config {
}
