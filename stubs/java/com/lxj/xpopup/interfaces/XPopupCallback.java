// Replacement for XPopup (com.lxj.xpopup, not served): life-cycle hooks of a popup, the 8 the app implements.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {

    /** the content was built (first show) */
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    /** true: the back press is handled here and the popup stays */
    boolean onBackPressed(BasePopupView popupView);

    /** height of the soft keyboard while the popup shows (0: closed) */
    void onKeyBoardStateChanged(BasePopupView popupView, int height);

    /** this replacement has no drag gesture, so it never calls onDrag */
    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);
}
