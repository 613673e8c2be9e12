/*
 * Callbacks HeaderView fires for taps on its avatar and on its right-hand icon.
 */
package com.telririx.ppt.listener;

public interface OnHeaderListener {

    /**
     * 点击头像
     */
    void onHeaderAvatar();

    /**
     * 点击右侧按键
     */
    void onHeaderRight();

}
