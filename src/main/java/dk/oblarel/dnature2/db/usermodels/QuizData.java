/*
 * OrmLite-mapped row recording a quiz result for one POI: the count of correct answers, the date
 * as text and a user key, under a generated integer Id.
 */
package dk.oblarel.dnature2.db.usermodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuizData")
public class QuizData {
	/**
	 * allowGeneratedIdInsert lets an insert keep an Id that is already set instead of generating
	 * one.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "Id", canBeNull = false)
    public int Id;

	@DatabaseField(columnName = "QuizId")
	public int quizId;
	
	@DatabaseField(columnName = "PoiId")
	public int poiId;

	@DatabaseField(columnName = "CorrectAnswers")
	public int correctAnswers;

	@DatabaseField(columnName = "Date")
	public String date;

	@DatabaseField(columnName = "UserKey")
	public String userKey;
}
