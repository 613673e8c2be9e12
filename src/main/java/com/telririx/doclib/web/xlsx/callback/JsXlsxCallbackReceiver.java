/*
 * A single shared object is registered as the page's XLSX interface. Each @JavascriptInterface
 * method passes its argument unchanged to the current listener, or drops it when none is set.
 * Values arrive as the page sends them, mostly strings holding JSON or numbers; parsing is left to
 * the listener. Calls come on WebView's bridge thread, so listeners must post UI changes to the
 * main thread.
 */
package com.telririx.doclib.web.xlsx.callback;

import android.webkit.JavascriptInterface;

/**
 * The sheet page's JS interface (XLSX): one object for the whole app, handing each call to the
 * screen that set itself as listener last.
 */
public class JsXlsxCallbackReceiver {

    /**
     * Created on the first create() and shared by every sheet view afterwards.
     */
    private static JsXlsxCallbackReceiver receiver;

    /**
     * Replaced by each setOnJsCallbackListener; null stops delivery.
     */
    private OnJsXlsxCallbackListener onJsXlsxCallbackListener;

    /**
     * Synchronized so that concurrent first calls still yield one instance.
     */
    public static synchronized JsXlsxCallbackReceiver create() {
        if (receiver == null) {
            receiver = new JsXlsxCallbackReceiver();
        }
        return receiver;
    }

    /**
     * Only the latest listener receives events; an earlier screen stops hearing from the page once
     * another one registers.
     */
    public void setOnJsCallbackListener(OnJsXlsxCallbackListener onJsXlsxCallbackListener) {
        this.onJsXlsxCallbackListener = onJsXlsxCallbackListener;
    }

    @JavascriptInterface
    public void setSelectCell(boolean isSelect) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSelectCell(isSelect);
    }

    @JavascriptInterface
    public void onDbclickCell() {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.onDbclickCell();
    }

    @JavascriptInterface
    public void setCellVal(String value) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setCellVal(value);
    }

    @JavascriptInterface
    public void setCellTag(String cellTag) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setCellTag(cellTag);
    }

    /**
     * JSON with width and height of the selected range, as RangeWHData reads it.
     */
    @JavascriptInterface
    public void setRangeWH(String rangeJson) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setRangeWH(rangeJson);
    }

    @JavascriptInterface
    public void setSelectSheet(String index) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSelectSheet(index);
    }

    @JavascriptInterface
    public void setSheetName(String json) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSheetName(json);
    }

    @JavascriptInterface
    public void setSheetDeleteIndex(String index) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSheetDeleteIndex(index);
    }

    @JavascriptInterface
    public void setSheetMaxNum(String num) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSheetMaxNum(num);
    }

    @JavascriptInterface
    public void setSheetActive(String list) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSheetActive(list);
    }

    @JavascriptInterface
    public void setXlsxData(String data) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setXlsxData(data);
    }

    /**
     * JSON of the selected cell's style, as StylesData reads it.
     */
    @JavascriptInterface
    public void setStyles(String stylesJson) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setStyles(stylesJson);
    }

    @JavascriptInterface
    public void setBorderCall(String border) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setBorderCall(border);
    }

    /**
     * Answer to XlsxWebView.save: the .xlsx file in Base64.
     */
    @JavascriptInterface
    public void setSheetXlsxSave(String base64) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSheetXlsxSave(base64);
    }

    @JavascriptInterface
    public void setSheetZoom(String value) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSheetZoom(value);
    }

    @JavascriptInterface
    public void setSheetScale(String name) {
        if (onJsXlsxCallbackListener != null) onJsXlsxCallbackListener.setSheetScale(name);
    }
}
