/*
 * Fixed URL fragments, app schemes and page addresses, shared as public constants. SharedUtils
 * returns wxPayUrl and jsFontUrl as defaults when no override is stored.
 */
package com.telririx.doclib.utils;

public class UrlStr {

    /**
     * Ends in appid=, so whatever text is joined right after it becomes the appid parameter.
     */
    public final static String kdocLoginUrl="https://openapi.wps.cn/oauthapi/v2/authorize?response_type=code&appid=";
    public final static String kdocSwitchAccount="&switch_account=disabled";
    public final static String WEBCHAT_PAY_SCHEME="weixin://wap/pay?";
    public final static String ALIPAYS_SCHEME="alipays://";
    /**
     * Ends in redirect_uri=, so the redirect address has to be the last piece joined on.
     */
    public final static String kdocLoginSuffix = "&autologin=false&scope=user_info,cloud_file,file_selector&state=STATE&login_type=1&redirect_uri=";
    public final static String qqCustomerUrl="http://wpa.qq.com";
    public final static String wxPayUrl = "http://m.docapp.example/pages/wxpay/wxpay";
    /**
     * Starts a query string with ?, so it must follow a URL that has no query yet.
     */
    public final static String wxParams = "?payUrl=";
    public final static String COMPRIVACY="&a=a1&v=v1";
    /**
     * Default returned by SharedUtils.getJsFontUrl when no override is stored.
     */
    public final static String jsFontUrl="https://cdn.jsdelivr.net/npm/china_vfs_fonts_all@1.0.0/china_vfs_fonts_all.js";

    public final static String aboutUrl = "http://m.docapp.example/pages/about/about";
    public final static String protocolUrl = "http://m.docapp.example/pages/userProtocol/userProtocol";
    public final static String privacyUrl = "http://m.docapp.example/pages/privacy/privacy";
    public final static String customerUrl="http://m.docapp.example/pages/customer/cus";
    public final static String orderStatusUrl="http://m.docapp.example/pages/order/status";
    public final static String vipProtocolUrl="http://m.docapp.example/pages/vipProtocol/vipProtocol";
}
