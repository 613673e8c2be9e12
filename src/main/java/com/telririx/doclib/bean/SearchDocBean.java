/*
 * A plain holder for one search hit, with its id, title, update time, type and a short
 * description, each read and written through a getter and setter.
 */
package com.telririx.doclib.bean;

/**
 * A document found by a search.
 */
public class SearchDocBean {
    /**
     * Under name-based mapping such as Gson's, this field reads the key "ID" with exactly this
     * casing.
     */
    private long ID;
    private String title;
    private long updateTime;
    private int type;
    private String describe;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
