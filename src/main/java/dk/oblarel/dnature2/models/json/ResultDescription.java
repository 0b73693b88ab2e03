/*
 * Gson model with three values read from the JSON keys Code, Default and TextValue, exposed
 * through getters and setters. Default maps to the field _default because default is a Java
 * keyword. The field is a Boolean object, so it is null rather than false when the key is absent.
 */
package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultDescription {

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
