/*
 * Holds the parsed order status reply: the call's stateCode at the top level and, under data, the
 * order's own status and type plus, for a VIP order, the membership it grants.
 */
package com.telririx.doclib.bean;

/**
 * Reply of the order status: status 1 is paid; type 1 is a VIP order, whose userVip is
 * the new membership.
 */
public class OrderStatusBean {
    /**
     * Result code of the call itself, separate from the order's status inside data.
     */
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
     * Inner holder that mirrors the reply's data object.
     */
    public static class DataBean {
        private int status;
        private int type;
        private UserVipBean userVip;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserVipBean getUserVip() {
            return userVip;
        }

        public void setUserVip(UserVipBean userVip) {
            this.userVip = userVip;
        }

    }
}
