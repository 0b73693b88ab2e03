/*
 * Gson wrapper holding one RootElement under the JSON key "rootElement". The no-argument
 * constructor leaves the field null until setRootElement is called or Gson fills it. The other
 * constructor sets it directly.
 */
package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuizSubmit {

    @SerializedName("rootElement")
    @Expose
    private RootElement rootElement;

    public QuizSubmit() {
    }

    public QuizSubmit(RootElement rootElement) {
        this.rootElement = rootElement;
    }

    /**
     *
     * @return
     * The rootElement
     */
    public RootElement getRootElement() {
        return rootElement;
    }

    /**
     *
     * @param rootElement
     * The rootElement
     */
    public void setRootElement(RootElement rootElement) {
        this.rootElement = rootElement;
    }

}
