/*
 * Wraps upload details: an untyped headers value and a put_auth bean whose only field is
 * upload_url.
 */
package com.telririx.doclib.bean;

public class WpsUploadInfoBean {
    /**
     * Typed Object, so any value fits, and readers must check or cast it before use.
     */
    private Object headers;
    private WpsUploadUrlBean put_auth;

    public Object getHeaders() {
        return headers;
    }

    public void setHeaders(Object headers) {
        this.headers = headers;
    }

    public WpsUploadUrlBean getPut_auth() {
        return put_auth;
    }

    public void setPut_auth(WpsUploadUrlBean put_auth) {
        this.put_auth = put_auth;
    }
}
