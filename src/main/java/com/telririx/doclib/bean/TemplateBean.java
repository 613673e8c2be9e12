/*
 * Describes one template as a serializable bag of properties: identity, text, image and file URLs,
 * counters, int flags, a price and a video address. Every getter returns the stored field as is
 * and every setter overwrites it without validation, so any int is accepted, negatives included.
 */
package com.telririx.doclib.bean;

import java.io.Serializable;

public class TemplateBean implements Serializable {
    /**
     * A bean never given an id reads 0, the same value an unset counter or flag returns, so 0
     * alone does not show whether a value was set.
     */
    private int id;
    private String name;
    private String description;
    private String imgUrl;
    private String fileUrl;
    private int useNum;
    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String updateTime;
    private int broNum;
    private int colNum;
    private int recommend;
    private int categoryItemId;
    /**
     * isCloud and isVip are ints, not booleans, so callers compare numbers; nothing here limits
     * them to 0 and 1.
     */
    private int isCloud;
    private int isVip;
    /**
     * Stored as float, which cannot hold most decimal amounts exactly: setPrice(0.1f) stores about
     * 0.100000001, so comparisons and sums may show rounding.
     */
    private float price;
    private String videoAddr;
    /**
     * Separate from fileUrl; setting one leaves the other unchanged.
     */
    private String tempFileUrl;

    public String getTempFileUrl() {
        return tempFileUrl;
    }

    public void setTempFileUrl(String tempFileUrl) {
        this.tempFileUrl = tempFileUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getBroNum() {
        return broNum;
    }

    public void setBroNum(int broNum) {
        this.broNum = broNum;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getCategoryItemId() {
        return categoryItemId;
    }

    public void setCategoryItemId(int categoryItemId) {
        this.categoryItemId = categoryItemId;
    }

    public int getIsCloud() {
        return isCloud;
    }

    public void setIsCloud(int isCloud) {
        this.isCloud = isCloud;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getVideoAddr() {
        return videoAddr;
    }

    public void setVideoAddr(String videoAddr) {
        this.videoAddr = videoAddr;
    }
}
