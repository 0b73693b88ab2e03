/*
 * Looks up StrokeColor rows by id and reloads a given StrokeColor's fields from the database,
 * logging any SQLException instead of throwing it.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.models.StrokeColor;

import java.sql.SQLException;

import timber.log.Timber;

public abstract class StrokeColorHandler extends BaseHandler {
	
	private static final String TAG = "StrokeColorHandler";

	public static StrokeColor getStrokeColorById(int id) {
		return getDbHandler().getById("Id", id, StrokeColor.class);
	}

	public static void refresh(StrokeColor strokeColor) {
		try {
			getDbHandler().getDao(StrokeColor.class).refresh(strokeColor);
		} catch (SQLException e) {
			Timber.e(e, "DbError");
		}
	}
}
