/*
 * Gson model holding one Updatestatus read from the JSON key "updatestatus". The getter returns
 * null when that key is absent.
 */
package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DBResponse {

    @SerializedName("updatestatus")
    @Expose
    private Updatestatus updatestatus;

    public Updatestatus getUpdatestatus() {
        return updatestatus;
    }

    public void setUpdatestatus(Updatestatus updatestatus) {
        this.updatestatus = updatestatus;
    }

}
