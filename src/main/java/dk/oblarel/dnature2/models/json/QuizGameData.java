package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The GameData object of a highscore answer: the quiz's or game's id, and its name and description in every
 * language.
 */
public class QuizGameData {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private List<ResultName> name = null;
    @SerializedName("Description")
    @Expose
    private List<ResultDescription> description = null;

}
