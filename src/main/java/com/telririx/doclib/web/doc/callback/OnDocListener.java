package com.telririx.doclib.web.doc.callback;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Toolbar actions of the document editor (DocFooterView and its panels), implemented by the screen
 * that hosts DocWebView.
 */
public interface OnDocListener {

    /**
     * DocFooterView.UNSET: the keyboard; DocFooterView.SETTING: a tool panel is open.
     */
    void setKeyBoard(int type);

    /**
     * The footer calls these without values; OnDocSettingListener has a matching call for each
     * style.
     */
    void setBold();

    void setItalic();

    void setUnderline();

    void setStrikeThrough();

    /**
     * 40 large, 28 medium, 16 standard.
     */
    void setFontSize(int size);

    /**
     * Toggles the highlight of the selection.
     */
    void setBackgroundColor();

    /**
     * "#RRGGBB" from DocColorView.
     */
    void setTextColor(String color);

    /**
     * The three alignments match the justify calls of OnDocSettingListener.
     */
    void setJustifyLeft();

    void setJustifyCenter();

    void setJustifyRight();

    void setOrderedList();

    void setUnorderedList();

    void setIndent();

    void setOutdent();

    void setTodo();

    /**
     * Album: PictureSelector request code (188), selection mode (2 = multiple), the pictures
     * already picked (null for none), and whether the camera opens instead.
     */
    void selectPhoto(int requestCode, int selectionMode, List<LocalMedia> selectList, boolean isCamera);

    void onCamera();

    /**
     * A drawing to insert as a picture.
     */
    void onDraw();
}
