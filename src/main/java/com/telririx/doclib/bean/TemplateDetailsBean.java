/*
 * Wraps one template reply: a stateCode for the call and, under data, the single TemplateBean it
 * describes.
 */
package com.telririx.doclib.bean;

/**
 * Reply of a template's details.
 */
public class TemplateDetailsBean {
    private int stateCode;
    private TemplateBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public TemplateBean getData() {
        return data;
    }

    public void setData(TemplateBean data) {
        this.data = data;
    }
}
