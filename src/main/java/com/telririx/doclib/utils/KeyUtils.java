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

/**
 * Document types come in pairs (1/2, 3/4, 5/6, 7/8) that every mapper here treats as one family,
 * while 9 stands alone; any other value falls through to a default.
 */
public class KeyUtils {
    /**
     * SimpleDateFormat is not thread-safe, so these shared static instances must only be used from
     * one thread at a time.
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
     * Returns the icon for a type's family; unknown types, including 0 from getDocType, get the
     * unknown icon.
     */
    public static int getResId(int type){
        int i= R.mipmap.icon_unknown;
        if (type == 1 || type == 2) {
            i =R.mipmap.icon_excel;
        } else if (type == 3 || type == 4) {
            i = R.mipmap.icon_docx;
        } else if (type == 5 || type == 6) {
            i =R.mipmap.icon_pptx;
        } else if (type == 7 || type == 8) {
            i = R.mipmap.icon_pdf;
        }else if (type == 9){
            i = R.mipmap.icon_png;
        }
        return i;
    }

    /**
     * Maps a MIME type to a document type, always the even member of a pair, or 0 when unmatched.
     * Throws on null input.
     */
    public static int getDocType(String mime_type){
        mime_type = mime_type.toLowerCase();
        int docType = 0;
        if (mime_type.equals("application/msword")
                || mime_type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            docType = 4;//文档
        } else if (mime_type.equals("application/vnd.ms-excel")) {
            docType = 2;
        } else if (mime_type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            docType = 1;
        } else if (mime_type.equals("application/vnd.ms-powerpoint")
                || mime_type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            docType = 6;//演示
        } else if (mime_type.equals("application/pdf")) {
            docType = 8;
        }
        return docType;
    }

