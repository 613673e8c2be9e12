/*
 * Shows a WebView that loads a bundled preview page from the app assets and runs JavaScript
 * commands against it. JsDocCallbackReceiver is exposed to the page's scripts under the name EQ.
 * exec holds each script back, reposting it every 100 ms, until onPageFinished reports that the
 * preview page has loaded. Callers can therefore send commands right after construction. Console
 * output from the page is written to the Android log at error level.
 */
package com.telririx.doclib.web.doc;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telririx.doclib.web.WebViewBase;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;

public class DocPreviewWebView extends WebViewBase {

    private static final String SETUP_HTML = "file:///android_asset/preview.html";

    private static final String JS_CALLBACK = "EQ";

    /**
     * Written by onPageFinished and read by exec. It is false until the preview page finishes, and
     * it turns false again when any other URL finishes.
     */
    private boolean isReady = false;

    public DocPreviewWebView(Context context) {
        this(context, null);
    }

    public DocPreviewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getSettings().setJavaScriptEnabled(true);

        // Added before loadUrl, because a JavaScript interface only appears in pages loaded after
        // it is registered.
        addJavascriptInterface(JsDocCallbackReceiver.create(), JS_CALLBACK);

        getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setUseWideViewPort(true);//将图片调整到适合WebView的大小
        getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        // File access is turned on explicitly from Android 10. Older versions keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSettings().setAllowFileAccess(true);
        }
        getSettings().setPluginState(WebSettings.PluginState.ON);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the preview page itself counts as ready. If the view navigates elsewhere,
                // later exec calls wait until the preview page loads again.
                isReady = url.equalsIgnoreCase(SETUP_HTML);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("console", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // 加载预览页面
        loadUrl(SETUP_HTML);
    }

    public void exec(final String trigger) {
        if (isReady) {
            execJavaScript(trigger);
        } else {
            // The runnable calls exec again, so the script keeps being reposted every 100 ms until
            // isReady is true.
            DocPreviewWebView me = this;

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    me.exec(trigger);
                }
            }, 100);
        }
    }

    private void execJavaScript(String script) {
        String jsPrefix = "javascript:";
        String jsCall = jsPrefix + script;
        // evaluateJavascript is used from Android 4.4. On older versions the script is loaded as a
        // javascript: URL. Inside evaluateJavascript, the javascript: prefix parses as a statement
        // label, so the script still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(jsCall, null);
        } else {
            loadUrl(jsCall);
        }
    }
}
