package com.telririx.doclib.web.xlsx.data;

import java.util.List;

/**
 * A document's content as an editor hands it on: the workbook's sheets (data), the rich text
 * (html) or the picture (base64), with the title the content gives.
 */
public class DocData {
    /**
     * Each field stays null until set, so a reader checks the one its editor fills.
     */
    private String title;
    private String html;
    private String base64;
    private List<SheetData> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public List<SheetData> getData() {
        return data;
    }

    public void setData(List<SheetData> data) {
        this.data = data;
    }
}
