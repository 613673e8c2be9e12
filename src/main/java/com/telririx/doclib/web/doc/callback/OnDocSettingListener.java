package com.telririx.doclib.web.doc.callback;

/**
 * What the rich-text page can be asked to do; DocWebView turns each call into a RICHEditor call.
 */
public interface OnDocSettingListener {

    /**
     * basePx is in pixels, while setFontSize takes sp.
     */
    void setBaseFontSize(int basePx);

    void setFontSize(int sizeSp);

    void setTextColor(String color);

    void setUnorderedList();

    void setOrderedList();

    void insertImage(String imageId, String url, String name, int index);

    void undo();

    void redo();

    void setBold();

    void setItalic();

    void setUnderline();

    void setStrikeThrough();

    void setJustifyLeft();

    void setJustifyCenter();

    void setJustifyRight();

    void setIndent();

    void setOutdent();

    void setTodo();

    void setBackgroundColor();

    void removeEdit();

    void removeProgress();

    void setPlaceholder(String placeholder);

    /**
     * The page answers with OnJsDocCallbackListener.onHtml(id, html).
     */
    void getHtml(String id);

    void setImage(String id, String url, String name);

    /**
     * The HTML is put into a JavaScript string, escaped with HtmlUtils.changeHtml.
     */
    void setHTML(String html);

    void insertHTML(String html);

    /**
     * The text goes in escaped with HtmlUtils.changeStr, like the other strings.
     */
    void insertText(String text, int type);

    void setUploadProgress(String id, double progress, String text);

    void setUploadFail(String id);

    void setNoteUpload(String id);

    void loadScript(String url);

    void loadPdfFonts(String data);

    /**
     * The page answers with OnJsDocCallbackListener.onExport(type, action, fileName, base64).
     */
    void export(String type, String action, String fileName);
}
