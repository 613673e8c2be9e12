// Replacement for XPopup (com.lxj.xpopup, not served): confirm button of an input popup, with the text entered.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
