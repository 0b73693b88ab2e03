package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One quiz or game result of a highscore answer (elements of GameResults and UserGameResults).
 * CompletedDate comes as "/Date(epoch-ms+zzzz)/"; Rank is the result's place in the list, from 1.
 */
public class QuizGameResult {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Username")
    @Expose
    private String username;
    @SerializedName("AmountOfCorrectAnswers")
    @Expose
    private Integer amountOfCorrectAnswers;
    @SerializedName("AmountOfQuestions")
    @Expose
    private Integer amountOfQuestions;
    @SerializedName("Duration")
    @Expose
    private Long duration;
    @SerializedName("CompletedDate")
    @Expose
    private String completedDate;
    @SerializedName("QuizId")
    @Expose
    private Integer quizId;
    @SerializedName("UserKey")
    @Expose
    private String userKey;
    @SerializedName("Rank")
    @Expose
    private Integer rank;

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * 
     * @return
     *     The amountOfCorrectAnswers
     */
    public Integer getAmountOfCorrectAnswers() {
        return amountOfCorrectAnswers;
    }

    /**
     * 
     * @return
     *     The amountOfQuestions
     */
    public Integer getAmountOfQuestions() {
        return amountOfQuestions;
    }

    /**
     * 
     * @return
     *     The duration in milliseconds
     */
    public Long getDuration() {
        return duration;
    }

    /**
     * 
     * @return
     *     The completedDate, "/Date(epoch-ms+zzzz)/"
     */
    public String getCompletedDate() {
        return completedDate;
    }

    /**
     * 
     * @return
     *     The quizId
     */
    public Integer getQuizId() {
        return quizId;
    }

    /**
     * 
     * @return
     *     The userKey
     */
    public String getUserKey() {
        return userKey;
    }

    /**
     * 
     * @return
     *     The rank
     */
    public Integer getRank() {
        return rank;
    }

}
