// Stand-in for the longtu base library (com.longtu.base, not served): the screen set-up hooks
// that BaseActivity runs in order and its subclasses override.
package com.longtu.base.notice;

public interface InitListener {

    void setContentView();

    void initViews();

    void initDatas();

    void setDatas();

    void setListener();

    void ResumeDatas();
}
