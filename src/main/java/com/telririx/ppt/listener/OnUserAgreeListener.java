/*
 * Callbacks for quitting, agreeing, previewing the user agreement and viewing the privacy policy.
 */
package com.telririx.ppt.listener;

public interface OnUserAgreeListener {

    /**
     * 退出
     */
    void onAgreeNo();

    /**
     * 同意
     */
    void onAgree();

    /**
     * 预览用户协议
     */
    void onProtocol();

    /**
     * 查看隐私政策
     */
    void onPrivacy();
}
