/*
 * Tracks whether a question was answered, which answer was picked and when. Each setter stamps a
 * new end time when it marks the question answered.
 */
package dk.oblarel.dnature2.models;

import java.util.Date;

public class Question extends dk.oblarel.dnature2.db.models.Question{

    private Date _endTime;
    private boolean _isAnswered;
    private AnswerOption _answer;

    public Question(){


    }

    public boolean getIsAnswered(){
        return _isAnswered;
    }

    /**
     * Marks the question answered without storing an answer, so getAnswer keeps its previous
     * value.
     */
    public void setIsAnswered(){
        this._isAnswered = true;
        this._endTime = new Date();
    }

    public void setQuizAnswer(AnswerOption answer){
        this._answer = answer;
        this._isAnswered = true;
        this._endTime = new Date();
    }

    public AnswerOption getAnswer(){
        return _answer;
    }

    /**
     * Returns 0 until one of the two setters has run.
     */
    public long getEndTime(){
        if(_endTime != null){
            return _endTime.getTime();
        }else{
            return 0;
        }
    }

}
