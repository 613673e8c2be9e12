/*
 * Holds the login reply: stateCode, a msg string and the user under data, the same user shape that
 * the session reply carries.
 */
package com.telririx.doclib.bean;

/**
 * Reply of the login and start calls; data is the user.
 */
public class UserLoginBean {
    private int stateCode;
    private String msg;
    private UserBean data;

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

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
