// Stand-in for the longtu base library (com.longtu.base, not served): string checks.
package com.longtu.base.util;

public class StringUtils {

    /** True for null or a text of length 0. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
