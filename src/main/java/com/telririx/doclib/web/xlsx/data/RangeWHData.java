package com.telririx.doclib.web.xlsx.data;

/**
 * Size of the selected range on the page, used as the crop ratio of a picture put in it.
 */
public class RangeWHData {
    /**
     * Only the ratio counts: 200 by 100 gives a 2:1 crop.
     */
    private float width;
    private float height;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
