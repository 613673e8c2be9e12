/*
 * Holds the upload request reply: the call's stateCode and, under data.uploadinfo, one
 * WpsUploadInfoBean for the upload that follows.
 */
package com.telririx.doclib.bean;

/**
 * Reply of a cloud upload request.
 */
public class WpsUploadRequestBean {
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
     * Inner holder that mirrors the reply's data object, which nests the upload info under the key
     * uploadinfo.
     */
    public static class DataBean {
        private WpsUploadInfoBean uploadinfo;

        public WpsUploadInfoBean getUploadinfo() {
            return uploadinfo;
        }

        public void setUploadinfo(WpsUploadInfoBean uploadinfo) {
            this.uploadinfo = uploadinfo;
        }

    }
}
