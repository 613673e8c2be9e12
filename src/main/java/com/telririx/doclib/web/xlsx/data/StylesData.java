package com.telririx.doclib.web.xlsx.data;

/**
 * Style of the selected cell as the sheet page reports it (setStyles): background colour ("" for
 * none), whether undo and redo are possible, and the format the footer shows: bold, italic,
 * underline, strike, font size, font colour, horizontal (left/center/right) and vertical
 * (top/center/bottom) alignment.
 */
public class StylesData {
    /**
     * null or "" leaves the footer's background button unmarked.
     */
    private String backgroundColor;
    private boolean undo;
    private boolean redo;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeThrough;
    /**
     * Marks the footer button tagged "size:" plus this number, e.g. 11 marks "size:11".
     */
    private int fontSize;
    private String fontColor;
    private String horizontal;
    /**
     * The footer turns vertical "center" into its "middle" tag, so it does not light the
     * horizontal centre button.
     */
    private String vertical;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isUndo() {
        return undo;
    }

    public boolean isRedo() {
        return redo;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getHorizontal() {
        return horizontal;
    }

    public String getVertical() {
        return vertical;
    }
}
