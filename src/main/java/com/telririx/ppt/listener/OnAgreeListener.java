/*
 * Callbacks that AgreementView calls when the user agrees, rejects, or opens the agreement or the
 * policy.
 */
package com.telririx.ppt.listener;

public interface OnAgreeListener {

    /**
     * 同意协议
     */
    void onAgreeYes();

    /**
     * 拒绝协议
     */
    void onAgreeNo();

    /**
     * 查看协议
     */
    void onSeeAgreement();

    /**
     * 查看政策
     */
    void onSeePolicies();

}
