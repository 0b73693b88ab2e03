package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a submitted quiz or game result: the result as stored, with the UserKey the server gave it,
 * and the game's id (0 or absent for a quiz).
 */
public class SubmitResult extends QuizGameResult {

    @SerializedName("GameId")
    @Expose
    private Integer gameId;

    /**
     * 
     * @return
     *     The gameId
     */
    public Integer getGameId() {
        return gameId;
    }

}
