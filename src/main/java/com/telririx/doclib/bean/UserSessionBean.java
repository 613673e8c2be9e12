package com.telririx.doclib.bean;

/**
 * Reply of the session refresh; data is the user.
 */
public class UserSessionBean {
    private int stateCode;
    /**
     * The refreshed user, in the same shape as the login reply's data.
     */
    private UserBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
