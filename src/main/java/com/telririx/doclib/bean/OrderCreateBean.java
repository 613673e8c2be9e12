/*
 * Maps the order-creation reply in nested form: the outer object holds the state code, message and
 * data, and data holds a PayBean and an OrderBean, each wrapping a single string.
 */
package com.telririx.doclib.bean;

/**
 * Reply of order creation: the pay URL and the order number.
 */
public class OrderCreateBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Both parts stay null until their setters are called.
     */
    public static class DataBean {
        private PayBean pay;
        private OrderBean order;

        public PayBean getPay() {
            return pay;
        }

        public void setPay(PayBean pay) {
            this.pay = pay;
        }

        public OrderBean getOrder() {
            return order;
        }

        public void setOrder(OrderBean order) {
            this.order = order;
        }

    }

    /**
     * Read by callers through getData().getPay().getUrl(); any step may be null.
     */
    public static class PayBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * Read through getData().getOrder().getNo(); any step may be null.
     */
    public static class OrderBean {
        private String no;

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

    }
}
