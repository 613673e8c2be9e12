/*
 * Holds the recommended-templates reply: a template list, one banner item and a timestamp, all
 * under data, with stateCode beside them.
 */
package com.telririx.doclib.bean;

import java.util.List;

/**
 * Reply of the recommended templates; its data is cached with the time it was fetched.
 */
public class TemplateSelectBean {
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

    public static class DataBean {
        private List<TemplateBean> temp;
        private BannerItemBean bannerItem;
        /**
         * The fetch time kept with the cached data, so a reader can tell how old the cache is; its
         * unit is not set here.
         */
        private long timestamp;

        public List<TemplateBean> getTemp() {
            return temp;
        }

        public void setTemp(List<TemplateBean> temp) {
            this.temp = temp;
        }

        public BannerItemBean getBannerItem() {
            return bannerItem;
        }

        public void setBannerItem(BannerItemBean bannerItem) {
            this.bannerItem = bannerItem;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

    }
}
