// Replacement for XPopup (com.lxj.xpopup, not served): confirm button of a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
