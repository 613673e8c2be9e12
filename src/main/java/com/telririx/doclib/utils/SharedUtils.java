/*
 * Keeps app settings, login data and server addresses as key/value pairs in one private
 * SharedPreferences file named by PROJECT, through static setter/getter pairs that share a key
 * string. Every method first stores a preferences handle in the static sharedPreferences field.
 * Most methods fetch that handle straight from the Context; the soft-keyboard pair goes through
 * getSharedPreferences, which fetches only while the field is still null. Setters write with
 * commit, so the value is on disk when they return. Getters for URLs and image suffixes fall back
 * to a built-in constant both when the key was never written and when the stored text is empty.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.longtu.base.util.StringUtils;

/**
 * @Description: SharedPreferences存储工具类
 */
public class SharedUtils {

    /**
     * 存储文件
     */
    private final static String PROJECT = "XLSX";
    /**
     * Shared by every method below, and each call overwrites it with the handle it is about to
     * use. getSharedPreferences reuses whatever handle it holds once it is non-null.
     */
    private static SharedPreferences sharedPreferences = null;
    /**
     * Default returned by getDocxListsSuffix. The docx getter and setter both use the key
     * docxListsSuffix.
     */
    private static final String DOCX_LISYS_SUFFIX="?imageMogr2/thumbnail/450x/crop/x675";
    /**
     * Default returned by getPptxDetailsSuffix when pptxDetailsSuffix is missing or empty.
     */
    private static final String PPTX_DETAILS_SUFFIX="?imageMogr2/thumbnail/750x";
    /**
     * Default returned by getPptxListsSuffix when pptxListsSuffix is missing or empty.
     */
    private static final String PPTX_LISYS_SUFFIX="?imageMogr2/thumbnail/450x/crop/x900";
    /**
     * Public, unlike the other suffixes, and no preference key in this class overrides it, so
     * callers always get this fixed text.
     */
    public static final String PPTX_VIDEO_SUFFIX="?imageMogr2/thumbnail/800x/crop/x450";

    /**
     * Fallback for getWpsIsLoginUrl, used both when wps_islogin_url is unset and when it is stored
     * empty.
     */
    private static final String WPS_ISLOGIN_URL="https://account.kdocs.cn/api/v3/islogin";
    /**
     * Fallback for getXlsxListsSuffix, used both when xlsxListsSuffix is unset and when it is
     * stored empty.
     */
    private static final String XLSX_LISTS_SUFFIX=   "?imageView2/2/w/450";
    /**
     * Fallback for getRedisBaseUrl, used both when redisBaseUrl is unset and when it is stored
     * empty.
     */
    private static final String REDIS_BASE_URL="https://redis.docapp.example/";
    /**
     * Fallback for getWpsRedirectUrl, used both when wpsRedirectUrl is unset and when it is stored
     * empty.
     */
    private static final String WPS_REDIRECT_URL="https://m.docapp.example/pages/kauthorize/kauthorize";
    /**
     * Fallback for getBaseUrl. Callers get this address until setBaseUrl stores a non-empty value.
     */
    private static final String BASE_URL = "https://api.docapp.example/";

    /**
     * Lazily fills the shared field: only a call made while the field is null reads from the
     * Context. Otherwise it returns whatever handle the field holds, which the other methods may
     * have just replaced.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            // MODE_PRIVATE limits the file to this app. Every method in the class opens the same
            // PROJECT file, so all keys live in one store.
            sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        }
        return sharedPreferences;
    }

    /**
     * 设置应用开关闭
     **/
    public static void setCould(Context context, int value) {
        // Saves an int under isCould, which getCould reads back.
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isCould", value);
        // commit writes synchronously before returning, unlike apply, so a getter called right
        // after sees the new value.
        editor.commit();
    }

    /**
     * 存储应用开关状态
     */
    public static int getCould(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns 1 when isCould has never been written, so the switch counts as on until setCould
        // stores something else.
        return sharedPreferences.getInt("isCould", 1);
    }

