// Replacement for XPopup (com.lxj.xpopup, not served): the options XPopup.Builder sets on a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    /** a confirm popup closes itself after its confirm button */
    public boolean autoDismiss = true;
    /** the first input field takes the focus and the soft keyboard on show */
    public boolean autoOpenSoftInput = false;
    /** false: the popup starts below the status bar, which stays undimmed */
    public boolean hasStatusBarShadow = false;
    /** the content is dropped on dismiss and built again on the next show */
    public boolean isDestroyOnDismiss = false;
    public XPopupCallback xPopupCallback;
}
