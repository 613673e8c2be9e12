/*
 * Holds a template download reply, in which the template sits one level deeper than in the details
 * reply, under data.template.
 */
package com.telririx.doclib.bean;

/**
 * Reply of a template download; a stateCode other than 0 refuses it.
 */
public class TemplateDownUrlBean {
    private int stateCode;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Inner holder that mirrors the reply's data object; its only field is the template.
     */
    public static class DataBean {
        private TemplateBean template;

        public TemplateBean getTemplate() {
            return template;
        }

        public void setTemplate(TemplateBean template) {
            this.template = template;
        }

    }
}
