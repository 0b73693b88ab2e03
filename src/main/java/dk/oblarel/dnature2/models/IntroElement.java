package dk.oblarel.dnature2.models;

/**
 * Simple class for model of introelement table
 */
public class IntroElement extends dk.oblarel.dnature2.db.models.IntroElement {
}
