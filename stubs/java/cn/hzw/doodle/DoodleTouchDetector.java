// Stand-in for the Doodle library (cn.hzw.doodle, not served): finds drags and taps of one finger
// (a drag starts once the finger moves past the touch slop) and hands them to the gesture listener.
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.hzw.doodle.core.IDoodleTouchDetector;

public class DoodleTouchDetector implements IDoodleTouchDetector {

    private final DoodleOnTouchGestureListener listener;
    private final int touchSlop;
    private float downX, downY;
    private boolean down = false, scrolling = false;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This stub follows one pointer and reports only drags and taps. The library's detector also
     * hands two-finger scaling to its gesture listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                scrolling = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!down) break;
                if (!scrolling && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    listener.onScrollBegin(downX, downY);
                }
                if (scrolling) {
                    listener.onScroll(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    listener.onScroll(event.getX(), event.getY());
                    listener.onScrollEnd();
                } else if (down) {
                    listener.onSingleTapUp(downX, downY);
                }
                down = scrolling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    listener.onScrollEnd();
                }
                down = scrolling = false;
                break;
        }
        return true;
    }
}
