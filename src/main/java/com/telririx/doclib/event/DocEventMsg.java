/*
 * Carries one document event: its type code, the document id, a save flag and the document data,
 * each set through a setter before posting and read by the receiver.
 */
package com.telririx.doclib.event;

import com.telririx.doclib.web.xlsx.data.DocData;

/**
 * A document event for the home screen: 8001 save its data, 8002 updated, 8003 deleted,
 * 8004 moved, 8005 restored.
 */
public class DocEventMsg {
    private int type;
    private long docId;
    /**
     * Kept apart from type: setting one does not set the other.
     */
    private boolean save;
    private DocData docData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public DocData getDocData() {
        return docData;
    }

    public void setDocData(DocData docData) {
        this.docData = docData;
    }
}
