package com.telririx.doclib.web.xlsx.data;

import com.google.gson.JsonElement;

/**
 * One cell of a sheet: row r, column c and its value v. In v: ct the format, m the text shown,
 * v the raw value; the style keys bl (bold), it (italic), un (underline), cl (strike), fs (font
 * size), fc (font colour), bg (background), ht (0 centre, 1 left, 2 right), vt (0 middle, 1 top,
 * 2 bottom), bd (borders l/r/t/b, each {style, color}) and img (picture as a data URL).
 * The page alone reads the raw value and the style keys; they are kept so that a saved workbook
 * loads again as it was.
 */
public class CellData {
    private int r;
    private int c;
    private ValueBean v;

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public ValueBean getV() {
        return v;
    }

    public void setV(ValueBean v) {
        this.v = v;
    }

    public static class ValueBean {
        private CtBean ct;
        private String m;
        /**
         * JsonElement, so any JSON raw value passes through unchanged.
         */
        private JsonElement v;
        /**
         * Boxed so an absent key stays null; Gson then leaves it out, which SheetCellUtils relies
         * on. An int would write 0 and make every cell count as styled.
         */
        private Integer bl;
        private Integer it;
        private Integer un;
        private Integer cl;
        private Integer fs;
        private String fc;
        private String bg;
        private Integer ht;
        private Integer vt;
        /**
         * Borders pass through as raw JSON.
         */
        private JsonElement bd;
        private String img;

        public CtBean getCt() {
            return ct;
        }

        public void setCt(CtBean ct) {
            this.ct = ct;
        }

        public String getM() {
            return m;
        }

        public void setM(String m) {
            this.m = m;
        }
    }

    public static class CtBean {
        private String fa;
        private String t;

        public String getFa() {
            return fa;
        }

        public void setFa(String fa) {
            this.fa = fa;
        }

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }
    }
}
