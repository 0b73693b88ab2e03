/*
 * Reads quiz data from the application database through the shared handler from BaseHandler:
 * quizzes by id or POI, their questions and each question's answer options. The list lookups catch
 * SQLException, log it at debug level and return null, so callers must treat null as a database
 * error.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.models.AnswerOption;
import dk.oblarel.dnature2.models.Question;
import dk.oblarel.dnature2.models.Quiz;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public abstract class QuizHandler extends BaseHandler {
	private static final String TAG = "QuizHandler";

	/**
	 * True only when the Quiz table holds at least one row.
	 */
	public static boolean hasAnyQuizzes() {
		return getDbHandler().count(Quiz.class) > 0;
	}

	public static List<AnswerOption> getAnswerOptionByQuestionId(int questionid) {
		List<AnswerOption> list = null;
		try {
			// Options come back in ascending SortIndex order, so callers can display them as
			// returned; an empty list means the question has no options.
			list = getDbHandler().getDao(AnswerOption.class).queryBuilder().orderBy("SortIndex", true).where().eq("QuestionId", questionid).query();
		} catch (SQLException e) {
			Timber.d("Unable to receive collection of AnswerOption by QuestionId: " + questionid, e);
			return null;
		}
		return list;
	}

	public static Question getQuestionById(int id) {
		return getDbHandler().getById("Id", id, Question.class);
	}

	public static List<Question> getQuestionByQuizId(int quizId) {
		List<Question> list = null;
		try {
			// Questions of the quiz are returned in ascending SortIndex order.
			list = getDbHandler().getDao(Question.class).queryBuilder().orderBy("SortIndex", true).where().eq("QuizId", quizId).query();
		} catch (SQLException e) {
			Timber.d("Unable to receive collection of Question by QuizId: " + quizId, e);
			return null;
		}
		return list;
	}

	public static Quiz getQuizById(int id) {
		return getDbHandler().getById("Id", id, Quiz.class);
	}

	public static Quiz getQuizByPoiId(int poiId) {
		Quiz result = null;
		try {
			// Every quiz linked to the POI is fetched, but only the first is kept, so both "no
			// quiz" and a database error yield null.
			List<Quiz> list = getDbHandler().getDao(Quiz.class).queryForEq("PoiId", poiId);
			if (list != null && list.size() > 0) {
				result = list.get(0);
			}
		} catch (SQLException e) {
			Timber.d("Unable to get Quiz by id: " + poiId, e);
			return null;
		}
		return result;
	}

	public List<Question> getAllQuestion() {
		List<Question> list = null;
		try {
			list = getDbHandler().getDao(Question.class).queryForAll();
		} catch (SQLException e) {
			Timber.d("Unable to receive all elements of Question", e);
			return null;
		}
		return list;
	}

	public List<Quiz> getAllQuiz() {
		List<Quiz> list = null;
		try {
			list = getDbHandler().getDao(Quiz.class).queryForAll();
		} catch (SQLException e) {
			Timber.d("Unable to receive all elements of Quiz", e);
			return null;
		}
		return list;
	}
}
