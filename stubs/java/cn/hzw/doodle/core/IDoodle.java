// Stand-in for the Doodle library (cn.hzw.doodle, not served): the canvas as its listeners see it.
package cn.hzw.doodle.core;

public interface IDoodle {

    void setSize(float size);

    /** Bitmap pixels of one size unit (2 dp on screen). */
    float getUnitSize();

    void setPen(IDoodlePen pen);

    void setShape(IDoodleShape shape);

    void setColor(IDoodleColor color);
}
