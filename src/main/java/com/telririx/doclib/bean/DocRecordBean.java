/*
 * Keeps a state code and a message string from the reply, each read and written through plain
 * accessors.
 */
package com.telririx.doclib.bean;

/**
 * Reply of the usage record call.
 */
public class DocRecordBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
