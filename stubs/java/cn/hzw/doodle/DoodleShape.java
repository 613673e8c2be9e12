// Stand-in for the Doodle library (cn.hzw.doodle, not served): HAND_WRITE follows the finger.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodleShape;

public enum DoodleShape implements IDoodleShape {
    HAND_WRITE
}