    /**
     * 设置当前版本号
     **/
    public static void setVersion(Context context, int value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under verCode; getVersion reads it back.
        editor.putInt("verCode", value);
        editor.commit();
    }

    /**
     * 存储当前版本号
     */
    public static int getVersion(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Defaults to UserContants.initVerCode (106). An install that never called setVersion
        // therefore reports the built-in version code.
        return sharedPreferences.getInt("verCode", UserContants.initVerCode);
    }

    /**
     * 设置键盘高度
     **/
    public static void setSoftHeight(Context context, int value) {
        // Unlike its neighbours, this setter goes through the caching helper. It still writes to
        // the same PROJECT file because every path opens that name.
        sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("softHeight", value);
        editor.commit();
    }

    /**
     * 存储键盘高度
     */
    public static Integer getSoftHeight(Context context) {
        sharedPreferences = getSharedPreferences(context);
        // The stored int is boxed to Integer on return. It falls back to 600 when no keyboard
        // height has been saved yet.
        return sharedPreferences.getInt("softHeight", 600);
    }

    /**
     * 存储用户信息
     **/
    public static void setUserInfo(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // User info is kept as one string under userInfo. The getter does not parse it.
        editor.putString("userInfo", value);
        editor.commit();
    }

    /**
     * 存储用户信息
     */
    public static String getUserInfo(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns null until setUserInfo has stored something, so callers must handle null.
        return sharedPreferences.getString("userInfo", null);
    }

    /**
     * 存储基本Baseurl
     **/
    public static void setBaseUrl(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the override that getBaseUrl prefers over BASE_URL. Storing an empty string makes
        // the getter fall back to the constant.
        editor.putString("baseUrl", value);
        editor.commit();
    }

