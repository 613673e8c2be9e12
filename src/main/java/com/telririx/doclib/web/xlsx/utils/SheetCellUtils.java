package com.telririx.doclib.web.xlsx.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.web.xlsx.data.CellData;

/**
 * Which cells of a sheet are worth keeping when it is saved.
 */
public class SheetCellUtils {

    /**
     * A cell is kept when it has a text, a raw value or a style (any key of v besides ct and m):
     * a cell with no v, or whose v holds only a format, is dropped.
     */
    public static boolean isChangeOrNotEmpty(CellData cellData) {
        if (cellData == null || cellData.getV() == null) {
            return false;
        }
        // A cell with text is kept without building the JSON tree.
        if (!StringUtils.isEmpty(cellData.getV().getM())) {
            return true;
        }
        // Gson leaves out null fields, so only keys present remain: {ct, m:""} is dropped, {m:"",
        // bl:1} is kept.
        JsonObject v = new Gson().toJsonTree(cellData.getV()).getAsJsonObject();
        v.remove("ct");
        v.remove("m");
        return v.size() > 0;
    }
}
