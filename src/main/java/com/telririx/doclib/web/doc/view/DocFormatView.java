/*
 * Formatting panel inside the footer menu, inflated from doc_format. It holds bold, italic,
 * underline and strikethrough buttons, three font-size labels, a background-colour button and a
 * nested DocColorView. Clicks are turned into OnDocListener calls. setEditStatus reads a JSON
 * status string from the editor and tints each control to show which styles are active, using
 * themeColor for the active state.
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

import com.longtu.base.util.ObjectUtils;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.utils.ColorUtils;
import com.telririx.doclib.web.doc.callback.OnDocListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DocFormatView extends LinearLayout implements View.OnClickListener {
    private ImageButton ibtnBold;
    private ImageButton ibtnItalic;
    private ImageButton ibtnUnderline;
    private ImageButton ibtnStrike;
    private ImageButton ibtnBgColor;
    private TextView tvLarge;
    private TextView tvSmalLlarge;
    private TextView tvStandard;
    private View view;
    private OnDocListener onDocListener;
    private int tag = 0;
    private LayoutParams layoutParams;
    private DocColorView docColorView;
    /**
     * ARGB string used to tint active controls until setThemeColor replaces it.
     */
    private String themeColor = "#A00188fb";

    public DocFormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.doc_format,null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        initView();
        setDatas();
        setListener();
        addView(view);
    }

    public void setThemeColor(String themeColor){
        // Keeps everything after the first character and prefixes "#A0", so "#112233" becomes
        // "#A0112233", an ARGB colour with alpha A0. Color.parseColor later accepts the result
        // only if the argument was "#" followed by six hex digits, and a null argument throws
        // here.
        this.themeColor = "#A0" + themeColor.substring(1);
    }

    /**
     * Each key is optional, and only the controls for keys that are present change; a partial
     * status leaves the other tints as they were. A true value gets the theme tint and a false
     * value gets the fixed "#41464b" tint. All parsing shares one try block, so a JSONException on
     * any key, such as a non-boolean value, skips every key after it and is only printed.
     */
    public void setEditStatus(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("bold")) {
                if (jsonObject.getBoolean("bold")) {
                    ibtnBold.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnBold.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            if (jsonObject.has("italic")) {
                if (jsonObject.getBoolean("italic")) {
                    ibtnItalic.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnItalic.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            if (jsonObject.has("underline")) {
                if (jsonObject.getBoolean("underline")) {
                    ibtnUnderline.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnUnderline.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            if (jsonObject.has("strikeThrough")) {
                if (jsonObject.getBoolean("strikeThrough")) {
                    ibtnStrike.setImageTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
                } else {
                    ibtnStrike.setImageTintList(ColorStateList.valueOf(Color.parseColor("#41464b")));
                }
            }

            // fontSize is bucketed. All three labels are first reset to color_404040; then a value
            // below 4 marks the standard label, 4 to 6 marks the middle label, and above 6 marks
            // the large label. For example, 5 highlights tvSmalLlarge.
            if (jsonObject.has("fontSize") && !ObjectUtils.isEquals(jsonObject.get("fontSize"), null)) {
                tvStandard.setTextColor(getResources().getColor(R.color.color_404040));
                tvSmalLlarge.setTextColor(getResources().getColor(R.color.color_404040));
                tvLarge.setTextColor(getResources().getColor(R.color.color_404040));
                if (jsonObject.getInt("fontSize") < 4) {
                    tvStandard.setTextColor(Color.parseColor(themeColor));
                } else if (jsonObject.getInt("fontSize") <= 6) {
                    tvSmalLlarge.setTextColor(Color.parseColor(themeColor));
                } else {
                    tvLarge.setTextColor(Color.parseColor(themeColor));
                }
            }

            // A missing or empty textColor leaves the colour view unchanged; otherwise the value
            // is converted by ColorUtils.getTextColor and shown by docColorView.
            if (jsonObject.has("textColor") && !StringUtils.isEmpty(jsonObject.getString("textColor"))) {
                String textColor = ColorUtils.getTextColor(jsonObject.getString("textColor"));
                if(docColorView != null)
                    docColorView.setTextColor(textColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also passes the listener to the nested colour view so that its clicks reach the same editor.
     */
    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
        if (docColorView != null) {
            docColorView.setOnDocListener(onDocListener);
        }
    }

    private void setDatas() {

    }

    private void setListener() {
        tvLarge.setOnClickListener(this);
        tvSmalLlarge.setOnClickListener(this);
        tvStandard.setOnClickListener(this);
        ibtnBold.setOnClickListener(this);
        ibtnItalic.setOnClickListener(this);
        ibtnUnderline.setOnClickListener(this);
        ibtnStrike.setOnClickListener(this);
        ibtnBgColor.setOnClickListener(this);
    }


    private void initView() {
        ibtnBold = view.findViewById(R.id.ibtnBold);
        ibtnItalic = view.findViewById(R.id.ibtnItalic);
        ibtnUnderline = view.findViewById(R.id.ibtnUnderline);
        ibtnStrike = view.findViewById(R.id.ibtnStrike);
        ibtnBgColor = view.findViewById(R.id.ibtnBgColor);
        tvLarge = view.findViewById(R.id.tvLarge);
        tvSmalLlarge = view.findViewById(R.id.tvSmalLlarge);
        tvStandard = view.findViewById(R.id.tvStandard);
        docColorView = view.findViewById(R.id.docColor);
    }

    @Override
    public void onClick(View view) {
        // Clicks made before setOnDocListener are dropped.
        if (onDocListener == null) return;
        if (view.getId() == R.id.ibtnBold) {
            onDocListener.setBold();
        } else if (view.getId() == R.id.ibtnItalic) {
            onDocListener.setItalic();
        } else if (view.getId() == R.id.ibtnUnderline) {
            onDocListener.setUnderline();
        } else if (view.getId() == R.id.ibtnStrike) {
            onDocListener.setStrikeThrough();
        } else if (view.getId() == R.id.tvLarge) {
            // The size labels send fixed sizes of 40, 28 and 16.
            onDocListener.setFontSize(40);
        } else if (view.getId() == R.id.tvSmalLlarge) {
            onDocListener.setFontSize(28);
        } else if (view.getId() == R.id.tvStandard) {
            onDocListener.setFontSize(16);
        } else if (view.getId() == R.id.ibtnBgColor) {
            onDocListener.setBackgroundColor();
        }
    }


}
