/*
 * Collects app-wide constants for document handling: numeric type and category codes, border style
 * names, colours, picture limits, file suffixes and asset directory paths. Every member is static,
 * and only formats is mutable and non-final.
 */
package com.telririx.doclib.config;

import com.telririx.doclib.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class Config {
    /**
     * Starts as an empty ArrayList and nothing in this class fills it; being public, static and
     * non-final, any code can add to it or replace it, and all readers share the same list.
     */
    public static List<String> formats = new ArrayList<>();
    public static final int FONTCOLOR = 1;
    public static final int BORDERCOLOR = 2;
    //Excel表格四个边框标准样式
    public static final String BORDERALL = "border-all";
    public static final String BORDERLEFT = "border-left";
    public static final String BORDERRIGHT = "border-right";
    public static final String BORDERTOP = "border-top";
    public static final String BORDERBOTTOM = "border-bottom";
    public static final String BORDERINSIDE = "border-inside";
    public static final String BORDEROUTLINE = "border-outside";
    public static final String BORDERNONE = "border-none";
    //Excel表格边框颜色
    public static final String borderColor = "#41464b";
    /**
     * borderColor above and UNCOLOR hold the same #41464b as two separate constants, so changing
     * one leaves the other as is.
     */
    public static final String UNCOLOR = "#41464b";
    public static final String cellBackgroundColor = "#fcf1b4";

    //生成方式
    public static final int CREATESHEET = 0;
    public static final int IMPORTSHEET = 1;

    //Sheet
    public final static String SHEET = "Sheet";

    //Sheet模式输入框位置
    public static final int BELOWORRIGHT = 1;
    public static final int ABOVEORLEFT = 0;

    //selectType
    public static final int SELECTPHOTO = 1;
    public static final int CAMERAPHOTO = 2;

    //SHEETRGB 存储
    public static final int SHEETR = 31;
    /**
     * SHEETR, SHEETG and SHEETB are red, green and blue in 0–255, and SHEETA is an alpha fraction,
     * so together they give one colour at 15% opacity.
     */
    public static final int SHEETG = 187;
    public static final int SHEETB = 125;
    public static final float SHEETA = 0.15f;


    public static final int THICK = 13;
    public static final int THIN = 1;
    public static final int DASHDOT = 4;

    /**
     * Local type codes are odd (XLSX 1, DOCX 3, PPTX 5, PDF 7) and each cloud code is one more (2,
     * 4, 6, 8); with NOTYPE 0 and PICTURETYPE 9 the codes 0–9 are all distinct, so a new type
     * needs a value outside them.
     */
    public static final String XLSX = ".xlsx";
    public static final int XLSXTYPE = 1;
    public static final int XLSXCLOUDTYPE = 2;
    public static final String XLSXNAME = "Excel|模板";
    /**
     * Category ids use a separate numbering (PPTX 1, DOCX 2, XLSX 3) and must not be mixed with
     * type codes.
     */
    public static final int XLSXCATEGORYID = 3;

    public static final String PPTX = ".pptx";
    public static final int PPTXTYPE = 5;
    public static final int PPTXCLOUDTYPE = 6;
    public static final String PPTXNAME = "PPT|模板";
    public static final int PPTXCATEGORYID = 1;

    public static final String DOCX = ".docx";
    public static final int DOCXTYPE = 3;
    public static final int DOCXCLOUDTYPE = 4;
    public static final String DOCXNAME = "Word|模板";
    public static final int DOCXCATEGORYID = 2;

    public static final int NOTYPE = 0;

    public static final String PNG = ".png";
    //docx_lists是docx模板
    public static final String docxCacheFileName = "docx_lists.json";
    public static final String pptxCacheFileName = "pptx_lists.json";
    public static final String xlsxCacheFileName = "xlsx_lists.json";

    //PDF
    public static final String PDF = ".pdf";
    public static final int PDFTYPE = 7;
    public static final int PDFCLOUDTYPE = 8;

    //图片类型
    public static final int PICTURETYPE = 9;


    //Excel相关设置单元格字符的最值
    public static final int MAXWORDNUM = 20000;

    //图片压缩相关设置
    public static final int PICMAXNUM = 50;
    public static final int PICSIZE = 30;
    /**
     * 30 × 1024 × 1024 = 31,457,280, which fits in an int without overflow.
     */
    public static final int PICMAXSIZE = 30 * 1024 * 1024;

    /**
     * Each path joins BaseApplication.AppPath with a fixed suffix ending in '/', so a file name
     * can be appended directly; the value is fixed once Config is initialized.
     */
    public static final String picCompressPath = BaseApplication.AppPath + "/assets/doc/pic/compress/";
    public static final String picBase64Path = BaseApplication.AppPath + "/assets/doc/pic/base64/";
    public static final String jsPath = BaseApplication.AppPath + "/assets/doc/js/";
    public static final String docTempPath = BaseApplication.AppPath + "/assets/doc/temp/";
    public static final String jsonCachePath = BaseApplication.AppPath + "/assets/cache/json/";
}
