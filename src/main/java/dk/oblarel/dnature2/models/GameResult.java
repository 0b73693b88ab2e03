/*
 * Adds a rank and the share of correct answers as a percentage.
 */
package dk.oblarel.dnature2.models;

public class GameResult extends dk.oblarel.dnature2.db.models.GameResult {
    protected int _rank;

    public int getRank() {
        return _rank;
    }

    public void setRank(int rank) {
        _rank = rank;
    }

    public float getPercentSolved() {
        // 3 of 4 gives 75.0; no questions gives 0 instead of a division.
        return _amountofquestions > 0 ? (float) _amountofcorrectanswers / (float) _amountofquestions * 100 : 0f;
    }
}
