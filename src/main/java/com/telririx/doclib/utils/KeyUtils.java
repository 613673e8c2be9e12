/*
 * Maps the integer document-type codes in Config to icons, name prefixes, file suffixes, MIME
 * types and event-name strings, and builds random time-based keys and names. Each local type is
 * paired with its cloud variant (XLSXTYPE with XLSXCLOUDTYPE, and so on), so both get the same
 * answer. PICTURETYPE stands alone, and any other code falls through to a default such as an empty
 * string. getDocKey, getKey and getDocName combine the three shared date formatters with
 * getRandomStr and the epoch milliseconds.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.util.Base64;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.MyMD5Util;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.config.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class KeyUtils {
    /**
     * Built once in the static block: formatter gives the dashed date for getKey, dformatter the
     * compact date for getDocKey, and dxformatter the date plus time to the second for getDocName.
     * All three use the default locale and time zone.
     */
    public static SimpleDateFormat formatter;
    public static SimpleDateFormat dformatter;
    public static SimpleDateFormat dxformatter;
    static {
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        dformatter = new SimpleDateFormat("yyyyMMdd");
        dxformatter = new SimpleDateFormat("yyyyMMddHHmmss");
    }

    /**
     * Local and cloud variants share one icon, and any code outside the five families keeps the
     * unknown icon.
     */
    public static int getResId(int type){
        int i= R.mipmap.icon_unknown;
        if (type == Config.XLSXTYPE || type == Config.XLSXCLOUDTYPE) {
            i =R.mipmap.icon_excel;
        } else if (type == Config.DOCXTYPE || type == Config.DOCXCLOUDTYPE) {
            i = R.mipmap.icon_docx;
        } else if (type == Config.PPTXTYPE || type == Config.PPTXCLOUDTYPE) {
            i =R.mipmap.icon_pptx;
        } else if (type == Config.PDFTYPE || type == Config.PDFCLOUDTYPE) {
            i = R.mipmap.icon_pdf;
        }else if (type == Config.PICTURETYPE){
            i = R.mipmap.icon_png;
        }
        return i;
    }

    /**
     * Compares the lower-cased MIME type against exact strings. A null argument throws
     * NullPointerException from toLowerCase, and anything unmatched, including a type carrying
     * parameters such as a charset, gives NOTYPE.
     */
    public static int getDocType(String mime_type){
        mime_type = mime_type.toLowerCase();
        int docType = Config.NOTYPE;
        // Both word-processing types, both presentation types and PDF map to the cloud variants.
        // Only the OpenXML spreadsheet type yields the local XLSXTYPE; the legacy spreadsheet type
        // yields XLSXCLOUDTYPE.
        if (mime_type.equals("application/msword")
                || mime_type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            docType = Config.DOCXCLOUDTYPE;//文档
        } else if (mime_type.equals("application/vnd.ms-excel")) {
            docType = Config.XLSXCLOUDTYPE;
        } else if (mime_type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            docType = Config.XLSXTYPE;
        } else if (mime_type.equals("application/vnd.ms-powerpoint")
                || mime_type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            docType = Config.PPTXCLOUDTYPE;//演示
        } else if (mime_type.equals("application/pdf")) {
            docType = Config.PDFCLOUDTYPE;
        }
        return docType;
    }

    /**
     * Gives the path of a cached script file for PDF types only, and an empty string for other
     * types or when the file is absent. The file name is the MD5 string of the script URL stored
     * in SharedUtils plus ".js". If that MD5 result is empty, the Base64 of the URL bytes without
     * line breaks is used instead. The file is looked up under Config.jsPath.
     */
    public static String getJsFont(int docType,Context mContext){
        if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE){
            String jsfont = SharedUtils.getJsFontUrl(mContext);
            String name = MyMD5Util.stringToMD5(jsfont);
            if (StringUtils.isEmpty(name)){
                name = Base64.encodeToString(jsfont.getBytes(), Base64.NO_WRAP)+".js";
            }else {
                name +=".js";
            }
            String filejs = Config.jsPath+name;
            if (FileUtils.isFileExist(filejs)){
                return filejs;
            }
        }
        return "";
    }

    /**
     * Lists both codes of the given code's family, local first, so callers can match either
     * variant. PICTURETYPE gives a one-element list, and an unknown code gives an empty list,
     * never null.
     */
    public static List<Integer> getDocTypes(int type){
        List<Integer> types = new ArrayList<>();
        if (type == Config.XLSXTYPE || type == Config.XLSXCLOUDTYPE) {
            types.add(Config.XLSXTYPE);
            types.add(Config.XLSXCLOUDTYPE);
        } else if (type == Config.DOCXTYPE || type == Config.DOCXCLOUDTYPE) {
            types.add(Config.DOCXTYPE);
            types.add(Config.DOCXCLOUDTYPE);
        } else if (type == Config.PPTXTYPE || type == Config.PPTXCLOUDTYPE) {
            types.add(Config.PPTXTYPE);
            types.add(Config.PPTXCLOUDTYPE);
        } else if (type == Config.PDFTYPE || type == Config.PDFCLOUDTYPE) {
            types.add(Config.PDFTYPE);
            types.add(Config.PDFCLOUDTYPE);
        }else if (type == Config.PICTURETYPE){
            types.add(type);
        }
        return types;
    }

    /**
     * The key is the compact date, four random characters, seven millisecond digits, four more
     * random characters and ".json". With the millisecond string "1234567890123", substring(5, 12)
     * keeps "6789012", dropping the first five digits and the last one. That gives 8 + 4 + 7 + 4 =
     * 23 characters before the suffix.
     */
    public static String getDocKey(){
        String date = String.valueOf(System.currentTimeMillis());
        String ds = dformatter.format(new Date(System.currentTimeMillis()));
        ds += getRandomStr(4)+date.substring(5, date.length() - 1)+getRandomStr(4);
        ds += ".json";
        return ds;
    }

    /**
     * An unknown type has an empty prefix, so the name is the timestamp alone. Two calls for the
     * same type within one second return the same name.
     */
    public static String getDocName(int type){
        String name = getDocPrefix(type);
        name += dxformatter.format(new Date(System.currentTimeMillis()));
        return name;
    }
    /**
     * Same layout as getDocKey, but it starts with the dashed date and has no suffix, giving 10 +
     * 4 + 7 + 4 = 25 characters for a 13-digit millisecond string.
     */
    public static String getKey(){
        String date = String.valueOf(System.currentTimeMillis());
        String ds = formatter.format(new Date(System.currentTimeMillis()));
        ds += getRandomStr(4)+date.substring(5, date.length() - 1)+getRandomStr(4);
        return ds;
    }

    /**
     * Draws each character uniformly from the 62 letters and digits, using a fresh Random per
     * call. A len of zero or less returns an empty string.
     */
    public static String getRandomStr(int len){
        String source = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
        Random rd = new Random();
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < len; i++) {
            str.append(source.charAt(rd.nextInt(source.length())));
        }
        return str.toString();
    }

    /**
     * Only the word-processing family, as "application/msword", and the PDF family get a MIME
     * type; every other code returns an empty string.
     */
    public static String getContentType(int doctype){
        String contentType = "";
        if (doctype == Config.DOCXTYPE || doctype == Config.DOCXCLOUDTYPE){
            contentType="application/msword";
        }else if (doctype == Config.PDFTYPE || doctype == Config.PDFCLOUDTYPE){
            contentType = "application/pdf";
        }
        return contentType;
    }
    /**
     * Builds the event name family_create, where the family is xlsx, docx, pptx, pdf or pic, and
     * gives an empty string for an unknown code. The delete, history, import, recovery, share,
     * temp-use and update helpers below use the same mapping with their own suffix.
     */
    public static String getCreateType(int doctype){
        String oeventType = "";
        if (doctype == Config.XLSXTYPE || doctype == Config.XLSXCLOUDTYPE){
            oeventType = "xlsx_create";
        }else if (doctype == Config.DOCXTYPE || doctype == Config.DOCXCLOUDTYPE){
            oeventType = "docx_create";
        }else if (doctype == Config.PPTXTYPE || doctype == Config.PPTXCLOUDTYPE){
            oeventType = "pptx_create";
        }else if (doctype == Config.PDFTYPE || doctype == Config.PDFCLOUDTYPE){
            oeventType = "pdf_create";
        }else if (doctype == Config.PICTURETYPE){
            oeventType = "pic_create";
        }
        return oeventType;
    }
    public static String getDeleteType(int doctype){
        String oeventType = "";
        if (doctype == Config.XLSXTYPE || doctype == Config.XLSXCLOUDTYPE){
            oeventType = "xlsx_delete";
        }else if (doctype == Config.DOCXTYPE || doctype == Config.DOCXCLOUDTYPE){
            oeventType = "docx_delete";
        }else if (doctype == Config.PPTXTYPE || doctype == Config.PPTXCLOUDTYPE){
            oeventType = "pptx_delete";
        }else if (doctype == Config.PDFTYPE || doctype == Config.PDFCLOUDTYPE){
            oeventType = "pdf_delete";
        }else if (doctype == Config.PICTURETYPE){
            oeventType = "pic_delete";
        }
        return oeventType;
    }

    public static String getDocPrefix(int docType){
        String docPrefix = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE) {
            docPrefix = "工作表";
        } else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE) {
            docPrefix = "文档";
        } else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE) {
            docPrefix = "演示";
        } else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE) {
            docPrefix = "PDF";
        }else if (docType ==Config.PICTURETYPE){
            docPrefix = "图片";
        }
        return docPrefix;
    }
    /**
     * The extension includes the leading dot. PICTURETYPE always gets ".png", because the file
     * itself is never inspected.
     */
    public static String getDocSuffix(int docType){
        String docsuffix = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE) {
            docsuffix = ".xlsx";
        } else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE) {
            docsuffix = ".docx";
        } else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE) {
            docsuffix = ".pptx";
        } else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE) {
            docsuffix = ".pdf";
        }else if (docType == Config.PICTURETYPE){
            docsuffix = ".png";
        }
        return docsuffix;
    }

    public static String getHistoryType(int docType){
        String historyType = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE){
            historyType = "xlsx_history";
        }else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE){
            historyType = "docx_history";
        }else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE){
            historyType = "pptx_history";
        }else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE){
            historyType = "pdf_history";
        }else if (docType == Config.PICTURETYPE){
            historyType = "pic_history";
        }
        return historyType;
    }
    public static String getImportType(int docType){
        String importType = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE){
            importType = "xlsx_import";
        }else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE){
            importType = "docx_import";
        }else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE){
            importType = "pptx_import";
        }else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE){
            importType = "pdf_import";
        }else if (docType == Config.PICTURETYPE){
            importType = "pic_import";
        }
        return importType;
    }
    public static String getRecoveryType(int docType){
        String recoveryType = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE){
            recoveryType = "xlsx_recovery";
        }else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE){
            recoveryType = "docx_recovery";
        }else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE){
            recoveryType = "pptx_recovery";
        }else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE){
            recoveryType = "pdf_recovery";
        }else if (docType == Config.PICTURETYPE){
            recoveryType = "pic_recovery";
        }
        return recoveryType;
    }
    public static String getShareType(int docType){
        String shareType = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE){
            shareType = "xlsx_share";
        }else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE){
            shareType = "docx_share";
        }else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE){
            shareType = "pptx_share";
        }else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE){
            shareType = "pdf_share";
        }else if (docType == Config.PICTURETYPE){
            shareType = "pic_share";
        }
        return shareType;
    }
    public static String getTempUseType(int docType){
        String tempUseType = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE){
            tempUseType = "xlsx_temp_use";
        }else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE){
            tempUseType = "docx_temp_use";
        }else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE){
            tempUseType = "pptx_temp_use";
        }else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE){
            tempUseType = "pdf_temp_use";
        }else if (docType == Config.PICTURETYPE){
            tempUseType = "pic_temp_use";
        }
        return tempUseType;
    }
    public static String getUpdateType(int docType){
        String updateType = "";
        if (docType == Config.XLSXTYPE || docType == Config.XLSXCLOUDTYPE) {
            updateType = "xlsx_update";
        } else if (docType == Config.DOCXTYPE || docType == Config.DOCXCLOUDTYPE) {
            updateType = "docx_update";
        } else if (docType == Config.PPTXTYPE || docType == Config.PPTXCLOUDTYPE) {
            updateType = "pptx_update";
        } else if (docType == Config.PDFTYPE || docType == Config.PDFCLOUDTYPE) {
            updateType = "pdf_update";
        }else if (docType == Config.PICTURETYPE){
            updateType = "pic_update";
        }
        return updateType;
    }
}
