package com.telririx.doclib.listener;

/**
 * An action picked for the active sheet.
 */
public interface OnSheetListener {

    /**
     * Each method is one action picked for the active sheet; neither carries arguments.
     */
    void onSheetRename();

    void onSheetDelete();
}
