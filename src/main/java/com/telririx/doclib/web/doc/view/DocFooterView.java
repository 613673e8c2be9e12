/*
 * Bottom toolbar of the document editor. It shows a row of four buttons above a collapsible menu
 * that holds the format, paragraph and image panels inflated from doc_footer. Tapping a tool
 * button flips an UNSET/SETTING tag stored on that button, opens the matching panel through
 * setTabLine, and reports the new state through OnDocListener.setKeyBoard; the keyboard button
 * only reports UNSET. The listener, theme colour and JSON edit status set from outside are
 * forwarded to the child panels.
 */
package com.telririx.doclib.web.doc.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telririx.doclib.R;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.web.doc.callback.OnDocListener;

public class DocFooterView extends LinearLayout implements View.OnClickListener {
    /**
     * Values stored as button tags and passed to setKeyBoard; a tool button tagged SETTING is the
     * one whose panel setTabLine last opened.
     */
    public final static int UNSET = 0;
    public final static int SETTING = 1;
    private ImageButton ibtnKeyboard;
    private ImageButton ibtnToolsFormat;
    private ImageButton ibtnToolsParagraph;
    private ImageButton ibtnToolsImg;
    private View viewKeyboard;
    private View viewToolsFormat;
    private View viewToolsImg;
    private View viewToolsParagraph;
    private View view;
    private OnDocListener onDocListener;
    /**
     * Created with the view, so it posts to the looper of the thread that constructs it; used only
     * to re-enable buttons.
     */
    private Handler handler = new Handler();
    private LinearLayout llMenu;
    private DocFormatView docFormat;
    private DocParagraphView docParagraph;
    private DocImageView docImage;
    private LayoutParams layoutParams;

    public DocFooterView(Context context, AttributeSet attrs) {
        super(context,attrs);
        view = LayoutInflater.from(context).inflate(R.layout.doc_footer,null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        // Order matters: initView fills the fields that setListener, initSet and setMenuHeight
        // dereference, so calling it later would throw NullPointerException.
        initView();
        setListener();
        initSet();
        setMenuHeight(SharedUtils.getSoftHeight(context));
        addView(view);
    }

    /**
     * Forwards the editor's JSON status string to the format and paragraph panels, which tint
     * their controls from it; the image panel has no state to show.
     */
    public void setEditStatus(String response) {
        if (docFormat != null)
            docFormat.setEditStatus(response);
        if (docParagraph != null)
            docParagraph.setEditStatus(response);
    }

    /**
     * Keeps the listener for this view's own clicks and hands the same instance to all three
     * panels; until this runs, every click in the footer and its panels is ignored.
     */
    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
        if (docFormat != null)
            docFormat.setOnDocListener(onDocListener);
        if (docParagraph != null)
            docParagraph.setOnDocListener(onDocListener);
        if (docImage != null)
            docImage.setOnDocListener(onDocListener);
    }

    public void setThemeColor(String themeColor){
        if(docFormat != null)
            docFormat.setThemeColor(themeColor);
        if(docParagraph != null)
            docParagraph.setThemeColor(themeColor);
    }

    private void setListener() {
        ibtnKeyboard.setOnClickListener(this);
        ibtnToolsFormat.setOnClickListener(this);
        ibtnToolsImg.setOnClickListener(this);
        ibtnToolsParagraph.setOnClickListener(this);
    }

    /**
     * Returns the footer to its closed state. The constructor relies on this to give each tool tag
     * an Integer, because onClick unboxes the tag and a null tag would throw.
     */
    public void initSet() {
        ibtnToolsFormat.setTag(UNSET);
        ibtnToolsImg.setTag(UNSET);
        ibtnToolsParagraph.setTag(UNSET);
        llMenu.setVisibility(GONE);
        docFormat.setVisibility(GONE);
        docParagraph.setVisibility(GONE);
        docImage.setVisibility(GONE);
    }

    private void initView() {
        ibtnKeyboard = view.findViewById(R.id.ibtnKeyboard);
        ibtnToolsFormat = view.findViewById(R.id.ibtnToolsFormat);
        ibtnToolsImg = view.findViewById(R.id.ibtnToolsImg);
        ibtnToolsParagraph = view.findViewById(R.id.ibtnToolsParagraph);
        viewKeyboard = view.findViewById(R.id.viewKeyboard);
        viewToolsFormat = view.findViewById(R.id.viewToolsFormat);
        viewToolsImg = view.findViewById(R.id.viewToolsImg);
        viewToolsParagraph = view.findViewById(R.id.viewToolsParagraph);
        llMenu = view.findViewById(R.id.llMenu);
        docFormat = view.findViewById(R.id.docFormat);
        docParagraph = view.findViewById(R.id.docParagraph);
        docImage = view.findViewById(R.id.docImage);
    }

