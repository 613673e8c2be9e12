// Stand-in for the Doodle library (cn.hzw.doodle, not served): the canvas's callbacks.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {

    /** save() hands over the picture with every stroke; callback redraws the canvas. */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /** The canvas is laid out: unit size and touches work from now on. */
    void onReady(IDoodle doodle);
}
