// Stand-in for the Doodle library (cn.hzw.doodle, not served): the brush paints the colour, the
// eraser brings back the pixels of the original picture.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {
    BRUSH,
    ERASER
}
