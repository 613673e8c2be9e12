package com.telririx.doclib.web.kdoc.data;

/**
 * A cloud file as the page and the drive reply give it: its id, file and group ids, and its
 * download addresses.
 */
public class FileInfoData {
    /**
     * Field names follow the JSON keys of the page and the drive reply, static_url's underscore
     * included.
     */
    private String id;
    private String fileid;
    private String groupid;
    private String url;
    private String static_url;

    public String getId() {
        return id;
    }

    public String getFileid() {
        return fileid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatic_url(String static_url) {
        this.static_url = static_url;
    }
}
