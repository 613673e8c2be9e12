/*
 * Hosts the sheet page and turns each sheet operation into a "Sheet.xxx(...)" script. String
 * arguments go through HtmlUtils.changeStr and are wrapped in single quotes; numbers are
 * concatenated bare. Every script passes through exec, which moves to the main thread and then
 * either runs the script or queues it until onPageFinished reports the setup page. The queue is
 * then run in call order and emptied. Results never return from these methods; the page answers
 * later through the shared XLSX receiver.
 */
package com.telririx.doclib.web.xlsx;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telririx.doclib.utils.HtmlUtils;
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

    /**
     * Also compared case-insensitively with each finished URL; only a match marks the page ready.
     */
    private static final String SETUP_HTML = "file:///android_asset/sheet.html";

    /**
     * Name under which the page's script sees the receiver object.
     */
    private static final String JS_CALLBACK = "XLSX";

    /**
     * Read and written only on the main thread: exec moves there first, and WebViewClient
     * callbacks run there.
     */
    private boolean isReady = false;

    /**
     * Scripts called before the page was ready, oldest first; touched only on the main thread, so
     * it needs no lock.
     */
    private final List<String> scripts = new ArrayList<>();

    public XlsxWebView(Context context) {
        this(context, null);
    }

    public XlsxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The receiver is the app-wide singleton, so every XlsxWebView shares it and answers reach
        // whichever listener registered last.
        addJavascriptInterface(JsXlsxCallbackReceiver.create(), JS_CALLBACK);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any other URL finishing resets readiness, so later calls queue again until
                // sheet.html loads once more.
                isReady = SETUP_HTML.equalsIgnoreCase(url);
                if (isReady) {
                    // Calls execJavaScript directly, not exec, so the queued scripts run now
                    // instead of being queued again.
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
                // Every console message of the page is logged at error level under the tag
                // "console".
                Log.e("console", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Loaded only after both clients are set, so the client above sees this page finish and
        // flushes the queue.
        loadUrl(SETUP_HTML);
    }

    public void setThemeColor(String color, String rgba) {
        // For example, setThemeColor("#0188fb", x) builds "Sheet.setThemeColor('#0188fb','…');"
        // with x passed through changeStr.
        exec("Sheet.setThemeColor('" + HtmlUtils.changeStr(color) + "','" + HtmlUtils.changeStr(rgba) + "');");
    }

    /**
     * data: the workbook as a JSON array of sheets, or "" for a new one.
     */
    public void create(int sheetIndex, String title, String data) {
        // For example, create(0, "Book", "") builds "Sheet.create(0,'Book','');".
        exec("Sheet.create(" + sheetIndex + ",'" + HtmlUtils.changeStr(title) + "','" + HtmlUtils.changeStr(data) + "');");
    }

    /**
     * content: a whole .xlsx file in Base64.
     */
    public void importData(String content, String name) {
        exec("Sheet.importData('" + HtmlUtils.changeStr(content) + "','" + HtmlUtils.changeStr(name) + "');");
    }

    /**
     * The page answers with setSheetXlsxSave and the .xlsx file in Base64.
     */
    public void save(String type) {
        exec("Sheet.save('" + HtmlUtils.changeStr(type) + "');");
    }

    /**
     * An index equal to the number of sheets adds a sheet.
     */
    public void setSheetIndex(int index) {
        // The index is written unquoted, so setSheetIndex(2) builds "Sheet.setSheetIndex(2);".
        exec("Sheet.setSheetIndex(" + index + ");");
    }

    public void setSheetName(int index, String name) {
        exec("Sheet.setSheetName(" + index + ",'" + HtmlUtils.changeStr(name) + "');");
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
        exec("Sheet.setFontColor('" + HtmlUtils.changeStr(color) + "');");
    }

    public void setRangeBorder(String type, int style, String color) {
        // Only style is unquoted: ("border-all", 1, "#000000") builds
        // "Sheet.setRangeBorder('border-all',1,'#000000');".
        exec("Sheet.setRangeBorder('" + HtmlUtils.changeStr(type) + "'," + style + ",'" + HtmlUtils.changeStr(color) + "');");
    }

    /**
     * color "" clears the background.
     */
    public void setBackgroundColor(String color) {
        exec("Sheet.setBackgroundColor('" + HtmlUtils.changeStr(color) + "');");
    }

    public void scrollCell() {
        exec("Sheet.scrollCell();");
    }

    public void setCellValue(String value) {
        exec("Sheet.setCellValue('" + HtmlUtils.changeStr(value) + "');");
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
        exec("Sheet.setCellImage('" + HtmlUtils.changeStr(base64) + "');");
    }

    public void delCellImage() {
        exec("Sheet.delCellImage();");
    }

    public void initScale(float ratio) {
        // The float goes in as Java prints it: 1.5f becomes "Sheet.initScale(1.5);".
        exec("Sheet.initScale(" + ratio + ");");
    }

    /**
     * Runs the script on the UI thread, or queues it while the page is still loading.
     */
    protected void exec(final String script) {
        // A WebView must be driven from the UI thread, and callers may run on the bridge thread.
        // Posting re-enters exec on the main thread, and posted calls run in the order they were
        // posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    exec(script);
                }
            });
            return;
        }
        // Before the page is ready the script waits in the queue, so the page never receives a
        // Sheet call it cannot yet handle.
        if (isReady) {
            execJavaScript(script);
        } else {
            scripts.add(script);
        }
    }

    private void execJavaScript(String script) {
        // The callback is null, so any value the script returns is discarded.
        evaluateJavascript("javascript:" + script, null);
    }
}
