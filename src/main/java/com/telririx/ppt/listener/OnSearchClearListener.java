/*
 * Single callback that clears cached data and carries an int type argument.
 */
package com.telririx.ppt.listener;

public interface OnSearchClearListener {

    /**
     * 清空缓存数据
     */
    void onClear(int type);

}
