// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton; the served rfab's
// helper is final and lacks setOnRapidClickListener, so the package is replaced): joins the
// layout, the button and the menu. A tap on the button opens or closes the menu, then tells the
// OnRapidClickListener.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.view.View;

import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidClickListener;

public final class RapidFloatingActionHelper {

    private final RapidFloatingActionLayout layout;
    private final RapidFloatingActionButton button;
    private final RapidFloatingActionContentLabelList content;
    private OnRapidClickListener onRapidClickListener;

    public RapidFloatingActionHelper(Context context, RapidFloatingActionLayout layout,
                                     RapidFloatingActionButton button, RapidFloatingActionContentLabelList content) {
        this.layout = layout;
        this.button = button;
        this.content = content;
    }

    public RapidFloatingActionHelper build() {
        layout.setContent(content, button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout.isExpanded()) {
                    layout.collapseContent();
                } else {
                    layout.expandContent();
                }
                if (onRapidClickListener != null) {
                    onRapidClickListener.onRFABClick();
                }
            }
        });
        return this;
    }

    public void setOnRapidClickListener(OnRapidClickListener onRapidClickListener) {
        this.onRapidClickListener = onRapidClickListener;
    }
}
