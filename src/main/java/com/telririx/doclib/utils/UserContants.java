/*
 * Process-wide static values: fixed version and project constants plus mutable fields that any
 * class can read or assign, such as the user, categories, VIP list, app info and WeChat login
 * result. Nothing here saves the mutable fields, so they start unset, or at their initial values,
 * in each new process.
 */
package com.telririx.doclib.utils;

import com.telririx.doclib.bean.AppBean;
import com.telririx.doclib.bean.CategoryBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.VipBean;

import java.util.List;

public class UserContants {
    /**
     * SharedUtils.getVersion returns this when no version was stored.
     */
    public final static int initVerCode=106;//当前的初始版本号
    /**
     * Starts equal to initVerCode but can be reassigned at run time.
     */
    public static int verCode = initVerCode;//当前版本号
    public static String appVer = "1.0.6";
    public static UserBean userBean;
    /**
     * As an int field it reads 0 until assigned.
     */
    public static int wxErrCode;
    public static final String WX = "wx";
    public static final String QQ = "qq";

    public static final String defalutAvatarUrl="http://img.docapp.example/ico_share_logo.png";
    public static final String orderWay = "recommendTime";//排序方式
    public static final String ProjectName="docthree";//项目名称
    public static List<CategoryBean> listCates;
    public static List<VipBean> listVips;
    public static AppBean appBean;
    public static String wxCode;//微信登录返回值

}
