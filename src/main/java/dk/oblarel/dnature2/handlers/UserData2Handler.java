package dk.oblarel.dnature2.handlers;

import android.util.Log;

import dk.oblarel.dnature2.db.UserDatabaseHandler;
import dk.oblarel.dnature2.db.usermodels.CheckInPoi;
import dk.oblarel.dnature2.db.usermodels.QuizData;
import dk.oblarel.dnature2.db.usermodels.UserVisitedPoi;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.models.usermodels.QuizInfo;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All methods are static and look up the user database handler through DNature2Application on
 * every call.
 */
public abstract class UserData2Handler {

	/** Tag for Android Logging. */
	private static final String LOGTAG = "UserData2Handler";

    protected static UserDatabaseHandler getDbHandler() {
        return DNature2Application.getInstance().getUserDatabaseHandler();
    }

	/**
	 * Simple test method to check if Database is valid,
	 * if not an exception will be thrown and false is returned.
	 *
	 * @return True if the Database is valid otherwise false is returned
	 */
	public static boolean isDbValid() {
		// Counted through the DAO, which throws on a failing database, as the handler's count
		// gives 0 for an empty table and for a failure alike.
		try {
			getDbHandler().getDao(QuizData.class).countOf();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets a UserVisitedPoi to the database.
	 *
	 * @param poiId the id of the poi
	 */
	public static void setPoiVisited(int poiId) {
		try {
			// Each call stamps the current time. Whether a row is added or replaced is decided by
			// createOrUpdate.
			UserVisitedPoi userVisitedPoi = new UserVisitedPoi();
			userVisitedPoi.poiId = poiId;
			userVisitedPoi.date = new Date();
            getDbHandler().createOrUpdate(userVisitedPoi, UserVisitedPoi.class);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
	}

	/**
	 * Returns a list containing all visited poi id's with number of days since last
	 * visit.
	 *
	 * @return a list of visited poi's with days since last visit
	 */
	public static ArrayList<UserVisitedPoi> getVisitedPois() {
		// poiId and days since last visit
		ArrayList<UserVisitedPoi> visitedPois = new ArrayList<>();

		// Only SQLException is caught here. The returned list is never null: it is empty when
		// there are no rows or the query fails.
		try {
			// SQL query for getting the difference between a date in the database and a date in
			// in your phone.
			List<String[]> data = getDbHandler().getDao(UserVisitedPoi.class).queryRaw(
					"SELECT PoiId, (strftime('%s','now')-strftime('%s', VisitedDate))/" +
							"86400.0 as days FROM UserVisitedPoi").getResults();

			if (data != null && data.size() > 0) {
				for (String[] element : data) {
					int poiId = Integer.parseInt(element[0]);
					// days is a real value, truncate it to whole days
					int day = (int) Double.parseDouble(element[1]);

                    visitedPois.add(new UserVisitedPoi(poiId, day));
				}
			}
		} catch (SQLException e) {
			Log.e(LOGTAG, e.toString());
		}

		return visitedPois;
	}

	/**
	 * Sets a CheckInPoi to the database.
	 *
	 * @param poiId the id of the poi
	 */
	public static void poiCheckIn(int poiId) {
		try {
			// The formatter is made per call because SimpleDateFormat is not thread-safe. The
			// day-first text, in the default time zone, does not sort as text and is not read by
			// SQLite's date functions.
			SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			CheckInPoi checkInPoi = new CheckInPoi();
			checkInPoi.date = fmt.format(new Date());
			checkInPoi.poiId = poiId;
            // This uses create rather than createOrUpdate, so every check-in adds a new row.
            getDbHandler().create(checkInPoi, CheckInPoi.class);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
	}

	/**
	 * Return if a user have checked in to a poi
	 *
	 * @param poiId the id of the poi
	 * @return true if the user have checked in otherwise false is returned.
	 */
	public static boolean isCheckedIn(int poiId) {
		boolean checkedIn = false;
		try {
            // Any row found for this PoiId counts as checked in. An exception also gives false.
            CheckInPoi possibleRet = getDbHandler().getById("PoiId", poiId, CheckInPoi.class);
			checkedIn = possibleRet != null;
		} catch (Exception e) {
			Log.e(LOGTAG,e.toString());
		}

		return checkedIn;
	}

	/**
	 * Returns a list of checked in pois.
	 *
	 * @return a list of checked in pois.
	 */
	public static List<CheckInPoi> getCheckedInPois() {
		// If getAll throws, this empty list is what the caller receives.
		List<CheckInPoi> checkedInPois = new ArrayList<>();

		try {
            checkedInPois = getDbHandler().getAll(CheckInPoi.class);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}

		return checkedInPois;
	}

	/**
	 * Stores a log of the quiz to the user data database.
	 *
	 * @param poiId the identifier of the poi related to the quiz
	 * @param quizId the quiz id to the quiz
	 * @param correctAnswers the total number of correct answers
	 */
	public static void quizLog(int poiId, int quizId, int correctAnswers) {
		// Passing null for userKey logs the quiz without a user.
		quizLog(poiId, quizId, correctAnswers, null);
	}

    /**
     * Stores a log of the quiz to the user data database.
     *
     * @param poiId the identifier of the poi related to the quiz
     * @param quizId the quiz id to the quiz
     * @param correctAnswers the total number of correct answers
     * @param userKey this field is used to identify a user (optional)
     */
	public static void quizLog(int poiId, int quizId, int correctAnswers, String userKey) {
		try {
			QuizData quizData = new QuizData();
			quizData.poiId = poiId;
			quizData.quizId = quizId;
			quizData.correctAnswers = correctAnswers;
			quizData.userKey = userKey;

            getDbHandler().create(quizData, QuizData.class);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
	}

	/**
	 * Returns all quiz data logged.
	 *
	 * @return all quiz data logged.
	 */
	public static QuizInfo getQuizInfo() {
		QuizInfo result = new QuizInfo();
        // There is no try here, unlike the other methods, so a failure in getAll reaches the
        // caller.
        for(QuizData data : getDbHandler().getAll(QuizData.class))
            result.addQuizData(data.poiId, data);

		return result;
	}

}
