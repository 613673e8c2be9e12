/*
 * Drives the document page through calls on its JavaScript Kdoc object, which exec holds back
 * until the page is ready. loadWebUrl falls back to the bundled setup page when no URL is given,
 * so the page that sets the ready flag is the one loaded.
 */
package com.telririx.doclib.web.kdoc;

import android.content.Context;
import android.util.AttributeSet;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.web.kdoc.callback.OnKdocSettingListener;

import java.util.Map;

public class KdocWebView extends KdocWebViewAbstract implements OnKdocSettingListener {

    public KdocWebView(Context context) {
        super(context);
    }

    public KdocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadKdocUrl(final String url) {
        // 转义后放入单引号字符串，防止脚本注入
        String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
        exec("Kdoc.loadUrl('" + safeUrl + "', 0)");
    }

    @Override
    public void saveKdoc() {
        exec("Kdoc.save()");
    }

    /**
     * 加载指定文件
     *
     * @param url        资源路径
     * @param params 初始化需要携带信息
     */
    public void loadWebUrl(String url, Map<String, String> params) {
        if (!StringUtils.isEmpty(url)) {
            loadUrl(url, params);
        } else {
            // Clearing the flag makes later exec calls wait again until the setup page is seen
            // loading.
            isReady = false;
            loadUrl(SETUP_HTML, params);
        }
    }
}
