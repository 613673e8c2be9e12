/*
 * Implemented by the screen hosting the sheet and registered on JsXlsxCallbackReceiver. Arguments
 * arrive exactly as the page sent them; even indexes and counts come as strings, so implementers
 * parse them.
 */
package com.telririx.doclib.web.xlsx.callback;

/**
 * What the sheet page reports, through JsXlsxCallbackReceiver; called on the page's bridge thread.
 */
public interface OnJsXlsxCallbackListener {

    void setSelectCell(boolean isSelect);

    void onDbclickCell();

    void setCellVal(String value);

    void setCellTag(String cellTag);

    void setRangeWH(String rangeJson);

    void setSelectSheet(String index);

    void setSheetName(String json);

    void setSheetDeleteIndex(String index);

    void setSheetMaxNum(String num);

    void setSheetActive(String list);

    void setXlsxData(String data);

    void setStyles(String stylesJson);

    void setBorderCall(String border);

    /**
     * Base64 .xlsx produced in answer to a save call.
     */
    void setSheetXlsxSave(String base64);

    void setSheetZoom(String value);

    void setSheetScale(String name);
}
