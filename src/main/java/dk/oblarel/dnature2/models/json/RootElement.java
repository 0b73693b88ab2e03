package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A quiz or game result as submitted (wrapped by QuizSubmit). CompletedDate is "/Date(epoch-ms+0000)/",
 * Duration is in milliseconds, Id is 0 for a new result, and a blank UserKey asks the server for a new one.
 */
public class RootElement {

    @SerializedName("AmountOfCorrectAnswers")
    @Expose
    private Integer amountOfCorrectAnswers;
    @SerializedName("AmountOfQuestions")
    @Expose
    private Integer amountOfQuestions;
    @SerializedName("CompletedDate")
    @Expose
    private String completedDate;
    @SerializedName("Duration")
    @Expose
    private Long duration;
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("QuizId")
    @Expose
    private Integer quizId;
    @SerializedName("UserKey")
    @Expose
    private String userKey;
    @SerializedName("Username")
    @Expose
    private String username;

    public RootElement(Integer amountOfCorrectAnswers, Integer amountOfQuestions, String completedDate, Long duration,
                       String email, Integer id, Integer quizId, String userKey, String username) {
        this.amountOfCorrectAnswers = amountOfCorrectAnswers;
        this.amountOfQuestions = amountOfQuestions;
        this.completedDate = completedDate;
        this.duration = duration;
        this.email = email;
        this.id = id;
        this.quizId = quizId;
        this.userKey = userKey;
        this.username = username;
    }

}
