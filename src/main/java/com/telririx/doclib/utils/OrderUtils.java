/*
 * Two integer codes, 1 and 2, that distinguish order kinds for callers.
 */
package com.telririx.doclib.utils;

public class OrderUtils {
    public static final int VIP = 1;//VIP会员
    public static final int TEMP = 2;
}
