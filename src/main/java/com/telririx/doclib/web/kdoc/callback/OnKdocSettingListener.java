package com.telririx.doclib.web.kdoc.callback;

/**
 * The calls the cloud-document page view sends into kdoc.html.
 */
public interface OnKdocSettingListener {

    /**
     * Same pair of calls as OnKdocListener, aimed at kdoc.html.
     */
    void loadKdocUrl(String url);

    void saveKdoc();
}
