package com.telririx.doclib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodingUtils {

    /**
     * Same as JavaScript's encodeURIComponent: UTF-8, and only A-Z a-z 0-9 - _ . ! ~ * ' ( ) are
     * left as they are.
     */
    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder encodes for forms. The replaces turn + back into %20 and unescape ! ' ( )
            // ~, e.g. "a b!" gives "a%20b!". A literal + was already encoded as %2B.
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
