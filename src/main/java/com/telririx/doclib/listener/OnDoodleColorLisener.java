package com.telririx.doclib.listener;

/**
 * A pen colour picked in the handwriting editor, as "#RRGGBB".
 */
public interface OnDoodleColorLisener {

    /**
     * Readable with Color.parseColor. The string has no alpha part.
     */
    void onSelectColor(String color);
}
