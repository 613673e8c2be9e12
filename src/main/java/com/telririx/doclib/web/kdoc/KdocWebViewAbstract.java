/*
 * Configures a JavaScript-enabled WebView that hosts the document page and routes its navigation.
 * Page scripts reach the app through the JsKdocCallbackReceiver registered as KDOC. The
 * WebViewClient turns matching URLs into AUTH, LOGIN, BACK, REPORT or MEETING callbacks on that
 * receiver or into a KdocsPreviewActivity launch. Only empty URLs and adopted non-login URLs load
 * in place. The isReady flag links the client, which sets it once the setup page is seen, and
 * exec, which holds JavaScript calls until then; each finished page also has its wps_sid cookie
 * copied into SharedUtils.
 */
package com.telririx.doclib.web.kdoc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telririx.doclib.activity.KdocsPreviewActivity;
import com.telririx.doclib.config.UrlDocConfig;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.web.WebViewBase;
import com.telririx.doclib.web.kdoc.callback.JsKdocCallbackReceiver;

import java.util.List;

public class KdocWebViewAbstract extends WebViewBase {
    /**
     * Name under which the receiver is exposed to page scripts, so they call it as KDOC.
     */
    private static final String JS_CALLBACK = "KDOC";
    /**
     * isReady turns true only when a navigation or finished-page URL equals this string, ignoring
     * case.
     */
    protected static final String SETUP_HTML = "file:///android_asset/kdoc.html";

    /**
     * The clients only set this from false to true and never clear it; resetting it is left to
     * subclasses, as KdocWebView.loadWebUrl does.
     */
    protected boolean isReady = false;
    /**
     * Both fields hold the same list objects as UrlDocConfig at construction, so in-place changes
     * to those lists are seen here, but later reassignment of the config fields is not.
     */
    private List<String> intercepts = UrlDocConfig.intercepts;
    private List<String> adopts = UrlDocConfig.adopts;

    public KdocWebViewAbstract(Context context) {
        this(context, null);
    }

    public KdocWebViewAbstract(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getSettings().setJavaScriptEnabled(true);
        // Registered in the constructor, before any page loads, so the setup page's scripts can
        // already reach KDOC.
        addJavascriptInterface(JsKdocCallbackReceiver.create(), JS_CALLBACK);
        getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
        getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // File access is set explicitly only from API 29; older levels keep the WebView's own
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSettings().setAllowFileAccess(true);
        }

            getSettings().setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        // The request-object overload of shouldOverrideUrlLoading exists from API 24, so two
        // clients with the same routing are built; a change to one must be copied to the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (!TextUtils.isEmpty(request.getUrl().toString())) {
                        if (!isReady) {
                            // Readiness is also checked here, so a navigation to the setup page
                            // counts before it finishes loading.
                            isReady = request.getUrl().toString().equalsIgnoreCase(SETUP_HTML);
                        }

