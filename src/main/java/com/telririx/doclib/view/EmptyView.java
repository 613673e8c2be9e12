/*
 * Builds an empty-list placeholder in code: a vertical, centred layout holding an icon, with a
 * grey centred line of text 10dp below it. Both children exist from construction, so setEmptyIcon
 * and setEmptyTxt can be called at any time and only change their content.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.doclib.R;
import com.telririx.doclib.utils.DisplayUtils;

/**
 * Placeholder of an empty list: an icon above a line of text.
 */
public class EmptyView extends LinearLayout {

    private ImageView ivEmpty;
    private TextView tvEmpty;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ivEmpty = new ImageView(context);
        addView(ivEmpty);
        tvEmpty = new TextView(context);
        tvEmpty.setTextColor(ContextCompat.getColor(context, R.color.color999));
        tvEmpty.setGravity(Gravity.CENTER);
        // Top padding on the text, rather than a margin, spaces it from the icon.
        tvEmpty.setPadding(0, (int) DisplayUtils.dp2px(context, 10), 0, 0);
        addView(tvEmpty);
    }

    public void setEmptyIcon(int resId) {
        ivEmpty.setImageResource(resId);
    }

    public void setEmptyTxt(String txt) {
        tvEmpty.setText(txt);
    }
}
