package dk.oblarel.dnature2.models;

import dk.oblarel.dnature2.handlers.ContentHandler;

/**
 * Simple class for model of infoelement table
 */
public class InfoElement extends dk.oblarel.dnature2.db.models.InfoElement {
    /**
     * Displays the heading text looked up by its id.
     */
    @Override
    public String toString() {
        return ContentHandler.getLanguageTextById(getHeadingTextId());
    }
}
