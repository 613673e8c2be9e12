/*
 * Callback for a "more" tap that receives the tapped view and an int position.
 */
package com.telririx.ppt.listener;

import android.view.View;

public interface OnMoreListener {

    /**
     * 更多操作
     */
    void onClickMore(View view, int position);
}
