package com.telririx.doclib.web.kdoc.callback;

/**
 * What the cloud-document screen asks of its page: open a document link, save the document.
 */
public interface OnKdocListener {

    void loadKdocUrl(String kdocUrl);

    /**
     * The page's answer comes back through setKdocSave.
     */
    void saveKdoc();
}
