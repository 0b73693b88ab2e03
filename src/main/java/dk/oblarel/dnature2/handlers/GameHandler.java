/*
 * Looks up game content from the database: games, their questions, answer options and results.
 * Single rows are fetched by Id and game lists by PoiId through getDbHandler helpers. The question
 * and answer lists and the full-table reads of answers, questions and results are built on the DAO
 * directly. Those DAO-based methods log a failure at debug level and return null, so callers must
 * tell null apart from an empty result.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.models.Game;
import dk.oblarel.dnature2.models.GameAnswer;
import dk.oblarel.dnature2.models.GameQuestion;
import dk.oblarel.dnature2.models.GameResult;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public abstract class GameHandler extends BaseHandler {

    private final static String TAG = GameHandler.class.getSimpleName();

    //region Static

    public static Game getGameById(int id) {
        return getDbHandler().getById("Id", id, Game.class);
    }

    /**
     * Counts rows instead of loading them; true when at least one game exists.
     */
    public static boolean hasAnyGames() {
        return getDbHandler().count(Game.class) > 0;
    }

    public static List<Game> getGameByPoiId(int id) {
        return getDbHandler().getListById("PoiId", id, Game.class);
    }

    public static GameAnswer getGameAnswerById(int id) {
        return getDbHandler().getById("Id", id, GameAnswer.class);
    }

    public static List<GameAnswer> getGameAnswerByGameQuestionId(int id) {
        try {
            // No ordering is applied, so answers come back in whatever order the database gives.
            return getDbHandler().getDao(GameAnswer.class).queryBuilder().where().eq("GameQuestionId", id).query();
        } catch (SQLException e) {
            Timber.d("Unable to receive collection of GameAnswer by GameQuestionId: " + id, e);
        }

        return null;
    }

    public static GameQuestion getGameQuestionById(int id) {
        return getDbHandler().getById("Id", id, GameQuestion.class);
    }

    public static List<GameQuestion> getGameQuestionByGameId(int id) {
        try {
            // Sorting ascending by SortIndex is set before the GameId filter, and both apply to
            // the one query.
            return getDbHandler().getDao(GameQuestion.class).queryBuilder().orderBy("SortIndex", true).where().eq("GameId", id).query();
        } catch (SQLException e) {
            Timber.d("Unable to receive collection of GameQuestion by GameId: " + id, e);
        }

        return null;
    }

    public static GameResult getGameResultById(int id) {
        return getDbHandler().getById("Id", id, GameResult.class);
    }

    //endregion

    public List<Game> getAllGame() {
        // Instance methods, unlike the static lookups above, need an instance of a concrete
        // subclass, since this class is abstract.
        return getDbHandler().getAll(Game.class);
    }

    public List<GameAnswer> getAllGameAnswer() {
        try {
            return getDbHandler().getDao(GameAnswer.class).queryForAll();
        } catch (SQLException e) {
            Timber.d("Unable to receive all elements of GameAnswer", e);
        }

        return null;
    }

    public List<GameQuestion> getAllGameQuestion() {
        try {
            return getDbHandler().getDao(GameQuestion.class).queryForAll();
        } catch (SQLException e) {
            Timber.d("Unable to receive all elements of GameQuestion", e);
        }

        return null;
    }

    public List<GameResult> getAllGameResult() {
        try {
            return getDbHandler().getDao(GameResult.class).queryForAll();
        } catch (SQLException e) {
            Timber.d("Unable to receive all elements of GameResult", e);
        }

        return null;
    }
}
