/*
 * Gson model with the same shape as ResultDescription: Code, Default and TextValue, each with a
 * getter and a setter. The Default key is stored in _default because default is reserved in Java.
 * As a boxed Boolean it reads null, not false, when the reply leaves it out.
 */
package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultName {

    @SerializedName("Code")
    @Expose
    private String code;
    @SerializedName("Default")
    @Expose
    private Boolean _default;
    @SerializedName("TextValue")
    @Expose
    private String textValue;

    /**
     * 
     * @return
     *     The code
     */
    public String getCode() {
        return code;
    }

    /**
     * 
     * @param code
     *     The Code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 
     * @return
     *     The _default
     */
    public Boolean getDefault() {
        return _default;
    }

    /**
     * 
     * @param _default
     *     The Default
     */
    public void setDefault(Boolean _default) {
        this._default = _default;
    }

    /**
     * 
     * @return
     *     The textValue
     */
    public String getTextValue() {
        return textValue;
    }

    /**
     * 
     * @param textValue
     *     The TextValue
     */
    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

}
