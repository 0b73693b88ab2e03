/*
 * Displays as a name set in memory, falling back to the language text for its name text id, which
 * is looked up on every call.
 */
package dk.oblarel.dnature2.models;

import dk.oblarel.dnature2.handlers.ContentHandler;

public class InfoCategory extends dk.oblarel.dnature2.db.models.InfoCategory {
    private String _nameText;


    public void setNameText(String nameText) {
        _nameText = nameText;
    }

    @Override
    public String toString() {
        return _nameText != null ? _nameText : ContentHandler.getLanguageTextById(getNameTextId());
    }

}
