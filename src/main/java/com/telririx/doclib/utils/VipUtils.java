/*
 * Codes for feature kinds, package types and membership tiers. Each limited-time tier equals its
 * common tier plus 10 (1→11, 2→12, 3→13, 6→16). DAYTYPE and MONTHCOMMON are both 1, so a code only
 * has meaning together with the field it was stored in.
 */
package com.telririx.doclib.utils;

public class VipUtils {
    /**
     * Feature codes are one letter, except TEMP, which has two.
     */
    public final static String SHARE = "S";//分享
    public final static String IMPORT = "I";//导入
    public final static String HISTORY = "H";//历史记录
    public final static String TIPS = "T";//提示
    /**
     * Two characters long, so code that reads only the first character would see it as T, the same
     * as TIPS.
     */
    public final static String TEMP="TP";//模板
    /**
     * 月包
     */
    public final static int MONTHTYPE = 0;

    /**
     * 日包
     */
    public final static int DAYTYPE = 1;
    //普通版  从小到大
    /**
     * 月会员
     */
    public final static int MONTHCOMMON = 1;

    /**
     * 季度会员
     */
    public final static int THREEMONTHCOMMON = 2;

    /**
     * 半年会员
     */
    public final static int HALFYEARCOMMON = 3;

    /**
     * 年会员
     */
    public final static int YEARCOMMON = 6;

    //切换版
    /**
     * 月会员限时
     */
    public final static int SMONTHCOMMON = 11;

    /**
     * 季度会员限时
     */
    public final static int STHREEMONTHCOMMON = 12;

    /**
     * 半年会员限时
     */
    public final static int SHALFYEARCOMMON = 13;

    /**
     * 年会员限时
     */
    public final static int SYEARCOMMON = 16;

}
