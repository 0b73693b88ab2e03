/*
 * Stamps wall-clock start and end times for a game; setStartTime must run before getStartTime or
 * getElapsedTime.
 */
package dk.oblarel.dnature2.models;

import java.util.Date;

public class Game extends dk.oblarel.dnature2.db.models.Game {
    private Date _startTime;
    private Date _endTime;

    public void setStartTime() {
        _startTime = new Date();
    }

    public void setEndTime() {
        _endTime = new Date();
    }

    public long getStartTime() {
        return _startTime.getTime();
    }

    public long getEndTime() {
        return _endTime != null ? _endTime.getTime() : 0;
    }

    /**
     * Until the game ends it measures up to now: started at 1000 ms and read at 61000 ms gives
     * 60000.
     */
    public long getElapsedTime() {
        return _endTime != null ? _endTime.getTime() - _startTime.getTime() : System.currentTimeMillis() - _startTime.getTime();
    }
}
