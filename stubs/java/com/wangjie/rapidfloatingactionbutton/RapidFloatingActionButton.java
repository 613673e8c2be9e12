// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton; the served rfab
// lacks OnRapidClickListener, so the package is replaced): a round button with a plus, 56 dp
// unless the layout gives a size; grey while disabled. RapidFloatingActionHelper handles its taps.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;

public class RapidFloatingActionButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RapidFloatingActionButton(Context context) {
        this(context, null);
    }

    public RapidFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs reach only View here, so the library's own XML attributes for this button (size,
     * normal and pressed colours, drawable) are not read: a layout's size still applies through
     * onMeasure, but the colours and the plus drawn in onDraw stay fixed.
     */
    public RapidFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = RFABTextUtil.dip2px(getContext(), 56);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(!isEnabled() ? 0xffbdbdbd : isPressed() ? 0xff67a3f4 : 0xff4991f2);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(radius / 7);
        float arm = radius / 2.5f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
    }
}
