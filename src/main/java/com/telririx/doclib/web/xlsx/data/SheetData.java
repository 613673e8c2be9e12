package com.telririx.doclib.web.xlsx.data;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * One sheet of a workbook, as the sheet page sends it and loads it again: its name, its size in
 * rows and columns, its cells, and config (merge, rowlen, columnlen), kept as the page wrote it
 * (only the page reads row, column and config).
 */
public class SheetData {
    private String name;
    /**
     * Boxed, and config kept as JsonElement, so absent values stay absent and the page gets back
     * what it wrote.
     */
    private Integer row;
    private Integer column;
    private List<CellData> celldata;
    private JsonElement config;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CellData> getCelldata() {
        return celldata;
    }

    public void setCelldata(List<CellData> celldata) {
        this.celldata = celldata;
    }
}
