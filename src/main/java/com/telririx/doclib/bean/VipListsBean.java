/*
 * Holds the VIP plan list reply: the call's stateCode and the plans as a list of VipBean under
 * data.
 */
package com.telririx.doclib.bean;

import java.util.List;

/**
 * Reply of the VIP plan list.
 */
public class VipListsBean {
    private int stateCode;
    private List<VipBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public List<VipBean> getData() {
        return data;
    }

    public void setData(List<VipBean> data) {
        this.data = data;
    }
}
