// Stand-in for the Doodle library (cn.hzw.doodle, not served): an item that can be selected
// (hand-written strokes never are).
package cn.hzw.doodle.core;

public interface IDoodleSelectableItem {
}
