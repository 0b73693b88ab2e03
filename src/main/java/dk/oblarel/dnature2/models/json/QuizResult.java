/*
 * Gson model of a quiz result reply. It maps GameData, GameResults and UserGameResults to fields
 * with plain getters and setters. Both lists start as null and stay null when their key is missing
 * from the JSON, so a caller that iterates them has to allow for that.
 */
package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizResult {

    @SerializedName("GameData")
    @Expose
    private QuizGameData gameData;
    @SerializedName("GameResults")
    @Expose
    private List<QuizGameResult> gameResults = null;
    /**
     * The user's own results. QuizStartFragment reads this list to build its highscore rows and
     * ranks them in list order.
     */
    @SerializedName("UserGameResults")
    @Expose
    private List<QuizGameResult> userGameResults = null;

    /**
     * 
     * @return
     *     The gameData
     */
    public QuizGameData getGameData() {
        return gameData;
    }

    /**
     * 
     * @param gameData
     *     The GameData
     */
    public void setGameData(QuizGameData gameData) {
        this.gameData = gameData;
    }

    /**
     * 
     * @return
     *     The gameResults
     */
    public List<QuizGameResult> getGameResults() {
        return gameResults;
    }

    /**
     * 
     * @param gameResults
     *     The GameResults
     */
    public void setGameResults(List<QuizGameResult> gameResults) {
        this.gameResults = gameResults;
    }

    /**
     * 
     * @return
     *     The userGameResults
     */
    public List<QuizGameResult> getUserGameResults() {
        return userGameResults;
    }

    /**
     * 
     * @param userGameResults
     *     The UserGameResults
     */
    public void setUserGameResults(List<QuizGameResult> userGameResults) {
        this.userGameResults = userGameResults;
    }

}
