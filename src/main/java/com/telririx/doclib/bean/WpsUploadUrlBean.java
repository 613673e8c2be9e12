/*
 * Holds one upload_url string, reached from WpsUploadInfoBean through its put_auth field.
 */
package com.telririx.doclib.bean;

public class WpsUploadUrlBean {
    private String upload_url;

    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }
}
