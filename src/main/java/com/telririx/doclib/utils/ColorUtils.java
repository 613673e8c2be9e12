/*
 * Converts colours between integer and text forms. toHex renders an int as uppercase hex and keeps
 * its last n digits. getTextColor parses a CSS-style rgb() or rgba() string by splitting out the
 * components and passing them to convertRGBToHex, which builds a '#RRGGBB' value.
 */
package com.telririx.doclib.utils;

public class ColorUtils {

    /**
     * 将整型颜色值转换成16进制
     * @param color
     * @param n 取末尾的位数，带透明度的色值是8位
     * @return
     */
    public static String toHex(int color, int n) {
        // %08X always gives eight digits, padding with zeros and showing negative ints as their
        // unsigned two's-complement form, so 0xFF112233 with n = 6 yields '112233'.
        String s = String.format("%08X", color);
        String rString = "";
        try {
            // An n above 8 or below 0 puts the substring index out of range; the exception is
            // caught and an empty string is returned.
            rString = s.substring(s.length() - n);
        } catch (Exception e) {
            return rString;
        }
        return rString;
    }

    // rgb(211,211,211) / rgba(211,211,211,0.6) -> #RRGGBB
    public static String getTextColor(String color) {
        String values = color.trim();

        //rgba(211,211,211,0.6)
        if (values.indexOf("rgba") > -1) {
            // Strips 'rgba(' and the closing ')'. The rgba test must come first: the remaining
            // text no longer contains 'rgb', so the next strip is skipped.
            values = values.substring("rgba".length() + 1, values.length() - 1);
        }

        //rgb(211,211,211)
        if (values.indexOf("rgb") > -1) {
            values = values.substring("rgb".length() + 1, values.length() - 1);
        }

        String[] argba = values.split(",");
        String colorRed = null;
        String colorGreen = null;
        String colorBlue = null;
        String colorAlpha = null;
        for (int i = 0; i < argba.length; i++) {
            if (i == 0)
                colorRed = argba[i].trim();
            else if (i == 1)
                colorGreen = argba[i].trim();
            else if (i == 2)
                colorBlue = argba[i].trim();
            else if (i == 3)
                colorAlpha = argba[i].trim();
        }

        // Fewer than three comma parts return an empty string, and a non-numeric part makes
        // parseInt throw NumberFormatException; for example 'rgb(211,211,211)' gives '#D3D3D3'.
        if (colorRed != null && colorGreen != null && colorBlue != null) {
            String rgbValues = convertRGBToHex(Integer.parseInt(colorRed), Integer.parseInt(colorGreen), Integer.parseInt(colorBlue));
            return rgbValues.toUpperCase();
        } else {
            return "";
        }

    }

    public static String convertRGBToHex(int r, int g, int b) {
        int s = 0;
        String h = "#";
        String c = "";
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                s = r;
            } else if (i == 1) {
                s = g;
            } else if (i == 2) {
                s = b;
            }
            c = "";
            // Components are expected in 0–255. d is the high hex digit and m the low one, so 5
            // becomes '05' and 211 becomes 'D3' (13 and 3).
            int d = s / 16;
            int m = s % 16;
            switch (d) {
                case 10:
                    c += "A";
                    break;
                case 11:
                    c += "B";
                    break;
                case 12:
                    c += "C";
                    break;
                case 13:
                    c += "D";
                    break;
                case 14:
                    c += "E";
                    break;
                case 15:
                    c += "F";
                    break;
                default:
                    c += d;
            }
            switch (m) {
                case 10:
                    c += "A";
                    break;
                case 11:
                    c += "B";
                    break;
                case 12:
                    c += "C";
                    break;
                case 13:
                    c += "D";
                    break;
                case 14:
                    c += "E";
                    break;
                case 15:
                    c += "F";
                    break;
                default:
                    c += m;
            }
            h += c;
        }
        return h;
    }

}
