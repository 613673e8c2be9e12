package com.telririx.doclib.wps.requset;

/**
 * What an upload hands on to the upload commit: the file's SHA-1 and the ETag of the PUT.
 */
public class UploadCommitData {
    public String fsha1;
    /**
     * Null when the PUT response has no ETag header.
     */
    public String etag;
}
