/*
 * Holds the reply that gives a cloud file's download address: the call's stateCode and, under
 * data, the URL.
 */
package com.telririx.doclib.bean;

/**
 * Reply of a cloud file download URL.
 */
public class WpsAppDownloadUrlBean {
    private int stateCode;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Inner holder that mirrors the reply's data object; its only field is the URL string.
     */
    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
