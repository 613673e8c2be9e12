package com.telririx.doclib.event;

/**
 * An order event for the home screen: 6000 check the status of order no.
 */
public class OrderEventMsg {
    private int type;
    /**
     * The order number as text, for the type 6000 status check.
     */
    private String no;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }
}
