package com.telririx.doclib.web.xlsx.utils;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.web.xlsx.data.CellData;

/**
 * Which cells of a sheet are worth keeping when it is saved.
 */
public class SheetCellUtils {

    /**
     * A cell is kept when it has a value: a cell with no v, or with neither a text nor a format,
     * is dropped.
     */
    public static boolean isChangeOrNotEmpty(CellData cellData) {
        if (cellData == null || cellData.getV() == null) {
            return false;
        }
        return !StringUtils.isEmpty(cellData.getV().getM()) || cellData.getV().getCt() != null;
    }
}
