/*
 * Wraps a state code and the list of categories, each a CategoryBean with its own items; the list
 * reference is stored and returned as is.
 */
package com.telririx.doclib.bean;

import java.util.List;

/**
 * Reply of the template categories.
 */
public class CategoryListsBean {
    private int stateCode;
    private List<CategoryBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public List<CategoryBean> getData() {
        return data;
    }

    public void setData(List<CategoryBean> data) {
        this.data = data;
    }
}