    public void setMenuHeight(int height){
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        llMenu.setLayoutParams(layoutParams);
    }

    /**
     * line selects the tab: 0 keyboard, 1 format, 2 paragraph, 3 image. Every call that passes the
     * guard hides all indicators and panels first. Values above 0 also show the menu, while 0
     * leaves the menu's visibility as it was. For example, setTabLine(2) shows the paragraph
     * indicator and panel and tags the paragraph button SETTING and the other two UNSET.
     */
    public void setTabLine(int line) {
        // -1 is ignored while the menu is open, so an open panel survives; with the menu hidden,
        // -1 only clears indicators and panels.
        if(line == -1 && llMenu.getVisibility() == VISIBLE){
            return;
        }
        viewKeyboard.setVisibility(GONE);
        viewToolsFormat.setVisibility(GONE);
        viewToolsImg.setVisibility(GONE);
        viewToolsParagraph.setVisibility(GONE);
        docFormat.setVisibility(GONE);
        docParagraph.setVisibility(GONE);
        docImage.setVisibility(GONE);
        if(line > 0)
            llMenu.setVisibility(VISIBLE);
        if (line == 0) {
            viewKeyboard.setVisibility(VISIBLE);
        } else if (line == 1) {
            ibtnToolsFormat.setTag(SETTING);
            viewToolsFormat.setVisibility(VISIBLE);
            docFormat.setVisibility(VISIBLE);
            ibtnToolsImg.setTag(UNSET);
            ibtnToolsParagraph.setTag(UNSET);
        } else if (line == 2) {
            ibtnToolsParagraph.setTag(SETTING);
            viewToolsParagraph.setVisibility(VISIBLE);
            docParagraph.setVisibility(VISIBLE);
            ibtnToolsFormat.setTag(UNSET);
            ibtnToolsImg.setTag(UNSET);
        } else if (line == 3) {
            ibtnToolsImg.setTag(SETTING);
            viewToolsImg.setVisibility(VISIBLE);
            docImage.setVisibility(VISIBLE);
            ibtnToolsFormat.setTag(UNSET);
            ibtnToolsParagraph.setTag(UNSET);
        }
    }

    @Override
    public void onClick(View view) {
        if(onDocListener == null) return;
        if (view.getId() == R.id.ibtnKeyboard) {
            onDocListener.setKeyBoard(UNSET);
        } else if (view.getId() == R.id.ibtnToolsFormat) {
            // Each tool branch flips the tag: SETTING becomes UNSET and anything else becomes
            // SETTING. Only the SETTING result opens the panel, through setTabLine, which also
            // rewrites the tags; the UNSET result is only sent to setKeyBoard. For example, a
            // first tap on the format button reads UNSET, opens tab 1 and sends SETTING.
            setBtnEnabled(ibtnToolsFormat);
            int tag = (int) view.getTag();
            if(tag == SETTING) tag = UNSET;
            else tag = SETTING;
            if(tag == SETTING) setTabLine(1);
            onDocListener.setKeyBoard(tag);
        } else if (view.getId() == R.id.ibtnToolsParagraph) {
            setBtnEnabled(ibtnToolsParagraph);
            int tag = (int) view.getTag();
            if(tag == SETTING) tag = UNSET;
            else tag = SETTING;
            if(tag == SETTING) setTabLine(2);
            onDocListener.setKeyBoard(tag);
        } else if (view.getId() == R.id.ibtnToolsImg) {
            setBtnEnabled(ibtnToolsImg);
            int tag = (int) view.getTag();
            if(tag == SETTING) tag = UNSET;
            else tag = SETTING;
            if(tag == SETTING) setTabLine(3);
            onDocListener.setKeyBoard(tag);
        }
    }

    /**
     * Disables the button for 500 ms so that repeated taps in that window are not delivered; the
     * Runnable re-enables it on the handler's looper.
     */
    private void setBtnEnabled(ImageButton ibtn){
        if(ibtn ==null) return;
        ibtn.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ibtn.setEnabled(true);
            }
        },500);
    }
}
