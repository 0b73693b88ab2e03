/*
 * Reads intro elements ordered ascending by SortIndex and tells whether any exist; on a database
 * error getAll returns null and hasAny returns false.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.models.IntroElement;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public abstract class IntroElementHandler extends BaseHandler {

    public static List<IntroElement> getAll() {
        try {
            return getDbHandler().getDao(IntroElement.class).queryBuilder().orderBy("SortIndex", true).query();
        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }
        return null;
    }

    public static boolean hasAny() {
        try {
            // countOf avoids loading rows just to test whether any are present.
            return getDbHandler().getDao(IntroElement.class).countOf() > 0;
        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }
        return false;
    }

}
