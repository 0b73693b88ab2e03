/*
 * Gson model of an update status reply with six values, each under the JSON key of the same name.
 * Sizes and versions are kept as strings, so any numeric comparison needs parsing by the caller.
 * dbforceupdate is a Boolean object and is null, not false, when the key is missing, and unboxing
 * it directly in a condition would then throw.
 */
package dk.oblarel.dnature2.models.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Updatestatus {

    @SerializedName("dblatest")
    @Expose
    private String dblatest;
    /**
     * Kept as the text received. Nothing here parses it, so a non-numeric value passes through
     * unchanged.
     */
    @SerializedName("dbsize")
    @Expose
    private String dbsize;
    @SerializedName("binarysize")
    @Expose
    private String binarysize;
    /**
     * Boxed Boolean with three states: true, false, or null when absent from the reply.
     */
    @SerializedName("dbforceupdate")
    @Expose
    private Boolean dbforceupdate;
    /**
     * The two platform version strings sit side by side. Nothing here picks one by platform.
     */
    @SerializedName("iosversion")
    @Expose
    private String iosversion;
    @SerializedName("androidversion")
    @Expose
    private String androidversion;

    /**
     * 
     * @return
     *     The dblatest
     */
    public String getDblatest() {
        return dblatest;
    }

    /**
     * 
     * @param dblatest
     *     The dblatest
     */
    public void setDblatest(String dblatest) {
        this.dblatest = dblatest;
    }

    /**
     * 
     * @return
     *     The dbsize
     */
    public String getDbsize() {
        return dbsize;
    }

    /**
     * 
     * @param dbsize
     *     The dbsize
     */
    public void setDbsize(String dbsize) {
        this.dbsize = dbsize;
    }

    /**
     * 
     * @return
     *     The binarysize
     */
    public String getBinarysize() {
        return binarysize;
    }

    /**
     * 
     * @param binarysize
     *     The binarysize
     */
    public void setBinarysize(String binarysize) {
        this.binarysize = binarysize;
    }

    /**
     * 
     * @return
     *     The dbforceupdate
     */
    public Boolean getDbforceupdate() {
        return dbforceupdate;
    }

    /**
     * 
     * @param dbforceupdate
     *     The dbforceupdate
     */
    public void setDbforceupdate(Boolean dbforceupdate) {
        this.dbforceupdate = dbforceupdate;
    }

    /**
     * 
     * @return
     *     The iosversion
     */
    public String getIosversion() {
        return iosversion;
    }

    /**
     * 
     * @param iosversion
     *     The iosversion
     */
    public void setIosversion(String iosversion) {
        this.iosversion = iosversion;
    }

    /**
     * 
     * @return
     *     The androidversion
     */
    public String getAndroidversion() {
        return androidversion;
    }

    /**
     * 
     * @param androidversion
     *     The androidversion
     */
    public void setAndroidversion(String androidversion) {
        this.androidversion = androidversion;
    }

}