    /**
     * Only PDF types (7 or 8) have a font script. The file name is the MD5 of the configured URL
     * plus ".js", with a Base64 name used when the hash is empty. An empty string is returned when
     * the type differs or the file is absent.
     */
    public static String getJsFont(int docType,Context mContext){
        if (docType == 7 || docType == 8){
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
     * Lists both members of the type's pair so queries match either one; 9 yields just itself and
     * other values an empty list.
     */
    public static List<Integer> getDocTypes(int type){
        List<Integer> types = new ArrayList<>();
        if (type == 1 || type == 2) {
            types.add(1);
            types.add(2);
        } else if (type == 3 || type == 4) {
            types.add(3);
            types.add(4);
        } else if (type == 5 || type == 6) {
            types.add(5);
            types.add(6);
        } else if (type == 7 || type == 8) {
            types.add(7);
            types.add(8);
        }else if (type == 9){
            types.add(type);
        }
        return types;
    }

    /**
     * Builds a name like "20240101" + 4 random chars + the middle digits of the millisecond clock
     * + 4 random chars + ".json". With a 13-digit clock such as 1700000123456, substring(5, 12)
     * keeps "0012345", dropping the first five digits and the last one.
     */
    public static String getDocKey(){
        String date = String.valueOf(System.currentTimeMillis());
        String ds = dformatter.format(new Date(System.currentTimeMillis()));
        // Both random parts come from getRandomStr, so the key is not strictly unique; collisions
        // are unlikely but possible.
        ds += getRandomStr(4)+date.substring(5, date.length() - 1)+getRandomStr(4);
        ds += ".json";
        return ds;
    }

    /**
     * Prefix plus a seconds-resolution timestamp, so two names made in the same second for one
     * family are identical.
     */
    public static String getDocName(int type){
        String name = getDocPrefix(type);
        name += dxformatter.format(new Date(System.currentTimeMillis()));
        return name;
    }
    /**
     * Same layout as getDocKey but with a dashed date and no extension.
     */
    public static String getKey(){
        String date = String.valueOf(System.currentTimeMillis());
        String ds = formatter.format(new Date(System.currentTimeMillis()));
        ds += getRandomStr(4)+date.substring(5, date.length() - 1)+getRandomStr(4);
        return ds;
    }

    /**
     * Draws len characters uniformly from 62 letters and digits; len of 0 or less gives an empty
     * string.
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
     * Only word and PDF families get a content type; all others return an empty string.
     */
    public static String getContentType(int doctype){
        String contentType = "";
        if (doctype == 3 || doctype == 4){
            contentType="application/msword";
        }else if (doctype == 7 || doctype == 8){
            contentType = "application/pdf";
        }
        return contentType;
    }
    /**
     * Event names here and in the methods below share the "<family>_<action>" form and return an
     * empty string for unknown types.
     */
    public static String getCreateType(int doctype){
        String oeventType = "";
        if (doctype == 1 || doctype == 2){
            oeventType = "xlsx_create";
        }else if (doctype == 3 || doctype == 4){
            oeventType = "docx_create";
        }else if (doctype == 5 || doctype == 6){
            oeventType = "pptx_create";
        }else if (doctype == 7 || doctype == 8){
            oeventType = "pdf_create";
        }else if (doctype == 9){
            oeventType = "pic_create";
        }
        return oeventType;
    }
    public static String getDeleteType(int doctype){
        String oeventType = "";
        if (doctype == 1 || doctype == 2){
            oeventType = "xlsx_delete";
        }else if (doctype == 3 || doctype == 4){
            oeventType = "docx_delete";
        }else if (doctype == 5 || doctype == 6){
            oeventType = "pptx_delete";
        }else if (doctype == 7 || doctype == 8){
            oeventType = "pdf_delete";
        }else if (doctype == 9){
            oeventType = "pic_delete";
        }
        return oeventType;
    }

    /**
     * Display prefixes used in generated names by getDocName.
     */
    public static String getDocPrefix(int docType){
        String docPrefix = "";
        if (docType == 1 || docType == 2) {
            docPrefix = "工作表";
        } else if (docType == 3 || docType == 4) {
            docPrefix = "文档";
        } else if (docType == 5 || docType == 6) {
            docPrefix = "演示";
        } else if (docType == 7 || docType == 8) {
            docPrefix = "PDF";
        }else if (docType ==9){
            docPrefix = "图片";
        }
        return docPrefix;
    }
    /**
     * Suffix includes the leading dot; unknown types get none.
     */
    public static String getDocSuffix(int docType){
        String docsuffix = "";
        if (docType == 1 || docType == 2) {
            docsuffix = ".xlsx";
        } else if (docType == 3 || docType == 4) {
            docsuffix = ".docx";
        } else if (docType == 5 || docType == 6) {
            docsuffix = ".pptx";
        } else if (docType == 7 || docType == 8) {
            docsuffix = ".pdf";
        }else if (docType == 9){
            docsuffix = ".png";
        }
        return docsuffix;
    }

    public static String getHistoryType(int docType){
        String historyType = "";
        if (docType == 1 || docType == 2){
            historyType = "xlsx_history";
        }else if (docType == 3 || docType == 4){
            historyType = "docx_history";
        }else if (docType == 5 || docType == 6){
            historyType = "pptx_history";
        }else if (docType == 7 || docType == 8){
            historyType = "pdf_history";
        }else if (docType == 9){
            historyType = "pic_history";
        }
        return historyType;
    }
    public static String getImportType(int docType){
        String importType = "";
        if (docType == 1 || docType == 2){
            importType = "xlsx_import";
        }else if (docType == 3 || docType == 4){
            importType = "docx_import";
        }else if (docType == 5 || docType == 6){
            importType = "pptx_import";
        }else if (docType == 7 || docType == 8){
            importType = "pdf_import";
        }else if (docType == 9){
            importType = "pic_import";
        }
        return importType;
    }
    public static String getRecoveryType(int docType){
        String recoveryType = "";
        if (docType == 1 || docType == 2){
            recoveryType = "xlsx_recovery";
        }else if (docType == 3 || docType == 4){
            recoveryType = "docx_recovery";
        }else if (docType == 5 || docType == 6){
            recoveryType = "pptx_recovery";
        }else if (docType == 7 || docType == 8){
            recoveryType = "pdf_recovery";
        }else if (docType == 9){
            recoveryType = "pic_recovery";
        }
        return recoveryType;
    }
    public static String getShareType(int docType){
        String shareType = "";
        if (docType == 1 || docType == 2){
            shareType = "xlsx_share";
        }else if (docType == 3 || docType == 4){
            shareType = "docx_share";
        }else if (docType == 5 || docType == 6){
            shareType = "pptx_share";
        }else if (docType == 7 || docType == 8){
            shareType = "pdf_share";
        }else if (docType == 9){
            shareType = "pic_share";
        }
        return shareType;
    }
    public static String getTempUseType(int docType){
        String tempUseType = "";
        if (docType == 1 || docType == 2){
            tempUseType = "xlsx_temp_use";
        }else if (docType == 3 || docType == 4){
            tempUseType = "docx_temp_use";
        }else if (docType == 5 || docType == 6){
            tempUseType = "pptx_temp_use";
        }else if (docType == 7 || docType == 8){
            tempUseType = "pdf_temp_use";
        }else if (docType == 9){
            tempUseType = "pic_temp_use";
        }
        return tempUseType;
    }
    public static String getUpdateType(int docType){
        String updateType = "";
        if (docType == 1 || docType == 2) {
            updateType = "xlsx_update";
        } else if (docType == 3 || docType == 4) {
            updateType = "docx_update";
        } else if (docType == 5 || docType == 6) {
            updateType = "pptx_update";
        } else if (docType == 7 || docType == 8) {
            updateType = "pdf_update";
        }else if (docType == 9){
            updateType = "pic_update";
        }
        return updateType;
    }
}
