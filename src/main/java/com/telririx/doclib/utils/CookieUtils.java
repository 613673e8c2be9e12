/*
 * Writes a cookie string for a domain into the app-wide WebView cookie store, optionally removing
 * every stored cookie first, and can empty the store on request.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * 网页Cookie
 */
public class CookieUtils {

    /**
     * 设置Cookie
     *
     * @param domain       域名
     * @param cookie       如 wps_sid=xxx
     * @param firstOrClear 第一次设置时先清除原有Cookie
     */
    public static void setCookies(Context context, String domain, String cookie, boolean firstOrClear) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (firstOrClear)
            cookieManager.removeAllCookies(null);
        cookieManager.setCookie(domain, cookie);
        // flush writes the in-memory cookies to storage so they outlast the process.
        cookieManager.flush();
    }

    //清除Cookie
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
