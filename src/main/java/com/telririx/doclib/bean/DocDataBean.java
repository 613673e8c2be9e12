package com.telririx.doclib.bean;

/**
 * Content of a document's JSON file.
 */
public class DocDataBean {
    /**
     * The whole content as one string; null until set.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
