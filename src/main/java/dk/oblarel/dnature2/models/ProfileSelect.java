/*
 * Shows a profile selection by its localized name, which toString looks up through ContentHandler
 * from mNameTextId.
 */
package dk.oblarel.dnature2.models;

import dk.oblarel.dnature2.handlers.ContentHandler;

public class ProfileSelect extends dk.oblarel.dnature2.db.models.ProfileSelect {

	public ProfileSelect() {
	}

	@Override
	public String toString() {
		return ContentHandler.getLanguageTextById(mNameTextId);
	}
}
