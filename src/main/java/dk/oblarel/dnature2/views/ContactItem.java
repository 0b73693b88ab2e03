/*
 * Holds the text, sub-text, image resource id and Intent for one contact entry; every field except
 * subText can be replaced after construction.
 */
package dk.oblarel.dnature2.views;

import android.content.Intent;

public class ContactItem {

    private String text;
    private String subText;
    private int imageResId;
    private Intent intent;

    public ContactItem(String text, String subText, int imageResId, Intent intent){
        this.text = text;
        this.subText = subText;
        this.imageResId = imageResId;
        this.intent = intent;

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubText() {
        return subText;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

}
