package dk.oblarel.dnature2.handlers;

import com.j256.ormlite.dao.Dao;

import dk.oblarel.dnature2.models.Treasure;
import dk.oblarel.dnature2.models.TreasureStory;
import dk.oblarel.dnature2.models.TreasureStoryPart;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

/**
 * The Treasure hunt handler
 */
@SuppressWarnings("unused")
public abstract class TreasureHandler extends BaseHandler {

    @SuppressWarnings("unused")
    private static final String TAG = "TreasureHandler";

    /**
     * Select One Treasure by it id
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @param id Id of requested Treasure
     * @return One Treasure or null
     */
    @SuppressWarnings("unused")
    public static Treasure getTreasureById(int id) {
        return getDbHandler().getById("Id", id, Treasure.class);
    }

    /**
     * Select Treasure by the TreasureStory they belong to
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @param treasureStoryId TreasureStory Id
     * @return Collection of Treasure that belong to the supplied treasureStoryId or null
     * if no data is found or if any error have occurred
     */
    @SuppressWarnings("unused")
    public static List<Treasure> getTreasureByTreasureStoryId(int treasureStoryId) {
        // Null is returned only after a SQLException. A story with no treasures gives an empty
        // list from ORMLite, so callers must handle both null and empty.
        try {
            Dao<Treasure, Integer> dao = getDbHandler().getDao(Treasure.class);
            // The eq clause takes the database column name, so "TreasureStoryId" must match the
            // column mapped on Treasure, not the Java field name.
            return dao.queryBuilder()
                    .where()
                    .eq("TreasureStoryId", treasureStoryId)
                    .query();
        } catch (SQLException e) {
            Timber.d("Unable to receive collection of Treasure by TreasureStoryId: " + treasureStoryId, e);
        }
        return null;
    }

    /**
     * Select One TreasureStory by it id
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @param id Id of requested TreasureStory
     * @return One TreasureStory or null
     */
    @SuppressWarnings("unused")
    public static TreasureStory getTreasureStoryById(int id) {
        return getDbHandler().getById("Id", id, TreasureStory.class);
    }

    /**
     * Select All TreasureStory by it ids
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @param ids Ids of requested TreasureStory
     * @return The TreasureStories matching the ids or null
     */
    @SuppressWarnings("unused")
    public static List<TreasureStory> getAllTreasureStoriesById(List<Integer> ids)
    {
        // Null means the query failed. Ids with no matching story simply give fewer or no rows,
        // not null.
        try {
            Dao<TreasureStory, Integer> dao = getDbHandler().getDao(TreasureStory.class);
            // This builds one SQL IN clause over all ids. Duplicate ids still return each story
            // once, and rows do not follow the order of the ids.
            return dao.queryBuilder()
                    .where()
                    .in("Id", ids)
                    .query();
        }
        catch (SQLException e)
        {
            Timber.d("Unable to receive all elements of TreasureStory",e);
        }

        return null;
    }

    /**
     * Select All TreasureStory
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @return All TreasureStory or null
     */
    @SuppressWarnings("unused")
    public static List<TreasureStory> getAllTreasureStory()
    {
        // An empty table gives an empty list from queryForAll, so null here only signals a
        // failure.
        try {
            Dao<TreasureStory, Integer> dao = getDbHandler().getDao(TreasureStory.class);
            return dao.queryForAll();
        }
        catch (SQLException e)
        {
            Timber.d("Unable to receive all elements of TreasureStory",e);
        }
        return null;
    }

    /**
     * Select One TreasureStoryPart by it id
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @param id Id of requested TreasureStoryPart
     * @return One TreasureStoryPart or null
     */
    @SuppressWarnings("unused")
    public static TreasureStoryPart getTreasureStoryPartById(int id) {
        return getDbHandler().getById("Id", id, TreasureStoryPart.class);
    }

    /**
     * Select All TreasureStoryPart
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @return All TreasureStoryPart or null
     */
    @SuppressWarnings("unused")
    public static List<TreasureStoryPart> getAllTreasureStoryPart() {
        try {
            // Same pattern as the other list lookups: any other exception type is not caught and
            // reaches the caller.
            Dao<TreasureStoryPart, Integer> dao = getDbHandler().getDao(TreasureStoryPart.class);
            return dao.queryForAll();
        }
        catch (SQLException e)
        {
            Timber.d("Unable to receive all elements of TreasureStoryPart",e);
        }
        return null;
    }

    /**
     * Select TreasureStoryPart by the TreasureStory they belong to
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @param treasureStoryId TreasureStory Id
     * @return Collection of TreasureStoryParts that belong to the supplied treasureStoryId or null
     * if no data is found or if any error have occurred
     */
    @SuppressWarnings("unused")
    public static List<TreasureStoryPart> getTreasureStoryPartByTreasureStoryId(int treasureStoryId) {
        // This filters on the same column name as getTreasureByTreasureStoryId. Both return null
        // only on a SQLException.
        try {
            Dao<TreasureStoryPart, Integer> dao = getDbHandler().getDao(TreasureStoryPart.class);
            return dao.queryBuilder()
                    .where()
                    .eq("TreasureStoryId", treasureStoryId)
                    .query();
        } catch (SQLException e) {
            Timber.d("Unable to receive collection of TreasureStoryPart by TreasureStoryId: " + treasureStoryId, e);
        }
        return null;
    }

    /**
     * Select All Treasure
     * this call does not do any error handling, but returns null
     * if no data is found that match the supplied value or
     * if there are an system error.
     *
     * @return All Treasure or null
     */
    @SuppressWarnings("unused")
    public List<Treasure> getAllTreasure()
    {
        try {
            Dao<Treasure, Integer> dao = getDbHandler().getDao(Treasure.class);
            return dao.queryForAll();
        }
        catch (SQLException e)
        {
            Timber.d("Unable to receive all elements of Treasure",e);
        }
        return null;
    }
}
