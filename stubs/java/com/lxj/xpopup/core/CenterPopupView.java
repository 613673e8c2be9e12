// Replacement for XPopup (com.lxj.xpopup, not served): a popup whose content (getImplLayoutId())
// sits in the middle of the window, 80% of its width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {

    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        centerPopupContainer = addContentContainer(Gravity.CENTER, width);
    }
}
