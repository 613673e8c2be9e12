package com.telririx.doclib.web.xlsx.data;

/**
 * One cell of a sheet: row r, column c and its value v (ct the format, m the text shown).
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
