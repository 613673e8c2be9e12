package com.telririx.doclib.web.xlsx.callback;

/**
 * What the spreadsheet editor does for its footer and its own buttons; the web calls are handed on
 * to XlsxWebView.
 */
public interface OnXlsxListener {

    /**
     * 1: a tool panel opens (the page keeps its height, the keyboard hides); any other value shows
     * the keyboard.
     */
    void setKeyBoard(int index);

    /**
     * The web calls take the same arguments as the XlsxWebView methods of the same name.
     */
    void setSheetIndex(int index);

    void setSheetName(int index, String name);

    void setSheetDelete(int index);

    void setBold();

    void setItalic();

    void setUnderline();

    void setStrikeThrough();

    void setJustifyLeft();

    void setJustifyCenter();

    void setJustifyRight();

    void setVerticalTop();

    void setVerticalCenter();

    void setVerticalBottom();

    void setFontSize(int value);

    void setFontColor(String color);

    /**
     * XlsxWebView.setRangeBorder needs type, style and colour together, so each of these three has
     * to be joined with the other two current values.
     */
    void setBorderColor(String color);

    void setBorderType(String type);

    void setBorderStyle(int style);

    /**
     * Toggles the highlight of the selection.
     */
    void setBackgroundColor();

    void scrollCell();

    void setCellValue(String value);

    void clearCell();

    void create(int sheetIndex, String title, String data);

    void save(String type);

    void importData(String content, String name);

    /**
     * num: 0 above the selection, 1 below it.
     */
    void insertRow(int num);

    void deleteRow();

    /**
     * num: 0 left of the selection, 1 right of it.
     */
    void insertColumn(int num);

    void deleteColumn();

    void setRangeMerge();

    void cancelRangeMerge();

    void setNextCell();

    void setEnter();

    void undo();

    void redo();

    void sheetDestroy();

    void setThemeColor(String color, String rgba);

    void setCellImage(String base64);

    void delCellImage();

    /**
     * 1 gallery, 2 camera.
     */
    void onSelectPhoto(int type);

    void onDelPhoto();
}
