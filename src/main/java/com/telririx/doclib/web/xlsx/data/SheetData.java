package com.telririx.doclib.web.xlsx.data;

import java.util.List;

/**
 * One sheet of a workbook, as the sheet page sends it and loads it again.
 */
public class SheetData {
    private String name;
    private List<CellData> celldata;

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
