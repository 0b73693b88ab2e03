/*
 * Tracks whether and when a question was answered, alongside the chosen answer.
 */
package dk.oblarel.dnature2.models;

import java.util.Date;

public class GameQuestion extends dk.oblarel.dnature2.db.models.GameQuestion {
    private GameAnswer _gameAnswer;
    private boolean _isAnswered;
    private Date _endTime;

    public boolean getIsAnswered() {
        return _isAnswered;
    }

    /**
     * Both setters stamp the end time on every call, so a repeat call moves it; this one leaves
     * the answer null.
     */
    public void setIsAnswered() {
        this._isAnswered = true;
        _endTime = new Date();
    }

    public GameAnswer getGameAnswer() {
        return _gameAnswer;
    }

    public void setGameAnswer(GameAnswer gameAnswer) {
        this._gameAnswer = gameAnswer;
        this._isAnswered = true;
        _endTime = new Date();
    }

    public long getEndTime() {
        return _endTime != null ? _endTime.getTime() : 0;
    }
}
