/*
 * Holds a state code and one CustomerBean payload, each behind a plain getter and setter with no
 * checks.
 */
package com.telririx.doclib.bean;

/**
 * Reply of the customer service list.
 */
public class CustomerListsBean {
    private int stateCode;
    private CustomerBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public CustomerBean getData() {
        return data;
    }

    public void setData(CustomerBean data) {
        this.data = data;
    }
}
