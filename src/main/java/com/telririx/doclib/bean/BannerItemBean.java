package com.telririx.doclib.bean;

/**
 * The banner of a template page; type 6 opens the VIP page.
 */
public class BannerItemBean {
    private String imgUrl;
    /**
     * 6 opens the VIP page; an unset type reads as 0.
     */
    private int type;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
