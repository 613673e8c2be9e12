/*
 * Callbacks SearchView fires for back taps, every text change, and search requests.
 */
package com.telririx.ppt.listener;

public interface OnSearchListener {

    /**
     * 点击返回按键
     */
    void onBack();

    /**
     * 输入参数变化监听
     */
    void onInput(String s);

    /**
     * 点击搜索
     */
    void onSearch(String s);
}
