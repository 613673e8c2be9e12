/*
 * Carries one plan as plain fields with paired getters and setters and no checks; plans are
 * gathered in the list that JsVipInfoBean holds next to the nickname.
 */
package com.telririx.doclib.bean;

/**
 * A VIP plan as the recharge page shows it; idname is year, month or other.
 */
public class JsVipBean {
    private int id;
    /**
     * Kept as a float, so a price such as 19.9 is held as the nearest float value rather than
     * exactly.
     */
    private float price;
    private String unit;
    private int tempNum;
    private int tempType;
    private String idname;
    private String name;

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

    public String getIdname() {
        return idname;
    }

    public void setIdname(String idname) {
        this.idname = idname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
