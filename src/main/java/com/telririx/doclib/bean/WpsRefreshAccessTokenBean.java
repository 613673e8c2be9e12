/*
 * Holds the refreshed cloud office token; its data reuses WpsAccessTokenBean.DataBean, so a
 * refresh yields the same access token, refresh token and appid fields.
 */
package com.telririx.doclib.bean;

/**
 * Reply of the cloud office token refresh.
 */
public class WpsRefreshAccessTokenBean {
    private int stateCode;
    private WpsAccessTokenBean.DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public WpsAccessTokenBean.DataBean getData() {
        return data;
    }

    public void setData(WpsAccessTokenBean.DataBean data) {
        this.data = data;
    }
}
