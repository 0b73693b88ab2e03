/*
 * Reads the information section from the database: all categories, the elements of one category
 * and the images of one element, each sorted ascending by SortIndex, plus a single element by Id.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.models.InfoCategory;
import dk.oblarel.dnature2.models.InfoElement;
import dk.oblarel.dnature2.models.InfoElementImage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class InformationHandler extends BaseHandler {

    public static List<InfoCategory> getAllInfoCategories() {
        try {
            return getDbHandler().getDao(InfoCategory.class).queryBuilder().orderBy("SortIndex", true).query();
        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }
        // A failed category query yields an empty list, while the element and image queries below
        // return null, so callers must check each differently.
        return new ArrayList<>();
    }

    public static List<InfoElement> getElementsByCategoryId(int categoryId) {
        try {
            // Sorting is set before the InfoCategoryId filter; both apply to the one query.
            return getDbHandler().getDao(InfoElement.class).queryBuilder().orderBy("SortIndex", true).where().eq("InfoCategoryId", categoryId).query();
        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }

        return null;
    }

    public static InfoElement getElementById(int elementId) {
        return getDbHandler().getById("Id", elementId, InfoElement.class);
    }

    public static List<InfoElementImage> getImagesByElementId(int elementId) {
        try {
            return getDbHandler().getDao(InfoElementImage.class).queryBuilder().orderBy("SortIndex", true).where().eq("InfoElementId", elementId).query();
        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }

        return null;
    }

}
