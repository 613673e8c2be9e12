// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton; the served rfab
// lacks OnRapidClickListener and the helper's setOnRapidClickListener, so the package is replaced).
package com.wangjie.rapidfloatingactionbutton.util;

import android.content.Context;

public class RFABTextUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
