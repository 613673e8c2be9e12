package com.telririx.doclib.utils;

import android.text.Html;

/**
 * Rich-text helpers.
 */
public class HtmlUtils {

    /**
     * The text of an HTML page, without tags, for the search description.
     */
    public static String HtmlToStr(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }
}
