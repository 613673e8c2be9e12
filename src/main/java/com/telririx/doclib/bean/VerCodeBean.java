/*
 * Stores six int values with plain getters and setters and no checks.
 */
package com.telririx.doclib.bean;

import java.io.Serializable;

/**
 * One int per two-letter key; an absent key defaults to 0. Serializable, like AppBean, which
 * holds it.
 */
public class VerCodeBean implements Serializable {
    /**
     * No serialVersionUID is declared, so changing these fields changes the derived one and breaks
     * loading any AppBean serialized earlier, since an AppBean contains this bean.
     */
    private int qq;
    private int code;
    private int hw;
    private int mi;
    private int vo;
    private int op;

    /**
     * Accessors are listed in a different order from the fields; each pair still reads and writes
     * only its own field.
     */
    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public int getVo() {
        return vo;
    }

    public void setVo(int vo) {
        this.vo = vo;
    }

    public int getMi() {
        return mi;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

    public int getHw() {
        return hw;
    }

    public void setHw(int hw) {
        this.hw = hw;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
