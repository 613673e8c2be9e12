/*
 * Four integer codes, 0 to 3, that label loading modes for callers.
 */
package com.telririx.doclib.utils;

public class LoadingUtils {
    public final static int NOLOAD = 0,SUBMITLOAD =1,PAGELOAD=2,SUBMITTITLELOAD=3;
}
