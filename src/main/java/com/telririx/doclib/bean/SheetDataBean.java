/*
 * Wraps a single sheetData string, null until set, behind a getter and setter.
 */
package com.telririx.doclib.bean;

public class SheetDataBean {
    private String sheetData;

    public String getSheetData() {
        return sheetData;
    }

    public void setSheetData(String sheetData) {
        this.sheetData = sheetData;
    }
}
