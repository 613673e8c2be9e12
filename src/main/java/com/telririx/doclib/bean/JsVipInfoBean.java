package com.telririx.doclib.bean;

import java.util.List;

/**
 * What the recharge page is handed: the nickname and the plans.
 */
public class JsVipInfoBean {
    private String nickname;
    /**
     * The plans in the order they were added; null when unset.
     */
    private List<JsVipBean> data;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<JsVipBean> getData() {
        return data;
    }

    public void setData(List<JsVipBean> data) {
        this.data = data;
    }
}
