package com.telririx.doclib.listener;

/**
 * A stroke width picked in the handwriting editor: its icon and its index.
 */
public interface OnDoodleBoldLisener {

    /**
     * resId is a drawable id for the icon, not a width. Use index for the width.
     */
    void onSelectBold(int resId, int index);
}
