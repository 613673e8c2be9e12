/*
 * Carries a state code and an AppBean payload as plain fields, each read and written through
 * paired getters and setters with no checks.
 */
package com.telririx.doclib.bean;

/**
 * Reply of v1/app/info.
 */
public class AppInfoBean {
    private int stateCode;
    private AppBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public AppBean getData() {
        return data;
    }

    public void setData(AppBean data) {
        this.data = data;
    }
}
