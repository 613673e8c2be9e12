package com.telririx.doclib.web.kdoc.data;

/**
 * The page's answer to a save: result "ok", or "nochange" when the document was not changed.
 */
public class KdocSaveData {
    /**
     * null when the answer holds no result key.
     */
    private String result;

    public String getResult() {
        return result;
    }
}
