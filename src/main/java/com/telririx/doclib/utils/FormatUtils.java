/*
 * Formatting helpers for file lists, sizes and dates. They sort files with folders first, turn a
 * byte count into a KB or MB label, and parse a 'yyyy/MM/dd' day into epoch milliseconds.
 */
package com.telririx.doclib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 格式化工具
 */
public class FormatUtils {


    /**
     * 排序
     *
     * @param files
     */
    public static void sortFiles(List<File> files) {
        if (files == null) {
            return;
        }

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Folders come before files; two of the same kind compare by name with
                // String.compareTo, which is case-sensitive, so 'B' sorts before 'a'.
                if (f1.isDirectory() && f2.isFile()) {
                    //文件夹排在文件前面
                    return -1;
                } else if (f1.isFile() && f2.isDirectory()) {
                    //文件排在文件夹后面
                    return 1;
                } else {
                    return f1.getName().compareTo(f2.getName());
                }
            }
        });
    }


    //文件大小转换成MB或KB
    private static DecimalFormat df = new DecimalFormat("###.0");

    /**
     * 获取文件大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    public static String getFileSizes(File f) throws Exception {
        long s = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                s = fis.available();
            } finally {
                fis.close();
            }
        } else {
            f.createNewFile();
            System.out.println("文件不存在");
        }
        double fileS = (double) s;
        // MB is shown only above 1 MB, so 1,572,864 bytes gives '1.5MB' while exactly 1,048,576
        // gives '1024.0KB', and 2048 bytes gives '2.0KB'.
        if ((Double.valueOf(fileS) / 1024 / 1024) > 1.0) {
            return df.format(Double.valueOf(fileS) / 1024 / 1024) + "MB";
        }
        return df.format(Double.valueOf(fileS) / (double) 1024) + "KB";
    }




    /*
       日期对应的时间戳与时间
     */
    public static DateFormat xdateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * 将字符串转为时间戳
     *
     * @return
     */
    public static long dayToStamp(String time) {
        try {
            // Parsed with the default time zone; text that cannot be parsed makes the method
            // return 0.
            Date date = dateformat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
        }
        return 0;
    }
}
