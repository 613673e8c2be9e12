package com.telririx.doclib.listener;

/**
 * The picture source picked for a web page's file input.
 */
public interface OnOPenFileListener {

    /**
     * Take a new picture with the camera as the source.
     */
    void onTakePhoto();

    void onSelectPhoto();
}
