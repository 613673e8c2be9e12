// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton; the served rfab
// lacks OnRapidClickListener, so the package is replaced): the menu that the button opens, one row
// per item, a label and a round icon (its content description is the label), right-aligned.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;

import java.util.List;

public class RapidFloatingActionContentLabelList extends LinearLayout {

    public interface OnRapidFloatingActionContentLabelListListener {

        void onRFACItemLabelClick(int position, RFACLabelItem item);

        void onRFACItemIconClick(int position, RFACLabelItem item);
    }

    private OnRapidFloatingActionContentLabelListListener listener;
    private int iconShadowRadius, iconShadowColor, iconShadowDy;

    public RapidFloatingActionContentLabelList(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }

    public void setOnRapidFloatingActionContentLabelListListener(OnRapidFloatingActionContentLabelListListener listener) {
        this.listener = listener;
    }

    public RapidFloatingActionContentLabelList setItems(List<RFACLabelItem> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addView(itemView(i, items.get(i)));
        }
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowRadius(int iconShadowRadius) {
        this.iconShadowRadius = iconShadowRadius;
        invalidateIcons();
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowColor(int iconShadowColor) {
        this.iconShadowColor = iconShadowColor;
        invalidateIcons();
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowDy(int iconShadowDy) {
        this.iconShadowDy = iconShadowDy;
        invalidateIcons();
        return this;
    }

    private void invalidateIcons() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ViewGroup) getChildAt(i)).getChildAt(1).invalidate();
        }
    }

    private View itemView(final int position, final RFACLabelItem item) {
        Context context = getContext();
        int dp8 = RFABTextUtil.dip2px(context, 8);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp8 / 2, 0, dp8 / 2);

        TextView label = new TextView(context);
        label.setText(item.getLabel());
        label.setTextColor(0xff333333);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(dp8, dp8 / 2, dp8, dp8 / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffffffff);
        background.setCornerRadius(dp8 / 2f);
        label.setBackground(background);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRFACItemLabelClick(position, item);
                }
            }
        });
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = dp8;
        row.addView(label, labelParams);

        IconView icon = new IconView(context, item);
        icon.setContentDescription(item.getLabel());
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRFACItemIconClick(position, item);
                }
            }
        });
        int size = RFABTextUtil.dip2px(context, 48);
        row.addView(icon, new LayoutParams(size, size));
        return row;
    }

    /** A filled circle in the item's colour (the pressed one while pressed) under its icon. */
    private class IconView extends ImageView {
        private final RFACLabelItem item;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IconView(Context context, RFACLabelItem item) {
            super(context);
            this.item = item;
            if (item.getResId() > 0) {
                setImageResource(item.getResId());
            }
            setScaleType(ScaleType.CENTER_INSIDE);
            int padding = RFABTextUtil.dip2px(context, 12);
            setPadding(padding, padding, padding, padding);
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(isPressed() ? item.getIconPressedColor() : item.getIconNormalColor());
            if (iconShadowRadius > 0) {
                paint.setShadowLayer(iconShadowRadius, 0, iconShadowDy, iconShadowColor);
            } else {
                paint.clearShadowLayer();
            }
            float radius = Math.min(getWidth(), getHeight()) / 2f - iconShadowRadius / 2f - Math.abs(iconShadowDy);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            super.onDraw(canvas);
        }
    }
}
