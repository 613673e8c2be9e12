package com.telririx.doclib.bean;

/**
 * Reply of a cloud upload commit.
 */
public class WpsUploadCommitBean {
    private int stateCode;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String open_fileid;

        public String getOpen_fileid() {
            return open_fileid;
        }

        public void setOpen_fileid(String open_fileid) {
            this.open_fileid = open_fileid;
        }

    }
}
