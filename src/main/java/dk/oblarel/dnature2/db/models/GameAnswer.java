/*
 * Maps one answer in the GameAnswer table: the id of the question it belongs to, a reference to
 * its text, and whether it is a correct answer. Many rows can share one question id, and nothing
 * here limits how many of them are marked correct.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "GameAnswer")
public abstract class GameAnswer {
    @DatabaseField(columnName = "Id", canBeNull = false, id = true)
    protected int _id;

    @DatabaseField(columnName = "GameQuestionId", canBeNull = false)
    protected int _gamequestionid;

    @DatabaseField(columnName = "AnswerTextId")
    protected int _answertextid;

    /**
     * Declared NOT NULL in the schema ORMLite builds. The primitive boolean is false until it is
     * set.
     */
    @DatabaseField(columnName = "IsCorrectAnswer", canBeNull = false)
    protected boolean _iscorrectanswer;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getAnswerTextId() {
        return _answertextid;
    }

    public void setAnswerTextId(int answerTextId) {
        _answertextid = answerTextId;
    }

    public boolean getIsCorrectAnswer() {
        return _iscorrectanswer;
    }

    public void setIsCorrectAnswer(boolean isCorrectAnswer) {
        _iscorrectanswer = isCorrectAnswer;
    }

    public int getGameQuestionId() {
        return _gamequestionid;
    }

    public void setGameQuestionId(int gameQuestionId) {
        _gamequestionid = gameQuestionId;
    }
}
