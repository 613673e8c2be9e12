package com.telririx.doclib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A text view drawn over a coloured circle: one swatch of the colour popup.
 */
public class CircleShapTextView extends CustomShapTextView {

    public CircleShapTextView(Context context) {
        super(context);
    }

    public CircleShapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        // The diameter is the shorter side, so a non-square view still gets a circle, inset by
        // half the stroke.
        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, paint);
    }
}
