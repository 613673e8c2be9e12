/*
 * Holds a cloud file link reply: the call's stateCode and, under data, one WpsFileLinkBean.
 */
package com.telririx.doclib.bean;

/**
 * Reply of a cloud file link.
 */
public class WpsAppFileLinkBean {
    private int stateCode;
    private WpsFileLinkBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public WpsFileLinkBean getData() {
        return data;
    }

    public void setData(WpsFileLinkBean data) {
        this.data = data;
    }
}
