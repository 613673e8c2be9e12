package com.telririx.doclib.bean;

/**
 * A user's membership: vipEndTime in seconds and the plan id.
 */
public class UserVipBean {
    /**
     * In seconds. Multiply by 1000 before comparing with System.currentTimeMillis().
     */
    private long vipEndTime;
    private int vipId;

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }
}
