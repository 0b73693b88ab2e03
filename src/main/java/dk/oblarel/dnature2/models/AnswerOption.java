package dk.oblarel.dnature2.models;

/**
 * Simple class for model of table
 */
public class AnswerOption extends dk.oblarel.dnature2.db.models.AnswerOption {
}
