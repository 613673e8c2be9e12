/*
 * Shows the web page passed in the "url" extra inside a WebView, with a progress bar that tracks
 * loading and a toolbar title that follows the page title. initViews binds the views, initDatas
 * reads the url and configures the WebView, and setDatas starts the load. setWebViewParams has to
 * run before loadUrl so the clients are attached for the first page. Both the toolbar home button
 * and the hardware back key step back through the WebView history first, and they close the
 * activity only when there is no history left.
 */
package com.telririx.doclib.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;

public class KdocsPreviewActivity extends BaseActivity{

    private WebView webKdoc;
    private ProgressBar pbCash;
    private String url;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_kdocs_preview);
    }

    @Override
    public void initViews() {
        webKdoc=findViewById(R.id.webKdoc);
        pbCash=findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.app_name));
        // This is null when the extra is missing, and setDatas then loads nothing.
        url=getIntent().getStringExtra("url");
        setWebViewParams();
    }

    @Override
    public void setDatas() {
        // A null or empty url leaves the WebView blank instead of loading.
        if(!StringUtils.isEmpty(url)){
            webKdoc.loadUrl(url);
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    private void setWebViewParams() {

        webKdoc.getSettings().setJavaScriptEnabled(true);                                //允许使用js
        webKdoc.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());          //设置缓冲的路径
        webKdoc.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);         //设置缓冲模式
        webKdoc.getSettings().setDatabaseEnabled(true);                                 //启用数据库
        // DOM storage lets page scripts use localStorage and sessionStorage.
        webKdoc.getSettings().setDomStorageEnabled(true);
        // A wide viewport combined with overview mode makes the page honour its viewport meta tag
        // and start zoomed out to the screen width.
        webKdoc.getSettings().setUseWideViewPort(true);
        webKdoc.getSettings().setLoadWithOverviewMode(true);
        webKdoc.getSettings().setPluginState(WebSettings.PluginState.ON);
        webKdoc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar once a page finishes, and onPageStarted shows it again for each
                // new navigation, including link clicks.
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation URL is logged at error level. Returning the superclass result
                // lets the WebView load the link itself instead of handing it to another app.
                Log.e("url",request.getUrl().toString());
                if(StringUtils.isEmpty(request.getUrl().toString())){}
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webKdoc.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100.
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty title is ignored, so the app-name title set in initDatas stays until
                // the page provides one.
                if(!StringUtils.isEmpty(title)){
                    setTitle(title);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //返回键
        if (item.getItemId() == android.R.id.home) {
            // Home steps back one page in the WebView history and finishes only when there is
            // nothing to go back to.
            if (webKdoc.canGoBack()) {
                webKdoc.goBack();
            } else {
                finish();
            }
        }
        // Returns true for every item, so no selection falls through to the superclass.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, so holding the key does not pop
        // several pages at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webKdoc.canGoBack()) {
                webKdoc.goBack();
            } else {
                finish();
            }
            return true;
        }
        // All other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
