/*
 * A single shared receiver forwards cloud-document events to whichever listener was set last. The
 * page reaches only the four @JavascriptInterface methods. The view calls executeCallback for
 * links it intercepts and onFileChooser for file inputs. Every call is dropped while no listener
 * is set.
 */
package com.telririx.doclib.web.kdoc.callback;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The "KDOC" object of kdoc.html: hands the page's calls and the view's intercepted links to the
 * screen that listens. One instance for the app.
 */
public class JsKdocCallbackReceiver {
    /**
     * Created on the first call to create() and reused afterwards.
     */
    private static JsKdocCallbackReceiver jsKdocCallbackReceiver;
    /**
     * Only one listener at a time; each set replaces the previous one, and null detaches it.
     */
    private OnKdocCallbackListener onKdocCallbackListener;

    /**
     * Synchronized so that two threads calling create() for the first time cannot build two
     * instances.
     */
    public static synchronized JsKdocCallbackReceiver create() {
        if (jsKdocCallbackReceiver == null)
            jsKdocCallbackReceiver = new JsKdocCallbackReceiver();
        return jsKdocCallbackReceiver;
    }

    public void setOnKdocCallbackListener(OnKdocCallbackListener onKdocCallbackListener) {
        this.onKdocCallbackListener = onKdocCallbackListener;
    }

    /**
     * 拦截的链接回调
     *
     * @param key   AUTH、LOGIN、BACK、REPORT、MEETING
     * @param value 链接
     */
    public void executeCallback(String key, String value) {
        // With no listener, the event is discarded, not kept for later.
        if (onKdocCallbackListener == null)
            return;
        // Key must not be null, since a switch on a null String throws NullPointerException; a key
        // not listed below is ignored.
        switch (key) {
            case "AUTH":
                onKdocCallbackListener.onAuth(value);
                break;
            case "LOGIN":
                onKdocCallbackListener.onLogin(value);
                break;
            case "BACK":
                onKdocCallbackListener.onBack(value);
                break;
            case "REPORT":
                onKdocCallbackListener.onReport(value);
                break;
            case "MEETING":
                onKdocCallbackListener.onMeeting(value);
                break;
        }
    }

    //网页选择文件
    public void onFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Not annotated with @JavascriptInterface, so the page cannot call it; it is meant for
        // Java callers only.
        if (onKdocCallbackListener != null)
            onKdocCallbackListener.onFileChooser(filePathCallback, fileChooserParams);
    }

    //文档加载完成
    @JavascriptInterface
    public void setKdocLoad(boolean isLoad) {
        // WebView runs @JavascriptInterface methods on its bridge thread, not the UI thread, so
        // the listener must post any view work.
        if (onKdocCallbackListener != null)
            onKdocCallbackListener.setKdocLoad(isLoad);
    }

    //打开的文件信息（JSON，含id）
    @JavascriptInterface
    public void setKdocFile(String fileinfo) {
        if (onKdocCallbackListener != null)
            onKdocCallbackListener.setKdocFile(fileinfo);
    }

    //保存结果（JSON，含result）
    @JavascriptInterface
    public void setKdocSave(String saveResult) {
        if (onKdocCallbackListener != null)
            onKdocCallbackListener.setKdocSave(saveResult);
    }

    //文档状态，6为已修改
    @JavascriptInterface
    public void setKdocStatus(String status) {
        if (onKdocCallbackListener != null)
            onKdocCallbackListener.setKdocStatus(status);
    }
}