    /**
     * 存储基本Baseurl
     */
    public static String getBaseUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // getString yields BASE_URL only when the key is absent. A stored empty string comes back
        // as is, so the check below catches it: stored "" → isEmpty → BASE_URL.
        String url = sharedPreferences.getString("baseUrl", BASE_URL);
        if (StringUtils.isEmpty(url)) {
            return BASE_URL;
        }
      return url;
    }

    /**
     * 设置xlsx缩略图后缀
     */
    public static void setXlsxListsSuffix(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key xlsxListsSuffix, read back by getXlsxListsSuffix.
        editor.putString("xlsxListsSuffix", value);
        editor.commit();
    }

    /**
     * 获取xlsx缩略图后缀
     */
    public static String getXlsxListsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Same two-step fallback as getBaseUrl: a missing key gives the constant through
        // getString's default, and an empty stored value gives it through the isEmpty check.
        String xlsxListsSuffix= sharedPreferences.getString("xlsxListsSuffix", XLSX_LISTS_SUFFIX);
        if (StringUtils.isEmpty(xlsxListsSuffix)) {
            return XLSX_LISTS_SUFFIX;
        }
        return xlsxListsSuffix;
    }
    /**
     * 设置pptx缩略图后缀
     */
    public static void setPptxListsSuffix(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key pptxListsSuffix, the same key getPptxListsSuffix reads.
        editor.putString("pptxListsSuffix", value);
        editor.commit();
    }

    /**
     * 获取docx缩略图后缀
     */
    public static String getDocxListsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Reads docxListsSuffix. In this class that key is written only by setDocxDetailsSuffix.
        String docxListsSuffix= sharedPreferences.getString("docxListsSuffix", DOCX_LISYS_SUFFIX);
        if (StringUtils.isEmpty(docxListsSuffix)) {
            return DOCX_LISYS_SUFFIX;
        }
        return docxListsSuffix;
    }
    /**
     * 设置docx缩略图后缀
     */
    public static void setDocxDetailsSuffix(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the docxListsSuffix key, the one getDocxListsSuffix reads, so the value set here
        // is what that getter returns.
        editor.putString("docxListsSuffix", value);
        editor.commit();
    }

    /**
     * 获取pptx缩略图后缀
     */
    public static String getPptxListsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Missing or empty pptxListsSuffix gives PPTX_LISYS_SUFFIX; anything else is returned
        // unchanged.
        String pptxListsSuffix= sharedPreferences.getString("pptxListsSuffix", PPTX_LISYS_SUFFIX);
        if (StringUtils.isEmpty(pptxListsSuffix)) {
            return PPTX_LISYS_SUFFIX;
        }
        return pptxListsSuffix;
    }
    /**
     * 设置pptx详情图后缀
     */
    public static void setPptxDetailsSuffix(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key pptxDetailsSuffix, read by getPptxDetailsSuffix.
        editor.putString("pptxDetailsSuffix", value);
        editor.commit();
    }

    /**
     * 获取pptx详情图后缀
     */
    public static String getPptxDetailsSuffix(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Missing or empty pptxDetailsSuffix gives PPTX_DETAILS_SUFFIX.
        String pptxDetailsSuffix= sharedPreferences.getString("pptxDetailsSuffix", PPTX_DETAILS_SUFFIX);
        if (StringUtils.isEmpty(pptxDetailsSuffix)) {
            return PPTX_DETAILS_SUFFIX;
        }
        return pptxDetailsSuffix;
    }

    /**
     * 设置过期预计时间间隔
     **/
    public static void setPeriodStamp(Context context, long value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a long under periodStamp.
        editor.putLong("periodStamp", value);
        editor.commit();
    }

    /**
     * 存储过期预计时间间隔
     */
    public static long getPeriodStamp(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns 2592000 when setPeriodStamp has never run.
        return sharedPreferences.getLong("periodStamp", 2592000);
    }

    /**
     * 设置rootId
     **/
    public static void setRootID(Context context, long value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // rootId is a long key, read back by getRootID.
        editor.putLong("rootId", value);
        editor.commit();
    }

    /**
     * 存储rootId
     */
    public static long getRootID(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns 0 when no root id has been stored, so callers cannot tell an unset id from a
        // stored 0.
        return sharedPreferences.getLong("rootId", 0);
    }


    /**
     * 设置redisBaseUrl
     **/
    public static void setRedisBaseUrl(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // redisBaseUrl override; an empty value makes getRedisBaseUrl fall back to REDIS_BASE_URL.
        editor.putString("redisBaseUrl", value);
        editor.commit();
    }

    /**
     * 存储redisBaseUrl
     */
    public static String getRedisBaseUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // A missing key or an empty stored value gives REDIS_BASE_URL.
        String redisBaseUrl= sharedPreferences.getString("redisBaseUrl", REDIS_BASE_URL);
        if (StringUtils.isEmpty(redisBaseUrl)) {
            return REDIS_BASE_URL;
        }
        return redisBaseUrl;
    }


    /**
     * 保存充值Url
     **/
    public static void setWxPayUrl(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under wxPayUrl, overriding UrlStr.wxPayUrl for getWxPayUrl.
        editor.putString("wxPayUrl", value);
        editor.commit();
    }

    /**
     * 存储充值Url
     */
    public static String getWxPayUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // The fallback comes from UrlStr, not from a constant here, and is used both for a missing
        // key and for an empty stored value.
        String wxPayUrl= sharedPreferences.getString("wxPayUrl", UrlStr.wxPayUrl);
        if (StringUtils.isEmpty(wxPayUrl)) {
            return UrlStr.wxPayUrl;
        }
        return wxPayUrl;
    }
    /**
     * 保存jsFontUrl
     **/
    public static void setJsFontUrl(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // jsFontUrl override; an empty value makes getJsFontUrl fall back to UrlStr.jsFontUrl.
        editor.putString("jsFontUrl", value);
        editor.commit();
    }

    /**
     * 获取jsFontUrl
     */
    public static String getJsFontUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // A missing key or an empty stored value gives UrlStr.jsFontUrl.
        String jsFontUrl= sharedPreferences.getString("jsFontUrl", UrlStr.jsFontUrl);
        if (StringUtils.isEmpty(jsFontUrl)) {
            return UrlStr.jsFontUrl;
        }
        return jsFontUrl;
    }

    /**
     * 存储wpsXlsx文件名称
     **/
    public static void setWpsXlsxName(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key wps_xlsx_name, read by getWpsXlsxName.
        editor.putString("wps_xlsx_name", value);
        editor.commit();
    }

    /**
     * 存储wpsXlsx文件名称
     */
    public static String getWpsXlsxName(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns null when no name has been stored. The docx and pptx name getters behave the
        // same way.
        return sharedPreferences.getString("wps_xlsx_name", null);
    }

    /**
     * 存储wpsDocx文件名称
     **/
    public static void setWpsDocxName(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key wps_docx_name, read by getWpsDocxName.
        editor.putString("wps_docx_name", value);
        editor.commit();
    }

    /**
     * 存储wpsDocx文件名称
     */
    public static String getWpsDocxName(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        return sharedPreferences.getString("wps_docx_name", null);
    }

    /**
     * 存储wpsPptx文件名称
     **/
    public static void setWpsPptxName(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key wps_pptx_name, read by getWpsPptxName.
        editor.putString("wps_pptx_name", value);
        editor.commit();
    }

    /**
     * 存储wpsPptx文件名称
     */
    public static String getWpsPptxName(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        return sharedPreferences.getString("wps_pptx_name", null);
    }

    /**
     * 存储金山登录时候的sid
     **/
    public static void setWpsSid(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The sid is kept as plain text in the private PROJECT file.
        editor.putString("wps_sid", value);
        editor.commit();
    }

    /**
     * 存储金山登录时候的sid
     */
    public static String getWpsSid(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns null until setWpsSid has stored a value.
        return sharedPreferences.getString("wps_sid", null);
    }

    /**
     * 存储金山是否登录的isloginUrl
     **/
    public static void setWpsIsLoginUrl(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Override for the login-check address; an empty value makes getWpsIsLoginUrl fall back to
        // WPS_ISLOGIN_URL.
        editor.putString("wps_islogin_url", value);
        editor.commit();
    }

    /**
     * 存储金山是否登录的isloginUrl
     */
    public static String getWpsIsLoginUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // A missing key or an empty stored value gives WPS_ISLOGIN_URL.
        String wpsIsLoginUrl=sharedPreferences.getString("wps_islogin_url", WPS_ISLOGIN_URL);
        if (StringUtils.isEmpty(wpsIsLoginUrl)) {
            return WPS_ISLOGIN_URL;
        }
        return wpsIsLoginUrl;
    }

    /**
     * 存储wps登录时候的refreshtoken
     **/
    public static void setWpsRefreshToken(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The refresh token is stored separately from the access token, under its own key.
        editor.putString("wps_refresh_token", value);
        editor.commit();
    }

    /**
     * 存储wps登录时候的refreshtoken
     */
    public static String getWpsRefreshToken(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns null when no refresh token is stored.
        return sharedPreferences.getString("wps_refresh_token", null);
    }

    /**
     * 存储wps登录时候的accesstoken
     **/
    public static void setWpsAccessToken(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under wps_access_token and read back by getWpsAccessToken.
        editor.putString("wps_access_token", value);
        editor.commit();
    }

    /**
     * 存储wps登录时候的accesstoken
     */
    public static String getWpsAccessToken(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Returns null when no access token is stored, so callers must check for null before using
        // it.
        return sharedPreferences.getString("wps_access_token", null);
    }

    /**
     * 存储金山登录的appid
     **/
    public static void setWpsAppId(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key wps_appid; an empty value makes getWpsAppId return its built-in literal.
        editor.putString("wps_appid", value);
        editor.commit();
    }

    /**
     * 存储wps登录的appid
     */
    public static String getWpsAppId(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // The same literal is returned both when the key is missing (through getString's default)
        // and when the stored text is empty.
        String wpsAppId = sharedPreferences.getString("wps_appid", "YOUR_WPS_APP_ID");
        if (StringUtils.isEmpty(wpsAppId)) {
            return "YOUR_WPS_APP_ID";
        }
        return wpsAppId;
    }

    /**
     * 存储wps跳转的redirecturl
     **/
    public static void setWpsRedirectUrl(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key wpsRedirectUrl, in camel case unlike the other wps_ keys. Any change must keep it
        // matched with getWpsRedirectUrl.
        editor.putString("wpsRedirectUrl", value);
        editor.commit();
    }

    /**
     * 存储wps跳转的redirecturl
     */
    public static String getWpsRedirectUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // A missing key or an empty stored value gives WPS_REDIRECT_URL.
        String wpsRedirectUrl=sharedPreferences.getString("wpsRedirectUrl", WPS_REDIRECT_URL);
        if (StringUtils.isEmpty(wpsRedirectUrl)) {
            return WPS_REDIRECT_URL;
        }
        return wpsRedirectUrl;
    }

    /**
     * 存储公众号
     **/
    public static void setMpID(Context context, String value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key mpId, read by getMpID.
        editor.putString("mpId", value);
        editor.commit();
    }

    /**
     * Unlike the other string getters with a default, this one has no emptiness check. A stored
     * empty string is returned as is, and the literal comes back only when the key is absent.
     */
    public static String getMpID(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        return sharedPreferences.getString("mpId", "YOUR_MP_ID");
    }

    /**
     * 存储协议
     **/
    public static void setAgreement(Context context, boolean value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key agreement; getAgreement reads it with default false.
        editor.putBoolean("agreement", value);
        editor.commit();
    }

    /**
     * Reads false until setAgreement(context, true) has been committed.
     */
    public static boolean getAgreement(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        return sharedPreferences.getBoolean("agreement", false);
    }
    /**
     * 存储会员购买提示
     **/
    public static void setVipTips(Context context, boolean value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key vipTips, a boolean read by getVipTips.
        editor.putBoolean("vipTips", value);
        editor.commit();
    }

    /**
     * Reads false when vipTips has never been stored.
     */
    public static boolean getVipTips(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        return sharedPreferences.getBoolean("vipTips", false);
    }

    /**
     * 存储金山切换账号
     **/
    public static void setWpsSwitchAccount(Context context, boolean value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key wps_switch_account, read by getWpsSwitchAccount.
        editor.putBoolean("wps_switch_account", value);
        editor.commit();
    }

    /**
     * Reads false when wps_switch_account has never been stored.
     */
    public static boolean getWpsSwitchAccount(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        return sharedPreferences.getBoolean("wps_switch_account", false);
    }

    /**
     * 存储用户须知
     **/
    public static void setAgreeUse(Context context, boolean value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key agreeUse, separate from the agreement key.
        editor.putBoolean("agreeUse", value);
        editor.commit();
    }

    /**
     * Reads false until setAgreeUse stores true.
     */
    public static boolean getAgreeUse(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        return sharedPreferences.getBoolean("agreeUse", false);
    }
    /**
     * 存储是否显示字数
     * **/
    public static void setIsWordsNum(Context context, boolean value) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key isWordsNum, read by getIsWordsNum.
        editor.putBoolean("isWordsNum", value);
        editor.commit();
    }
    /**
     * 确定是否显示字数
     * **/
    public static boolean getIsWordsNum(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);//第二个参数表示私有
        // Reads false when isWordsNum has never been set.
        return sharedPreferences.getBoolean("isWordsNum", false);
    }
}
