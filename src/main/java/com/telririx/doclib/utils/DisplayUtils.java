/*
 * Converts dp to pixels from the context's display density; 10dp at density 2.0 gives 20.0.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {
    public static float dp2px(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
