package dk.oblarel.dnature2.models;

/**
 * Simple class for model of table
 */
public class LockPatternAction extends dk.oblarel.dnature2.db.models.LockPatternAction {
}
