/*
 * Maps one row of the AnswerOption table, an answer choice belonging to a question, onto protected
 * fields that ORMLite fills. The column names are exposed as constants for building queries. The
 * class is abstract, so any DAO must be made for a concrete subclass, which inherits these
 * annotated fields.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "AnswerOption")
public abstract class AnswerOption {

    //Columns
    public final static String COL_ID = "Id";

    /**
     * The owning question is held as a plain int id, not a foreign object, so reading the answers
     * of a question is a where-equals on this column.
     */
    public final static String COL_QUESTIONID = "QuestionId";

    public final static String COL_TEXTID = "TextId";

    public final static String COL_RIGHTANSWER = "RightAnswer";

    public final static String COL_SORTINDEX = "SortIndex";

    //Id
    @DatabaseField(id = true, canBeNull = false, columnName = COL_ID)
    protected int mId;

    //QuestionId
    @DatabaseField(columnName = COL_QUESTIONID)
    protected int mQuestionId;

    //TextId
    @DatabaseField(columnName = COL_TEXTID)
    protected int mTextId;

    //RightAnswer
    @DatabaseField(canBeNull = false, columnName = COL_RIGHTANSWER)
    protected boolean mRightAnswer;

    //SortIndex
    @DatabaseField(columnName = COL_SORTINDEX)
    protected int mSortIndex;

    //Id
    public int getId() {
        return mId;
    }

    /**
     * The id is not generated, so it must be set before create; update, delete and createOrUpdate
     * find the row by this value.
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    //QuestionId
    public int getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(int mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    //TextId
    public int getTextId() {
        return mTextId;
    }

    public void setTextId(int mTextId) {
        this.mTextId = mTextId;
    }

    //RightAnswer
    public boolean getRightAnswer() {
        // The column is declared not null, but as a primitive this field always has a value, false
        // unless set.
        return mRightAnswer;
    }

    public void setRightAnswer(boolean mRightAnswer) {
        this.mRightAnswer = mRightAnswer;
    }

    //SortIndex
    public int getSortIndex() {
        return mSortIndex;
    }
}
