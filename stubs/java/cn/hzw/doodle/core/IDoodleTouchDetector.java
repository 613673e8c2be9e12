// Stand-in for the Doodle library (cn.hzw.doodle, not served): receives the canvas's touches.
package cn.hzw.doodle.core;

import android.view.MotionEvent;

public interface IDoodleTouchDetector {

    boolean onTouchEvent(MotionEvent event);
}
