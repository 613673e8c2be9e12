/*
 * Folder actions that FolderMoreView reports for its delete and rename rows.
 */
package com.telririx.ppt.listener;

public interface OnFolderMoreListener {

    /**
     * 删除文件夹
     */
    void onFolderDelete();

    /**
     * 重命名文件夹
     */
    void onFolderRename();
}
