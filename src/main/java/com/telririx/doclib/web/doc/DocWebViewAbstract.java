/*
 * Serves as the base WebView for the document editor. It sets up JavaScript, DOM and database
 * storage, and caching. It exposes JsDocCallbackReceiver to the page as EQ. It loads editor.html,
 * or editor.lollipop.html below Android 6.0. The ready flag turns true only when one of those two
 * pages finishes loading. The protected exec reposts a script every 100 ms until then, and
 * afterwards runs it. Subclasses such as DocWebView build the script strings and pass them to
 * exec.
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

/**
 * 文档
 */
public class DocWebViewAbstract extends WebViewBase {

    private static final String SETUP_HTML = "file:///android_asset/editor.html";

    private static final String LOLLIPOP_SETUP_HTML = "file:///android_asset/editor.lollipop.html";

    private static final String JS_CALLBACK = "EQ";

    /**
     * It is false until an editor page finishes loading. Scripts sent through exec wait on it.
     */
    private boolean isReady = false;

    public DocWebViewAbstract(Context context) {
        this(context, null);
    }

    public DocWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);

        getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, because the interface only becomes visible to pages loaded
        // after it is added.
        addJavascriptInterface(JsDocCallbackReceiver.create(), JS_CALLBACK);
        getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSettings().setAllowFileAccess(true);
        }
        getSettings().setPluginState(WebSettings.PluginState.ON);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Either editor page counts as ready, whichever one was loaded. Any other URL that
                // finishes sets the flag back to false.
                isReady = url.equalsIgnoreCase(SETUP_HTML) || url.equalsIgnoreCase(LOLLIPOP_SETUP_HTML);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("console", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // 加载编辑器页面
        String url = SETUP_HTML;
        // Below API 23, which means Android 5.x and earlier, the lollipop variant of the editor
        // page is loaded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            url = LOLLIPOP_SETUP_HTML;
        }

        loadUrl(url);
    }

    /**
     * Each pending script keeps its own runnable, which calls exec again every 100 ms until
     * isReady is true. If no editor page ever finishes, the retries go on.
     */
    protected void exec(final String trigger) {
        if (isReady) {
            execJavaScript(trigger);
        } else {
            DocWebViewAbstract me = this;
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
        // From Android 4.4, evaluateJavascript runs the script, and the javascript: prefix parses
        // there as a statement label. Older versions need the prefix so that loadUrl runs the text
        // as script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(jsCall, null);
        } else {
            loadUrl(jsCall);
        }
    }
}
