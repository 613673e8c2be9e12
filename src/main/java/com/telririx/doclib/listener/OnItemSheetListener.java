package com.telririx.doclib.listener;

/**
 * A sheet picked from the sheet list.
 */
public interface OnItemSheetListener {

    /**
     * position is the index of the sheet in the list as shown.
     */
    void onItemSheet(int position);
}
