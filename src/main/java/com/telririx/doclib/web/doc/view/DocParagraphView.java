/*
 * Paragraph panel in the footer menu, inflated from doc_paragraph. It holds alignment buttons,
 * ordered and unordered list buttons, and indent, outdent and to-do labels. Clicks become
 * OnDocListener calls. setEditStatus reads the editor's JSON status and gives the alignment and
 * list buttons the theme tint when their command is active. The three labels send commands but are
 * never tinted.
 */
package com.telririx.doclib.web.doc.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telririx.doclib.R;
import com.telririx.doclib.web.doc.callback.OnDocListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DocParagraphView extends LinearLayout implements View.OnClickListener {

    private ImageButton ibtnLeft;
    private ImageButton ibtnCenter;
    private ImageButton ibtnRight;
    private ImageButton ibtnOrdered;
    private ImageButton ibtnUnOrdered;
    private TextView tvTab;
    private TextView tvShift;
    private TextView tvTodo;
    private View view;
    private OnDocListener onDocListener;
    private LayoutParams layoutParams;
    /**
     * Default ARGB tint for active buttons until setThemeColor changes it.
     */
    private String themeColor = "#A00188fb";

    public DocParagraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.doc_paragraph,null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        initView();
        setListener();
        addView(view);
    }

    public void setThemeColor(String themeColor){
        // Drops the first character and prefixes "#A0", so "#112233" becomes "#A0112233"; the
        // argument needs one leading character plus six hex digits for the later Color.parseColor
        // calls to succeed.
        this.themeColor = "#A0" + themeColor.substring(1);
    }

    /**
     * Keys are independent and optional. An absent key leaves that button's tint unchanged, so an
     * alignment button is cleared only when the status sends false for it. One try block covers
     * all keys, so a JSONException at one key leaves the later keys unapplied and is only printed.
     */
    public void setEditStatus(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("justifyCenter")) {
                if (jsonObject.getBoolean("justifyCenter")) {
                    ibtnCenter.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnCenter.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            if (jsonObject.has("justifyLeft")) {
                if (jsonObject.getBoolean("justifyLeft")) {
                    ibtnLeft.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnLeft.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            if (jsonObject.has("justifyRight")) {
                if (jsonObject.getBoolean("justifyRight")) {
                    ibtnRight.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnRight.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            if (jsonObject.has("insertOrderedList")) {
                if (jsonObject.getBoolean("insertOrderedList")) {
                    ibtnOrdered.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnOrdered.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            if (jsonObject.has("insertUnorderedList")) {
                if (jsonObject.getBoolean("insertUnorderedList")) {
                    ibtnUnOrdered.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnUnOrdered.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stored here, because this panel has no nested view to forward the listener to.
     */
    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    private void setListener() {
        tvTab.setOnClickListener(this);
        tvShift.setOnClickListener(this);
        tvTodo.setOnClickListener(this);
        ibtnLeft.setOnClickListener(this);
        ibtnCenter.setOnClickListener(this);
        ibtnRight.setOnClickListener(this);
        ibtnOrdered.setOnClickListener(this);
        ibtnUnOrdered.setOnClickListener(this);
    }

    private void initView() {
        ibtnLeft = view.findViewById(R.id.ibtnLeft);
        ibtnCenter = view.findViewById(R.id.ibtnCenter);
        ibtnRight = view.findViewById(R.id.ibtnRight);
        ibtnOrdered = view.findViewById(R.id.ibtnOrdered);
        ibtnUnOrdered = view.findViewById(R.id.ibtnUnOrdered);
        tvTab = view.findViewById(R.id.tvTab);
        tvShift = view.findViewById(R.id.tvShift);
        tvTodo = view.findViewById(R.id.tvTodo);
    }


    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is set.
        if(onDocListener == null) return;
        if (view.getId() == R.id.ibtnLeft) {
            onDocListener.setJustifyLeft();
        } else if (view.getId() == R.id.ibtnCenter) {
            onDocListener.setJustifyCenter();
        } else if (view.getId() == R.id.ibtnRight) {
            onDocListener.setJustifyRight();
        } else if (view.getId() == R.id.ibtnOrdered) {
            onDocListener.setOrderedList();
        } else if (view.getId() == R.id.ibtnUnOrdered) {
            onDocListener.setUnorderedList();
        } else if (view.getId() == R.id.tvTab) {
            onDocListener.setIndent();
        } else if (view.getId() == R.id.tvShift) {
            onDocListener.setOutdent();
        } else if (view.getId() == R.id.tvTodo) {
            onDocListener.setTodo();
        }
    }

}
