package com.telririx.doclib.utils;

/**
 * 置顶用户类型
 */
public class BannerUtils {
    //VIP用户
    public static final int VIPTYPE = 6;


}
