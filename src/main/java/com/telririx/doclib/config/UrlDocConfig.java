/*
 * Defines URL constants for the backend and the WPS cloud services, plus two substring lists:
 * links to intercept and links to let through.
 */
package com.telririx.doclib.config;

import java.util.ArrayList;
import java.util.List;

public class UrlDocConfig {
    public static final String BASEURL = "https://api.example/";
    public static final String PROJECT = "suimi";
    //WPS登录网址判断
    public static final String WPSTESTINGLOGINURL = "https://account.kdocs.cn/api/v3/islogin";
    //wps云文档添加云文档链接路径
    public static final String WPSLINK = "/office/link";
    //wps home首页
    public static final String WPSHOME = "/m/";
    //wps专业版会议
    public static final String WPSMEETING = "/office/meeting/";
    //wps试用版登录
    public static final String WPSLOGIN = "/v1/mobilelogin";
    //超级报表
    public static final String WPSREPORT = "/public/report";
    //wps回调uri
    public static final String WPSREDIRECTURI = "http://auth.example/pages/kauth/kauth";
    //wps应用id
    public static final String APPID = "YOUR_WPS_APP_ID";

    //wps下载
    public static final String WPS_API_DOWNLOAD = "https://drive.kdocs.cn/api/v5/groups/groupid/files/fileid/download";
    public static final String WPS_API_METADATA = "https://drive.kdocs.cn/api/v5/files/fileid/metadata";

    /**
     * Built once at class initialization from APPID and WPSREDIRECTURI, so editing either constant
     * also changes this URL.
     */
    public static final String WPSAUTHORIZEURL = "https://openapi.wps.cn/oauthapi/v2/authorize?response_type=code&appid=" + APPID + "&autologin=false&redirect_uri=" + WPSREDIRECTURI + "&scope=user_info,cloud_file,file_selector&state=STATE&login_type=1&switch_account=disabled";

    /**
     * Both lists are built by the helpers below, in declaration order. Each is held by a final
     * reference to an ArrayList whose contents can still be changed.
     */
    public static final List<String> intercepts = initIntercepts();
    public static final List<String> adopts = initAdopts();
    public static final String pptxTempUrl = "http://down.example/792beec1288bede9f9529c2c469544fc.pptx";

    //客服Url
    public final static String CUSTOMER = "customer://";
    /**
     * TEL is 'tel:' without '//', unlike the other three prefixes.
     */
    public final static String TEL = "tel:";
    public final static String MQQWPA = "mqqwpa://";
    public final static String MARKETBEGIN = "market://";

    //1.初始化拦截名单
    private static List<String> initIntercepts()
    {
        List<String> list = new ArrayList<>();
        //1.包含kdocs.cn的链接全部拦截
        list.add("kdocs.cn");
        //包含wps.cn的链接全部拦截
        list.add("wps.cn");
        return list;
    }

    //2.初始化放行名单
    private static List<String> initAdopts(){
        // Every entry here also contains 'wps.cn' from the intercept list, so a URL containing
        // account.wps.cn matches both lists, and the caller decides which wins. The first
        // authorize entry is a prefix of the authorizeapp entry, so a substring test with it alone
        // already matches authorizeapp URLs.
        List<String> list = new ArrayList<>();
        //放行
        list.add("openapi.wps.cn/oauthapi/v2/authorize");
        list.add("openapi.wps.cn/oauthapi/v2/authorizeapp");
        //知道填写手机号验证码页面显示.
        list.add("openapi.wps.cn/view/person/authorize");
        //知道wps账号登录页面显示
        list.add("account.wps.cn");
        return list;
    }
}
