// Stand-in for the Doodle library (cn.hzw.doodle, not served): a stroke colour.
package cn.hzw.doodle.core;

public interface IDoodleColor {

    int getColor();
}
