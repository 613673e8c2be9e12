/*
 * Holds the upload commit reply; its data reuses WpsCreateFileBean.DataBean, so the result is an
 * open_fileid.
 */
package com.telririx.doclib.bean;

/**
 * Reply of a cloud upload commit.
 */
public class WpsUploadCommitBean {
    private int stateCode;
    private WpsCreateFileBean.DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public WpsCreateFileBean.DataBean getData() {
        return data;
    }

    public void setData(WpsCreateFileBean.DataBean data) {
        this.data = data;
    }
}
