/*
 * Maps one finished attempt in the GameResult table: a username and user key, the counts of
 * correct answers and of questions, a duration, a completion time, and integer ids of a game and a
 * quiz. No field sets canBeNull = false, so every column is nullable in the schema ORMLite builds.
 * The class is abstract, and ORMLite reaches it through a subclass that inherits these fields.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "GameResult")
public abstract class GameResult {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    @DatabaseField(columnName = "Username")
    protected String _username;

    /**
     * Stored separately from AmountOfQuestions; nothing here checks that it stays at or below that
     * count.
     */
    @DatabaseField(columnName = "AmountOfCorrectAnswers")
    protected int _amountofcorrectanswers;

    @DatabaseField(columnName = "AmountOfQuestions")
    protected int _amountofquestions;

    /**
     * Declared as a long, so ORMLite maps it with its long type. This class does not fix a unit
     * for it.
     */
    @DatabaseField(columnName = "Duration")
    protected long _duration;

    /**
     * Uses the same text pattern as the event times: whole seconds only, and no zone offset in the
     * stored string.
     */
    @DatabaseField(columnName = "CompletedDate", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    protected Date _completeddate;

    @DatabaseField(columnName = "GameId")
    protected int _gameid;

    @DatabaseField(columnName = "QuizId")
    protected int _quizid;

    @DatabaseField(columnName = "UserKey")
    protected String _userkey;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public int getAmountOfCorrectAnswers() {
        return _amountofcorrectanswers;
    }

    public void setAmountOfCorrectAnswers(int amountOfCorrectAnswers) {
        _amountofcorrectanswers = amountOfCorrectAnswers;
    }

    public int getAmountOfQuestions() {
        return _amountofquestions;
    }

    public void setAmountOfQuestions(int amountOfQuestions) {
        _amountofquestions = amountOfQuestions;
    }

    public long getDuration() {
        return _duration;
    }

    public void setDuration(long duration) {
        _duration = duration;
    }

    public Date getCompletedDate() {
        return _completeddate;
    }

    public void setCompletedDate(Date completedDate) {
        _completeddate = completedDate;
    }

    public int getGameId() {
        return _gameid;
    }

    public void setGameId(int gameId) {
        _gameid = gameId;
    }

    public int getQuizId() {
        return _quizid;
    }

    public void setQuizId(int quizId) {
        _quizid = quizId;
    }

    public String getUserKey() {
        return _userkey;
    }

    public void setUserKey(String userKey) {
        _userkey = userKey;
    }
}
