package com.telririx.doclib.utils;

/**
 * Holds app-wide constants: platform app identifiers, a source label, codes for how an account is
 * shown (phone or email) and codes for which QQ request is made.
 */
public class CommonUtils {

    //微信公众号的
    public static final String MPID="YOUR_MP_ID";
    //QQ开放平台的
    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";//appID

    public static final String WX_APP_ID="YOUR_WX_APP_ID";

    public static final String WPS_APP_ID="YOUR_WPS_APP_ID";

    public static final String APPSUFFIX="QQ";

    public static final String SOURCE="PPT制作①";

    /**
     * Non-final statics with no initial value, so they stay null until assigned.
     */
    public static Class vcls;
    public static Class lcls;
    public static String ANDROID="1";

    //前台展示两种方式
    //1:手机号
    public static final int MOBILE=1;
    //2:邮箱
    public static final int EMAIL=2;

    //QQ登陆用的类型
    //0:QQ登陆
    public static final int QQTYPELOGIN=0;
    //1:QQ的用户信息
    public static final int QQTYPEUSER=1;
    //2:QQ的unionid用户信息
    public static final int QQTYPEUNIONID=2;

}
