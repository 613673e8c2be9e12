package com.telririx.doclib.web.doc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telririx.doclib.web.doc.callback.OnDocListener;

/**
 * Text colour row of the format panel: one swatch a colour; tapping one sends its "#RRGGBB" to
 * the listener; the selection's colour (setTextColor) shows as a square, the others as dots.
 */
public class DocColorView extends LinearLayout implements View.OnClickListener {
    /**
     * Swatch order follows this array; each entry is parsed by Color.parseColor, so it must stay
     * in "#RRGGBB" form.
     */
    private static final String[] COLORS = {"#000000", "#999999", "#E94B3C", "#F5A623",
            "#F8E71C", "#1FBB7D", "#0188FB", "#9013FE"};
    private OnDocListener onDocListener;

    public DocColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 24 dp in pixels, e.g. 72 px at density 3, with 18 px of margin on each side.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        for (String color : COLORS) {
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            addView(swatch, params);
        }
        // No swatch matches yet, so all start as dots; this call also gives every swatch its first
        // background.
        setTextColor("");
    }

    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    /**
     * "#RRGGBB" (any case); a colour that is not in the row selects none.
     */
    public void setTextColor(String textColor) {
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            swatch.setSelected(swatch.getTag().toString().equalsIgnoreCase(textColor));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(swatch.isSelected() ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
            drawable.setColor(Color.parseColor((String) swatch.getTag()));
            swatch.setBackground(drawable);
        }
    }

    @Override
    public void onClick(View view) {
        String color = (String) view.getTag();
        // Marked at once instead of waiting for the page to report the new colour.
        setTextColor(color);
        if (onDocListener != null)
            onDocListener.setTextColor(color);
    }
}
