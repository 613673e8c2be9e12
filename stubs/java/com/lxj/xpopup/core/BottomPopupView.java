// Replacement for XPopup (com.lxj.xpopup, not served): a popup whose content (getImplLayoutId())
// sits at the bottom of the window, full width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {

    protected FrameLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // Cannot be dragged closed, unlike XPopup.
        bottomPopupContainer = addContentContainer(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
