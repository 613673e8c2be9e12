/*
 * Holds app-wide settings as plain properties: strings, int flags, a long stamp and two nested
 * beans. Each property is read and written only through its getter and setter, with no checks or
 * conversion. The class implements Serializable, and so do both nested types, TempUrlBean and
 * VerCodeBean, so a whole AppBean can go through Java serialization. No serialVersionUID is
 * declared, so the JVM derives one from the class shape. Adding, removing or retyping a field
 * therefore makes copies serialized earlier fail to load.
 */
package com.telririx.doclib.bean;

import java.io.Serializable;

public class AppBean implements Serializable {
    /**
     * Underscored field names are mirrored exactly in their getter and setter names, so renaming a
     * field renames its accessors too.
     */
    private String wps_appid;
    /**
     * Int flags start at 0 and String fields at null until set, so an AppBean that was never
     * populated reads isV3Cloud, repair and mustUp as 0.
     */
    private int isV3Cloud;
    private String wps_redirect_uri;
    private String wps_islogin_url;
    /**
     * A long, so it holds values past the int limit of 2,147,483,647.
     */
    private long periodStamp;
    private String baseUrl;
    private String wxPayUrl;
    private String temp_list_suffix;
    /**
     * Nested beans stay null until set, and getTemp() and getV3Code() return that null rather than
     * an empty bean.
     */
    private TempUrlBean temp;
    private String jsFontUrl;
    private VerCodeBean v3Code;
    private int repair;
    private String repairDesc;
    private String repairTime;
    private int mustUp;
    private String upDesc;
    //小程序id
    private String mpId;

    public String getWps_appid() {
        return wps_appid;
    }

    public void setWps_appid(String wps_appid) {
        this.wps_appid = wps_appid;
    }

    public int getIsV3Cloud() {
        return isV3Cloud;
    }

    public void setIsV3Cloud(int isV3Cloud) {
        this.isV3Cloud = isV3Cloud;
    }

    public String getWps_redirect_uri() {
        return wps_redirect_uri;
    }

    public void setWps_redirect_uri(String wps_redirect_uri) {
        this.wps_redirect_uri = wps_redirect_uri;
    }

    public String getWps_islogin_url() {
        return wps_islogin_url;
    }

    public void setWps_islogin_url(String wps_islogin_url) {
        this.wps_islogin_url = wps_islogin_url;
    }

    public long getPeriodStamp() {
        return periodStamp;
    }

    public void setPeriodStamp(long periodStamp) {
        this.periodStamp = periodStamp;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getWxPayUrl() {
        return wxPayUrl;
    }

    public void setWxPayUrl(String wxPayUrl) {
        this.wxPayUrl = wxPayUrl;
    }

    public String getTemp_list_suffix() {
        return temp_list_suffix;
    }

    public void setTemp_list_suffix(String temp_list_suffix) {
        this.temp_list_suffix = temp_list_suffix;
    }

    public TempUrlBean getTemp() {
        return temp;
    }

    public void setTemp(TempUrlBean temp) {
        this.temp = temp;
    }

    public String getJsFontUrl() {
        return jsFontUrl;
    }

    public void setJsFontUrl(String jsFontUrl) {
        this.jsFontUrl = jsFontUrl;
    }

    public VerCodeBean getV3Code() {
        return v3Code;
    }

    public void setV3Code(VerCodeBean v3Code) {
        this.v3Code = v3Code;
    }

    public int getRepair() {
        return repair;
    }

    public void setRepair(int repair) {
        this.repair = repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }

    public int getMustUp() {
        return mustUp;
    }

    public void setMustUp(int mustUp) {
        this.mustUp = mustUp;
    }

    public String getUpDesc() {
        return upDesc;
    }

    public void setUpDesc(String upDesc) {
        this.upDesc = upDesc;
    }

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }
}
