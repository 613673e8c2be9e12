/*
 * Implements the rich-text editor commands of OnDocSettingListener. Each call is turned into a
 * call on the page's RICHEditor object and sent through the inherited exec, so it waits until the
 * editor page has loaded. String arguments go inside single-quoted JavaScript literals after
 * passing through HtmlUtils. Numbers are joined in without quotes. setBaseFontSize and
 * setPlaceholder send nothing to the page.
 */
package com.telririx.doclib.web.doc;

import android.content.Context;
import android.util.AttributeSet;

import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.web.doc.callback.OnDocSettingListener;

/**
 * 富文本文档
 */
public class DocWebView extends DocWebViewAbstract implements OnDocSettingListener {

    public DocWebView(Context context) {
        super(context);
    }

    public DocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBaseFontSize(int basePx) {

    }

    @Override
    public void setFontSize(int sizeSp) {
        // Example: setFontSize(16) sends RICHEditor.setFontSize(16).
        exec("RICHEditor.setFontSize(" + sizeSp + ")");
    }

    @Override
    public void setTextColor(String color) {
        // The color goes inside quotes. Example: setTextColor("#ff0000") sends
        // RICHEditor.setTextColor('#ff0000'); after changeHtml processing.
        exec("RICHEditor.setTextColor('" + jsString(color) + "');");
    }

    @Override
    public void setUnorderedList() {
        exec("RICHEditor.setUnorderedList();");
    }

    @Override
    public void setOrderedList() {
        exec("RICHEditor.setOrderedList();");
    }

    @Override
    public void insertImage(String imageId, String url, String name, int index) {
        // Three quoted strings, then index as a bare number. Example: insertImage("a", "u", "n",
        // 2) sends RICHEditor.insertImage('a','u','n',2);.
        exec("RICHEditor.insertImage('" + jsString(imageId) + "','" + jsString(url) + "','" + jsString(name) + "'," + index + ");");
    }

    @Override
    public void undo() {
        exec("RICHEditor.undo();");
    }

    @Override
    public void redo() {
        exec("RICHEditor.redo();");
    }

    @Override
    public void setBold() {
        exec("RICHEditor.setBold();");
    }

    @Override
    public void setItalic() {
        exec("RICHEditor.setItalic();");
    }

    @Override
    public void setUnderline() {
        exec("RICHEditor.setUnderline();");
    }

    @Override
    public void setStrikeThrough() {
        exec("RICHEditor.setStrikeThrough();");
    }

    @Override
    public void setJustifyLeft() {
        exec("RICHEditor.setJustifyLeft();");
    }

    @Override
    public void setJustifyCenter() {
        exec("RICHEditor.setJustifyCenter();");
    }

    @Override
    public void setJustifyRight() {
        exec("RICHEditor.setJustifyRight();");
    }

    @Override
    public void setIndent() {
        exec("RICHEditor.setIndent();");
    }

    @Override
    public void setOutdent() {
        exec("RICHEditor.setOutdent();");
    }

    @Override
    public void setTodo() {
        exec("RICHEditor.setTodo();");
    }

    @Override
    public void setBackgroundColor() {
        exec("RICHEditor.setBackgroundColor();");
    }

    @Override
    public void removeEdit() {
        exec("RICHEditor.removeEdit();");
    }

    @Override
    public void removeProgress() {
        exec("RICHEditor.removeProgress();");
    }

    @Override
    public void setPlaceholder(String placeholder) {

    }

    @Override
    public void getHtml(String id) {
        // The id is quoted, so the page receives it as a JavaScript string.
        exec("RICHEditor.getHtml('" + jsString(id) + "');");
    }

    @Override
    public void setImage(String id, String url, String name) {
        exec("RICHEditor.setImage('" + jsString(id) + "','" + jsString(url) + "','" + jsString(name) + "');");
    }

    @Override
    public void setHTML(String html) {
        // The html goes straight to changeHtml without the null mapping that jsString applies.
        exec("RICHEditor.setHTML('" + HtmlUtils.changeHtml(html) + "');");
    }

    @Override
    public void insertHTML(String html) {
        exec("RICHEditor.insertHTML('" + HtmlUtils.changeHtml(html) + "');");
    }

    @Override
    public void insertText(String text, int type) {
        // This command uses changeStr rather than changeHtml, and type is joined in as a bare
        // number.
        exec("RICHEditor.insertText('" + HtmlUtils.changeStr(text) + "'," + type + ");");
    }

    @Override
    public void setUploadProgress(String id, double progress, String text) {
        // progress is joined in with Java's double-to-text conversion. For example, 0.5 gives 0.5
        // and 1 gives 1.0, while very small values such as 0.0001 give 1.0E-4, which JavaScript
        // also reads as a number.
        exec("RICHEditor.setUploadProgress('" + jsString(id) + "'," + progress + ",'" + jsString(text) + "');");
    }

    @Override
    public void setUploadFail(String id) {
        // Unlike most commands here, this script has no trailing semicolon. As a single statement
        // it still runs.
        exec("RICHEditor.setUploadFail('" + jsString(id) + "')");
    }

    @Override
    public void setNoteUpload(String id) {
        exec("RICHEditor.setNoteUpload('" + jsString(id) + "')");
    }

    @Override
    public void loadScript(String url) {
        exec("RICHEditor.loadScript('" + jsString(url) + "')");
    }

    @Override
    public void loadPdfFonts(String data) {
        // The data is quoted like the other strings, after changeHtml processing.
        exec("RICHEditor.loadPdfFonts('" + jsString(data) + "')");
    }


    @Override
    public void export(String type, String action, String fileName) {
        // All three arguments go in as quoted strings in the order type, action, fileName.
        exec("RICHEditor.export('" + jsString(type) + "','" + jsString(action) + "','" + jsString(fileName) + "')");
    }

    /**
     * A null value becomes the text null. Because callers wrap the result in quotes, the page
     * receives the string 'null', not a JavaScript null. Any other value passes through changeHtml
     * before it is embedded.
     */
    private static String jsString(String value) {
        if (value == null) {
            return "null";
        }
        return HtmlUtils.changeHtml(value);
    }
}
