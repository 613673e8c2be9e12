/*
 * Describes one VIP plan from the plan list reply: its id, its price with a unit text, a template
 * allowance tempNum counted per tempType period, and the plan length as type.
 */
package com.telririx.doclib.bean;

/**
 * A VIP plan. type: 1 month, 2 quarter, 3 half-year, 6 year; tempType 0 counts templates a
 * month, else a day.
 */
public class VipBean {
    private int id;
    /**
     * Held as a binary float, so some decimal prices are only approximate.
     */
    private float price;
    private String unit;
    private int tempNum;
    private int tempType;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getTempNum() {
        return tempNum;
    }

    public void setTempNum(int tempNum) {
        this.tempNum = tempNum;
    }

    public int getTempType() {
        return tempType;
    }

    public void setTempType(int tempType) {
        this.tempType = tempType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