                        // A URL starting with the stored redirect prefix is handed to the receiver
                        // as AUTH and not loaded.
                        if (request.getUrl().toString().toLowerCase().startsWith(SharedUtils.getWpsRedirectUrl(getContext()))) {
                            JsKdocCallbackReceiver.create().executeCallback("AUTH", request.getUrl().toString());
                            return true;
                        } else {
                            // Adopted fragments are checked before intercepted ones, and the first
                            // one found decides the outcome. The URL is lowercased before
                            // matching, and a match at index 0 is not counted.
                            if (adopts != null && adopts.size() > 0) {
                                int adoptsize = adopts.size();
                                for (int i = 0; i < adoptsize; i++) {
                                    if (request.getUrl().toString().toLowerCase().indexOf(adopts.get(i)) > 0) {
                                        // A login URL inside an adopted site is consumed and
                                        // reported as LOGIN; any other adopted URL falls to the
                                        // default handling and loads in this view.
                                        if (request.getUrl().toString().toLowerCase().indexOf("/v1/mobilelogin") > 0) {
                                            //重登录
                                            JsKdocCallbackReceiver.create().executeCallback("LOGIN", request.getUrl().toString());
                                            return true;
                                        } else {
                                            return super.shouldOverrideUrlLoading(view, request);
                                        }
                                    }
                                }
                            }

                            // One URL can fire several callbacks here, for example both BACK and
                            // REPORT when it contains both paths. A URL matching an intercept
                            // fragment is consumed even when none of the paths match.
                            if (intercepts != null && intercepts.size() > 0) {
                                int size = intercepts.size();
                                for (int i = 0; i < size; i++) {
                                    if (request.getUrl().toString().toLowerCase().indexOf(intercepts.get(i)) > 0) {
                                        if (request.getUrl().toString().toLowerCase().indexOf("/m/") > 0) {
                                            JsKdocCallbackReceiver.create().executeCallback("BACK", request.getUrl().toString());
                                        }
                                        if (request.getUrl().toString().toLowerCase().indexOf("/public/report")  > 0) {
                                            JsKdocCallbackReceiver.create().executeCallback("REPORT", request.getUrl().toString());
                                        }
                                        if (request.getUrl().toString().toLowerCase().indexOf("/office/meeting/") > 0) {
                                            JsKdocCallbackReceiver.create().executeCallback("MEETING", request.getUrl().toString());
                                        }
                                        //打开链接
                                        if (request.getUrl().toString().toLowerCase().indexOf("/office/link") > 0) {
                                            // Link URLs carry the real destination in their target
                                            // query parameter, which goJump extracts and opens.
                                            goJump(request.getUrl().toString());
                                        }
                                        return true;
                                    }
                                }
                            }

                            // Every other non-empty URL opens in KdocsPreviewActivity instead of
                            // this view.
                            Jump(request.getUrl().toString());
                            return true;
                        }
                    }

                    // Only an empty URL reaches this default handling.
                    return super.shouldOverrideUrlLoading(view, request);
                }


                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!isReady) {
                        isReady = url.equalsIgnoreCase(SETUP_HTML);
                    }

                    // The session cookie is read from the finished page's URL, so a login
                    // completed inside the page is captured.
                    String cookie = CookieManager.getInstance().getCookie(url);

                    if (!TextUtils.isEmpty(cookie)) {
                        setWpsSid(cookie);
                    }
                }
            });
        } else {
            // Pre-API-24 twin of the client above, working on the URL string with the same order
            // of checks.
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!TextUtils.isEmpty(url)) {
                        if (!isReady) {
                            isReady = url.equalsIgnoreCase(SETUP_HTML);
                        }

                        if (url.toLowerCase().startsWith(SharedUtils.getWpsRedirectUrl(getContext()))) {
                            JsKdocCallbackReceiver.create().executeCallback("AUTH", url);
                            return true;
                        } else {
                            if (adopts != null && adopts.size() > 0) {
                                int adoptsize = adopts.size();
                                for (int i = 0; i < adoptsize; i++) {
                                    if (url.toLowerCase().indexOf(adopts.get(i)) > 0) {
                                        if (url.toLowerCase().indexOf("/v1/mobilelogin") > 0) {
                                            //重登录
                                            JsKdocCallbackReceiver.create().executeCallback("LOGIN", url);
                                            return true;
                                        } else {
                                            return super.shouldOverrideUrlLoading(view, url);
                                        }
                                    }
                                }
                            }

                            if (intercepts != null && intercepts.size() > 0) {
                                int size = intercepts.size();
                                for (int i = 0; i < size; i++) {
                                    if (url.toLowerCase().indexOf(intercepts.get(i)) > 0) {
                                        if (url.toLowerCase().indexOf("/m/") > 0) {
                                            JsKdocCallbackReceiver.create().executeCallback("BACK", url);
                                        }
                                        if (url.toLowerCase().indexOf("/public/report")  > 0) {
                                            JsKdocCallbackReceiver.create().executeCallback("REPORT", url);
                                        }
                                        if (url.toLowerCase().indexOf("/office/meeting/") > 0) {
                                            JsKdocCallbackReceiver.create().executeCallback("MEETING", url);
                                        }
                                        //打开链接
                                        if (url.toLowerCase().indexOf("/office/link") > 0) {
                                            goJump(url);
                                        }
                                        return true;
                                    }
                                }
                            }

                            Jump(url);
                            return true;
                        }
                    }

                    // As above, only an empty URL reaches this default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }


                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!isReady) {
                        isReady = url.equalsIgnoreCase(SETUP_HTML);
                    }

                    String cookie = CookieManager.getInstance().getCookie(url);

                    if (!TextUtils.isEmpty(cookie)) {
                        setWpsSid(cookie);
                    }
                }
            });
        }

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the receiver owns filePathCallback and must deliver a
                // result to it, or the page's chooser stays pending.
                JsKdocCallbackReceiver.create().onFileChooser(filePathCallback, fileChooserParams);
                return true;
            }
        });
    }

    /**
     * Example: a query of page=1&target=abc splits into page, 1, target, abc, so the pairs are
     * (page, 1) and (target, abc) and Jump gets abc. The URL must contain exactly one '?'. A
     * parameter without '=' shifts the pairing, and the value is passed as written, not decoded.
     */
    private void goJump(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("\\?");
            if (split != null && split.length == 2) {
                if (!TextUtils.isEmpty(split[1])) {
                    // the query's name=value pairs, in order: name, value, name, value...
                    String[] sp = split[1].split("[=&]");
                    if (sp != null && sp.length > 0) {
                        int len = sp.length;
                        for (int i = 0; i < len / 2; i++) {
                            if (!TextUtils.isEmpty(sp[2 * i]) && sp[2 * i].toLowerCase().equals("target")) {
                                if (!TextUtils.isEmpty(sp[2 * i + 1])) {
                                    Jump(sp[2 * i + 1]);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the URL in KdocsPreviewActivity, passed as the "url" extra and started from the view's
     * context.
     */
    private void Jump(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getContext(), KdocsPreviewActivity.class);
            intent.putExtra("url", url);
            getContext().startActivity(intent);
        }
    }

    /**
     * Example: "a=1; wps_sid=xyz" yields the tokens "a=1" and "wps_sid=xyz", and xyz is stored.
     * The name test ignores case, and the value is everything after the first '='. When a token
     * has no '=', the index is -1 and the whole token is stored. Each later match overwrites the
     * stored value.
     */
    private void setWpsSid(String cookie) {
        String[] split = cookie.split(";");
        int len = split.length;

        for (int i = 0; i < len; i++) {
            if (!TextUtils.isEmpty(split[i]) && !TextUtils.isEmpty(split[i].trim())) {
                String trim = split[i].trim();
                if (trim.toLowerCase().startsWith("wps_sid")) {
                    int index = trim.indexOf("=");
                    String substring = trim.substring(index + 1);
                    if (!TextUtils.isEmpty(substring)) {
                        SharedUtils.setWpsSid(getContext(), substring);
                    }
                }
            }
        }
    }

    /**
     * While isReady is false, the call reposts itself every 100 ms for as long as the flag stays
     * false; once it is true the script runs on the next attempt.
     */
    protected void exec(final String trigger) {
        if (isReady) {
            Log.e("trigger", trigger);
            execJavaScript(trigger);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    exec(trigger);
                }
            }, 100);
        }
    }

    private void execJavaScript(String script) {
        // evaluateJavascript parses the prefix as a JavaScript label, so the script still runs and
        // its result is dropped. Before API 19 the same string is loaded as a javascript: URL.
        final String call = "javascript:" + script;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(call, null);
        } else {
            loadUrl(call);
        }
    }
}
