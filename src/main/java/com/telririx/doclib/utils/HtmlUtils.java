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
        // fromHtml drops the tags and decodes entities; trim removes the whitespace and line
        // breaks left at both ends.
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * HTML made safe inside a single-quoted JavaScript literal: quotes, backslash, angle brackets,
     * percent, line separators and control characters become \\uXXXX (DocWebView's other strings
     * are escaped here too). No HTML gives an empty page.
     */
    public static String changeHtml(String html) {
        if (html == null) {
            return "";
        }
        // The extra 16 leave room for a few escapes before the builder grows.
        StringBuilder sb = new StringBuilder(html.length() + 16);
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            // U+2028 and U+2029 end a line inside older JavaScript string literals, so they are
            // escaped like control characters.
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Plain text made safe inside a single-quoted JavaScript literal, as changeHtml does.
     */
    public static String changeStr(String text) {
        return changeHtml(text);
    }
}
