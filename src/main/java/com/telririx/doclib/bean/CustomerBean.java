/*
 * Carries three customer strings behind plain getters and setters; each stays null until its
 * setter runs.
 */
package com.telririx.doclib.bean;

/**
 * Unlike AppBean it does not implement Serializable, so writing an instance with Java
 * serialization throws NotSerializableException.
 */
public class CustomerBean {
    private String suimi_customer;
    private String pre_customer;
    private String after_customer;

    public String getSuimi_customer() {
        return suimi_customer;
    }

    public void setSuimi_customer(String suimi_customer) {
        this.suimi_customer = suimi_customer;
    }

    public String getPre_customer() {
        return pre_customer;
    }

    public void setPre_customer(String pre_customer) {
        this.pre_customer = pre_customer;
    }

    public String getAfter_customer() {
        return after_customer;
    }

    public void setAfter_customer(String after_customer) {
        this.after_customer = after_customer;
    }
}
