/*
 * A plain holder whose fields start as null, 0 and null until set. XlsxFooterView.setBorderData
 * turns them into the tags "style:<n>" and "bcolor:<colour>" to mark the matching border buttons.
 */
package com.telririx.doclib.web.xlsx.data;

/**
 * Border the footer shows: type (border-all, border-left, ...), style (1 thin, 4 dash-dot,
 * 13 thick) and colour.
 */
public class BorderData {
    private String borderType;
    private int borderStyle;
    private String borderColor;

    public String getBorderType() {
        return borderType;
    }

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }
}
