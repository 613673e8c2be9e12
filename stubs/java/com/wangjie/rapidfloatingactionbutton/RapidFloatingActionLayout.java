// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton; the served rfab
// lacks OnRapidClickListener, so the package is replaced): a RelativeLayout that holds the button
// (a direct child). Opened, it shows the menu above the button over a dimmed layer; a tap on the
// layer closes it.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;

public class RapidFloatingActionLayout extends RelativeLayout {

    private View frame;
    private View content;
    private View button;
    private boolean expanded = false;

    public RapidFloatingActionLayout(Context context) {
        super(context);
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds the dimmed layer under everything and the menu above the button, both hidden. */
    void setContent(RapidFloatingActionContentLabelList content, RapidFloatingActionButton button) {
        if (this.content != null) {
            removeView(this.content);
        }
        if (frame == null) {
            frame = new View(getContext());
            frame.setBackgroundColor(0x99000000);
            frame.setVisibility(GONE);
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseContent();
                }
            });
            addView(frame, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (button.getId() == NO_ID) {
            button.setId(generateViewId());
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ABOVE, button.getId());
        params.addRule(ALIGN_RIGHT, button.getId());
        params.rightMargin = RFABTextUtil.dip2px(getContext(), 4);
        content.setVisibility(GONE);
        addView(content, params);
        this.content = content;
        this.button = button;
        expanded = false;
    }

    boolean isExpanded() {
        return expanded;
    }

    void expandContent() {
        if (content == null || expanded) return;
        expanded = true;
        frame.setVisibility(VISIBLE);
        content.setVisibility(VISIBLE);
        button.setRotation(45); // the plus turns into a cross
    }

    public void collapseContent() {
        if (content == null || !expanded) return;
        expanded = false;
        frame.setVisibility(GONE);
        content.setVisibility(GONE);
        button.setRotation(0);
    }
}
