/*
 * Pairs a file name with a link URL, both plain strings that stay null until set.
 */
package com.telririx.doclib.bean;

public class WpsFileLinkBean {
    private String file_name;
    private String link_url;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
