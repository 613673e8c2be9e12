/*
 * Document actions that DocMoreView, DocHistoryMoreView and DocRecyMoreView report from their
 * bottom popups, one callback per row.
 */
package com.telririx.ppt.listener;

public interface OnDocMoreListener {

    /**
     * 移动文档
     */
    void onDocMove();

    /**
     * 文档分享
     */
    void onDocShare();

    /**
     * 重命名文档
     */
    void onDocRename();

    /**
     * 文件历史版本
     */
    void onDocHistory();

    /**
     * 文档删除
     */
    void onDocDelete();

    /**
     * 文档恢复
     */
    void onDocRecovery();
}
