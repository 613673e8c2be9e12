/*
 * Converts between Unix timestamps in seconds and text in four fixed patterns, using static
 * SimpleDateFormat instances that work in the JVM's default time zone. Timestamps enter and leave
 * as seconds: the formatting methods multiply by 1000 before building a Date, and dateToTimestamp
 * divides by 1000.
 */
package com.telririx.doclib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat OCRDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private static SimpleDateFormat historyOcrDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * Parses yyyy-MM-dd HH:mm:ss text into whole seconds. Only ParseException is caught, and in
     * that case 0 is returned.
     */
    public static long dateToTimestamp(String date) {
        long timestamp = 0;
        try {
            Date date1 = simpleDateFormat.parse(date);
            // Integer division drops the milliseconds, e.g. 1500 ms becomes 1.
            timestamp = date1.getTime() / 1000;
        } catch (ParseException e) {
            // 解析失败时返回0
        }
        return timestamp;
    }

    public static long getCurrentTime() {
        // Same seconds unit as dateToTimestamp, so the two results can be compared or subtracted
        // directly.
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        return time;
    }

    public static String getOcrDate(long time){
        // The input is in seconds: 90 becomes new Date(90000) before formatting as yyyy.MM.dd
        // HH:mm.
        return historyOcrDateFormat.format(new Date(time * 1000));
    }
    public static String getCurrentDate() {
        // Gives twelve digits (yyyyMMddHHmm) with no separators and no seconds.
        return OCRDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String timeToDate(long time) {
        // Date only, with the time of day dropped; the input is in seconds.
        return DateFormat.format(new Date(time * 1000));
    }

    public static String timestampToDate(long time){
        // Uses the same pattern that dateToTimestamp parses, so the two round-trip to whole
        // seconds.
        return simpleDateFormat.format(new Date(time * 1000));
    }
}
