package com.telririx.doclib.web.xlsx;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telririx.doclib.web.WebViewBase;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格: the sheet page (assets/sheet.html). Its answers come back through the JS interface XLSX
 * (JsXlsxCallbackReceiver); calls made before the page has finished loading wait in a queue and
 * run in order once it has.
 */
public class XlsxWebView extends WebViewBase {

    private static final String SETUP_HTML = "file:///android_asset/sheet.html";

    private static final String JS_CALLBACK = "XLSX";

    private boolean isReady = false;

    private final List<String> scripts = new ArrayList<>();

    public XlsxWebView(Context context) {
        this(context, null);
    }

    public XlsxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(JsXlsxCallbackReceiver.create(), JS_CALLBACK);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isReady = SETUP_HTML.equalsIgnoreCase(url);
                if (isReady) {
                    for (String script : scripts) {
                        execJavaScript(script);
                    }
                    scripts.clear();
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("console", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        loadUrl(SETUP_HTML);
    }

    public void setThemeColor(String color, String rgba) {
        exec("Sheet.setThemeColor('" + jsString(color) + "','" + jsString(rgba) + "');");
    }

    /**
     * data: the workbook as a JSON array of sheets, or "" for a new one.
     */
    public void create(int sheetIndex, String title, String data) {
        exec("Sheet.create(" + sheetIndex + ",'" + jsString(title) + "','" + jsString(data) + "');");
    }

    /**
     * content: a whole .xlsx file in Base64.
     */
    public void importData(String content, String name) {
        exec("Sheet.importData('" + jsString(content) + "','" + jsString(name) + "');");
    }

    /**
     * The page answers with setSheetXlsxSave and the .xlsx file in Base64.
     */
    public void save(String type) {
        exec("Sheet.save('" + jsString(type) + "');");
    }

    /**
     * An index equal to the number of sheets adds a sheet.
     */
    public void setSheetIndex(int index) {
        exec("Sheet.setSheetIndex(" + index + ");");
    }

    public void setSheetName(int index, String name) {
        exec("Sheet.setSheetName(" + index + ",'" + jsString(name) + "');");
    }

    public void setSheetDelete(int index) {
        exec("Sheet.setSheetDelete(" + index + ");");
    }

    public void setBold() {
        exec("Sheet.setBold();");
    }

    public void setItalic() {
        exec("Sheet.setItalic();");
    }

    public void setUnderline() {
        exec("Sheet.setUnderline();");
    }

    public void setStrikeThrough() {
        exec("Sheet.setStrikeThrough();");
    }

    public void setJustifyLeft() {
        exec("Sheet.setJustifyLeft();");
    }

    public void setJustifyCenter() {
        exec("Sheet.setJustifyCenter();");
    }

    public void setJustifyRight() {
        exec("Sheet.setJustifyRight();");
    }

    public void setVerticalTop() {
        exec("Sheet.setVerticalTop();");
    }

    public void setVerticalCenter() {
        exec("Sheet.setVerticalCenter();");
    }

    public void setVerticalBottom() {
        exec("Sheet.setVerticalBottom();");
    }

    public void setFontSize(int value) {
        exec("Sheet.setFontSize(" + value + ");");
    }

    public void setFontColor(String color) {
        exec("Sheet.setFontColor('" + jsString(color) + "');");
    }

    public void setRangeBorder(String type, int style, String color) {
        exec("Sheet.setRangeBorder('" + jsString(type) + "'," + style + ",'" + jsString(color) + "');");
    }

    /**
     * color "" clears the background.
     */
    public void setBackgroundColor(String color) {
        exec("Sheet.setBackgroundColor('" + jsString(color) + "');");
    }

    public void scrollCell() {
        exec("Sheet.scrollCell();");
    }

    public void setCellValue(String value) {
        exec("Sheet.setCellValue('" + jsString(value) + "');");
    }

    public void clearCell() {
        exec("Sheet.clearCell();");
    }

    public void insertRow(int num) {
        exec("Sheet.insertRow(" + num + ");");
    }

    public void deleteRow() {
        exec("Sheet.deleteRow();");
    }

    public void insertColumn(int num) {
        exec("Sheet.insertColumn(" + num + ");");
    }

    public void deleteColumn() {
        exec("Sheet.deleteColumn();");
    }

    public void setRangeMerge() {
        exec("Sheet.setRangeMerge();");
    }

    public void cancelRangeMerge() {
        exec("Sheet.cancelRangeMerge();");
    }

    public void setNextCell() {
        exec("Sheet.setNextCell();");
    }

    public void setEnter() {
        exec("Sheet.setEnter();");
    }

    public void undo() {
        exec("Sheet.undo();");
    }

    public void redo() {
        exec("Sheet.redo();");
    }

    public void sheetDestroy() {
        exec("Sheet.sheetDestroy();");
    }

    /**
     * base64: the picture as a data URL or bare Base64 (taken as JPEG).
     */
    public void setCellImage(String base64) {
        exec("Sheet.setCellImage('" + jsString(base64) + "');");
    }

    public void delCellImage() {
        exec("Sheet.delCellImage();");
    }

    public void initScale(float ratio) {
        exec("Sheet.initScale(" + ratio + ");");
    }

    /**
     * Runs the script on the UI thread, or queues it while the page is still loading.
     */
    protected void exec(final String script) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    exec(script);
                }
            });
            return;
        }
        if (isReady) {
            execJavaScript(script);
        } else {
            scripts.add(script);
        }
    }

    private void execJavaScript(String script) {
        evaluateJavascript("javascript:" + script, null);
    }

    private static String jsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
