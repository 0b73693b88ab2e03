package dk.oblarel.dnature2.models;

/**
 * Simple class for model of table
 */
public class LockPatternCallAction extends dk.oblarel.dnature2.db.models.LockPatternCallAction {
}
