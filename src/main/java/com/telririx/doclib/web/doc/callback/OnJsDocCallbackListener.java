package com.telririx.doclib.web.doc.callback;

/**
 * What the rich-text page reports through JsDocCallbackReceiver ("EQ"). Called on the JavaBridge
 * thread.
 */
public interface OnJsDocCallbackListener {

    /**
     * The page's HTML after an edit.
     */
    void onContentChange(String html);

    /**
     * The toolbar state of the selection, JSON for DocFooterView.setEditStatus: booleans bold,
     * italic, underline, strikeThrough, justifyLeft, justifyCenter, justifyRight,
     * insertOrderedList, insertUnorderedList, undo, redo; fontSize 1-7; textColor "rgb(r, g, b)".
     */
    void onEditStatus(String status);

    /**
     * Reply to getHtml(id).
     */
    void onHtml(String id, String html);

    /**
     * Reply to export(type, action, fileName): the .docx or .pdf as Base64 (no "data:" prefix),
     * empty when the export failed.
     */
    void onExport(String type, String action, String fileName, String base64);
}
