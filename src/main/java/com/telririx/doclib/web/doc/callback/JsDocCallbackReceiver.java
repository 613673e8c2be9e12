/*
 * Bridges calls from page script to the native side. One shared receiver forwards each call
 * unchanged to the current listener and drops it when no listener is set.
 */
package com.telririx.doclib.web.doc.callback;

import android.webkit.JavascriptInterface;

/**
 * The object the rich-text pages (editor and preview) reach as "EQ"; each call is handed to the
 * listener the hosting screen sets.
 */
public class JsDocCallbackReceiver {

    /**
     * One instance serves every page, so setting a listener replaces any listener an earlier
     * screen set.
     */
    private static JsDocCallbackReceiver receiver;

    private OnJsDocCallbackListener onJsDocCallbackListener;

    public static synchronized JsDocCallbackReceiver create() {
        if (receiver == null) {
            receiver = new JsDocCallbackReceiver();
        }
        return receiver;
    }

    public void setOnJsDocCallbackListener(OnJsDocCallbackListener onJsDocCallbackListener) {
        this.onJsDocCallbackListener = onJsDocCallbackListener;
    }

    /**
     * Bridge methods run on a WebView thread rather than the UI thread, so the listener must move
     * any UI work to the UI thread itself.
     */
    @JavascriptInterface
    public void onContentChange(String html) {
        if (onJsDocCallbackListener != null)
            onJsDocCallbackListener.onContentChange(html);
    }

    @JavascriptInterface
    public void onEditStatus(String status) {
        if (onJsDocCallbackListener != null)
            onJsDocCallbackListener.onEditStatus(status);
    }

    @JavascriptInterface
    public void onHtml(String id, String html) {
        if (onJsDocCallbackListener != null)
            onJsDocCallbackListener.onHtml(id, html);
    }

    @JavascriptInterface
    public void onExport(String type, String action, String fileName, String base64) {
        if (onJsDocCallbackListener != null)
            onJsDocCallbackListener.onExport(type, action, fileName, base64);
    }
}
