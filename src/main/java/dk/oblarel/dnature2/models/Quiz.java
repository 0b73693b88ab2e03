/*
 * Adds wall-clock start and end stamps to the database quiz, taken when setStartTime and
 * setEndTime are called. The start and end getters report 0 for a stamp not yet taken.
 */
package dk.oblarel.dnature2.models;

import java.util.Date;

public class Quiz extends dk.oblarel.dnature2.db.models.Quiz {

    private Date _startTime;
    private Date _endTime;

    public Quiz(){

    }

    public void setStartTime(){
        _startTime = new Date();
    }

    public void setEndTime(){
        _endTime = new Date();
    }

    public long getStartTime(){
        if(_startTime != null){
            return _startTime.getTime();
        }else{
            return 0;
        }
    }

    public long getEndTime(){
        if(_endTime != null){
            return _endTime.getTime();
        }else{
            return 0;
        }
    }

    /**
     * Expects setStartTime to have run first. Before setEndTime it measures up to now: a quiz
     * started 90000 ms ago gives 90000.
     */
    public long getElapsedTime(){

        if(_endTime != null){
            return _endTime.getTime() - _startTime.getTime();
        }else{
            return new Date().getTime() - _startTime.getTime();
        }

    }


}
