// Stand-in for the Doodle library (cn.hzw.doodle, not served): a pen (brush or eraser).
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
