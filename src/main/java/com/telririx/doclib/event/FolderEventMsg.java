package com.telririx.doclib.event;

/**
 * A folder event for the home screen: 9001 a folder changed.
 */
public class FolderEventMsg {
    private int type;
    /**
     * The folder that changed, for type 9001.
     */
    private long folderId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }
}
