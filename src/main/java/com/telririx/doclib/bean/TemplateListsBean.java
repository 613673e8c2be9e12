/*
 * Holds one page of templates as a list under data, beside the call's stateCode; data stays null
 * if the reply has no data key.
 */
package com.telririx.doclib.bean;

import java.util.List;

/**
 * Reply of a template list page.
 */
public class TemplateListsBean {
    private int stateCode;
    private List<TemplateBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public List<TemplateBean> getData() {
        return data;
    }

    public void setData(List<TemplateBean> data) {
        this.data = data;
    }
}
