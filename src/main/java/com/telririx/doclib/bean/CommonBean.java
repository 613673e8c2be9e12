package com.telririx.doclib.bean;

/**
 * Reply that carries only a state and a message.
 */
public class CommonBean {
    private int stateCode;
    /**
     * msg is null when the reply carries none; stateCode then defaults to 0.
     */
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
