/*
 * Holds the cloud office token reply: the call's stateCode and, under data, an access token, a
 * refresh token and the appid.
 */
package com.telririx.doclib.bean;

/**
 * Reply of the cloud office token call.
 */
public class WpsAccessTokenBean {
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
     * WpsRefreshAccessTokenBean reuses this class as its data, so both replies share one field
     * layout, and a change here changes both.
     */
    public static class DataBean {
        private String access_token;
        private String refresh_token;
        private String appid;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

    }
}
