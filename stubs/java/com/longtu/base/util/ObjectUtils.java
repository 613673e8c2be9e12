// Stand-in for the longtu base library (com.longtu.base, not served): null-safe equality.
package com.longtu.base.util;

public class ObjectUtils {

    public static boolean isEquals(Object actual, Object expected) {
        return actual == expected || (actual == null ? expected == null : actual.equals(expected));
    }
}
