/*
 * Maps the Question table, where each row belongs to a quiz id and carries a text id and a sort
 * index, with compact one-line accessors.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Question")
public abstract class Question {

    public static final String COL_ID = "Id";
    public static final String COL_QUIZID = "QuizId";
    public static final String COL_TEXTID = "TextId";
    public static final String COL_SORTINDEX = "SortIndex";

    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true)
    protected int mId;
    @DatabaseField(columnName = COL_QUIZID)
    protected int mQuizId;
    @DatabaseField(columnName = COL_TEXTID)
    protected int mTextId;
    @DatabaseField(columnName = COL_SORTINDEX)
    protected int mSortIndex;

    public int getId() { return this.mId; }
    public void setId(int id) { this.mId = id; }
    public int getQuizId() { return this.mQuizId; }
    public void setQuizId(int quizId) { this.mQuizId = quizId; }
    public int getTextId() { return this.mTextId; }
    public void setTextId(int textId) { this.mTextId = textId; }
    /**
     * This class offers no setter for the sort index, so the value comes from the loaded row or
     * from subclass code.
     */
    public int getSortIndex() { return this.mSortIndex; }
}
