/*
 * Draws a filled shape with a 2dp border, in settable colours, behind the view's text. onDraw
 * insets the bounds by half the stroke width, then fills and outlines the shape through drawShape.
 * drawShape draws a rounded rectangle here, and subclasses can replace it. The text is drawn last
 * so it sits on top.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view drawn over a coloured rounded shape: the pen colour swatch of the handwriting
 * screen. setPaintColor sets the fill and the border colour.
 */
public class CustomShapTextView extends AppCompatTextView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF rect = new RectF();

    public CustomShapTextView(Context context) {
        this(context, null);
    }

    public CustomShapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setPaintColor(Color.BLACK, Color.BLACK);
    }

    public void setPaintColor(int paintColor, int strokeColor) {
        fillPaint.setColor(paintColor);
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokePaint.getStrokeWidth() / 2;
        // The half-stroke inset keeps the border inside the view. At density 3 the stroke is 6px,
        // so a 100x40 view gets a rect of 3..97 by 3..37.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        drawShape(canvas, fillPaint);
        drawShape(canvas, strokePaint);
        super.onDraw(canvas);
    }

    /** 圆角矩形 */
    protected void drawShape(Canvas canvas, Paint paint) {
        // A quarter of the shorter side; for that rect, 34/4 = 8.5.
        float radius = Math.min(rect.width(), rect.height()) / 4;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
