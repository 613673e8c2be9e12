// Stand-in for the Doodle library (cn.hzw.doodle, not served): turns the gestures that
// DoodleTouchDetector finds into strokes on a DoodleView. A drag draws a line, a tap a dot.
// Hand-written strokes are never selectable, so the selection listener is only kept.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener {

    public interface ISelectionListener {

        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    private final DoodleView doodleView;
    private final ISelectionListener selectionListener;

    public DoodleOnTouchGestureListener(DoodleView doodleView, ISelectionListener selectionListener) {
        this.doodleView = doodleView;
        this.selectionListener = selectionListener;
    }

    void onScrollBegin(float x, float y) {
        doodleView.beginStroke(x, y);
    }

    void onScroll(float x, float y) {
        doodleView.moveStroke(x, y);
    }

    void onScrollEnd() {
        doodleView.endStroke();
    }

    void onSingleTapUp(float x, float y) {
        doodleView.beginStroke(x, y);
        doodleView.endStroke();
    }
}
