package com.telririx.doclib.utils;

/**
 * 是否属于云盘资源 标识
 */
public class CloudUtils {

    //---未同步云盘---0
    public static final int NOCLOUD = 0;
    //---已同步云盘---1
    public static final int YESCLOUD = 1;

}
