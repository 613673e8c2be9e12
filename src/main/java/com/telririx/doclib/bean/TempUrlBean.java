/*
 * Groups three URL strings, one per pptx, docx and xlsx field, with plain accessors.
 */
package com.telririx.doclib.bean;

import java.io.Serializable;

/**
 * Must stay Serializable because AppBean holds one in its temp field; otherwise serializing an
 * AppBean with temp set would fail.
 */
public class TempUrlBean implements Serializable {
    private String pptxUrl;
    private String docxUrl;
    private String xlsxUrl;

    public String getPptxUrl() {
        return pptxUrl;
    }

    public void setPptxUrl(String pptxUrl) {
        this.pptxUrl = pptxUrl;
    }

    public String getDocxUrl() {
        return docxUrl;
    }

    public void setDocxUrl(String docxUrl) {
        this.docxUrl = docxUrl;
    }

    public String getXlsxUrl() {
        return xlsxUrl;
    }

    public void setXlsxUrl(String xlsxUrl) {
        this.xlsxUrl = xlsxUrl;
    }
}
