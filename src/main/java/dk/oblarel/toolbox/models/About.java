/*
 * Plain holder of four mutable strings, each read and replaced through its own getter and setter
 * pair without any checks or conversion.
 */
package dk.oblarel.toolbox.models;

public class About {

    /**
     * No field is initialized here, so each getter returns null until its setter runs, and every
     * setter also accepts null.
     */
    private String mHeaderText;
    private String mDescriptionText;
    private String mVersionText;
    private String mImage;

    public String getHeaderText() {
        return mHeaderText;
    }

    public void setHeaderText(String headerText) {
        mHeaderText = headerText;
    }

    public String getDescriptionText() {
        return mDescriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        mDescriptionText = descriptionText;
    }

    public String getVersionText() {
        return mVersionText;
    }

    public void setVersionText(String versionText) {
        mVersionText = versionText;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }
}
