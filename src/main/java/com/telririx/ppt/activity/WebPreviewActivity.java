/*
 * Shows a web page in a WebView with a progress bar and a title taken from the page. It catches
 * links to the wpa.qq.com chat service and opens a chat in the QQ app instead, or shows a toast
 * when that app is missing. initDatas reads the url, title and type extras, sets up the WebView,
 * then loads the page.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.ppt.R;

public class WebPreviewActivity extends BaseActivity {

    private WebView webPreview;
    private ProgressBar pbCash;

    private String url;
    private String title;

    /**
     * Fallback account used when an intercepted chat link has no "uin=" parameter.
     */
    private String onlineQQ = "123456789";
    /**
     * Read from the "type" extra (default 0); only type 0 lets page titles replace the title
     * passed in.
     */
    private int type = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_preview);
    }

    @Override
    public void initViews() {
        webPreview = findViewById(R.id.webPreview);
        pbCash = findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        setWebViewParams();
        if (!StringUtils.isEmpty(url)) {
            webPreview.loadUrl(url);
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    private void setWebViewParams() {
        webPreview.getSettings().setJavaScriptEnabled(true);
        webPreview.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webPreview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webPreview.getSettings().setDatabaseEnabled(true);
        webPreview.getSettings().setDomStorageEnabled(true);
        webPreview.getSettings().setUseWideViewPort(true);// 设定支持viewport
        webPreview.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
        // Build.VERSION_CODES.Q is API 29; file access is switched on explicitly from that level
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webPreview.getSettings().setAllowFileAccess(true);
        }
        webPreview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webPreview.setWebViewClient(new WebViewClient() {
            /**
             * 网页加载完成调用
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbCash.setVisibility(View.GONE);
            }

            /**
             * 网页开始加载时调用
             */
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (!StringUtils.isEmpty(webResourceRequest.getUrl().toString())) {
                    try {
                        if (webResourceRequest.getUrl().toString().startsWith("http://wpa.qq.com")) {
                            int startIndex = webResourceRequest.getUrl().toString().indexOf("uin=");
                            if (startIndex > -1) {
                                onlineQQ = webResourceRequest.getUrl().toString().substring(startIndex + 4);
                            }
                            if (ValidateUtils.isQQClientAvailable(WebPreviewActivity.this)) {
                                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
                            } else {
                                ToastUtils.show(WebPreviewActivity.this, "未安装QQ");
                            }
                            // Returning true keeps the WebView from loading the chat link itself
                            // in either case; other links, an empty URL or an exception fall
                            // through to the default handling.
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        });
        webPreview.setWebChromeClient(new WebChromeClient() {
            /**
             * 接收进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbCash.setProgress(newProgress);
            }

            /**
             * 获取网页标题
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty page title keeps the current title, and any type other than 0 keeps the
                // title from the intent for the whole session.
                if (!StringUtils.isEmpty(title) && type == 0) {
                    setTitle(title);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
