/*
 * Callbacks for a tapped banner item, more templates, creating a document and searching templates.
 */
package com.telririx.ppt.listener;

import com.telririx.doclib.bean.BannerItemBean;

public interface OnTempItemListener {

    /**
     * 点击banner
     */
    void onTempBanner(BannerItemBean bannerItemBean);

    /**
     * 点击更多模版
     */
    void onTempMore();

    /**
     * 点击创建文档
     */
    void onCreateDoc();

    /**
     * 搜索模板
     */
    void onSearch();
}
