package com.telririx.doclib.web.xlsx.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telririx.doclib.R;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.web.xlsx.callback.OnXlsxListener;
import com.telririx.doclib.web.xlsx.data.BorderData;
import com.telririx.doclib.web.xlsx.data.StylesData;

/**
 * Bottom toolbar of the spreadsheet editor: the selected cell's value (typed into the cell as it
 * changes), a keyboard tab and four tool tabs (format, borders, rows and columns, pictures), each
 * revealing its panel in llMenu. Tab views carry an int tag, UNSET or SETTING, that records whether
 * that tab is open; the buttons of the panels are told apart by their string tag.
 */
public class XlsxFooterView extends LinearLayout implements View.OnClickListener {
    /**
     * Also the values sent to setKeyBoard: UNSET shows the keyboard, SETTING means a panel opens.
     */
    public final static int UNSET = 0;
    public final static int SETTING = 1;
    private View view;
    private TextView tvCellTag;
    private EditText etValue;
    /**
     * tabs and panels share indexes: 0 keyboard (no panel, hence null), 1 format, 2 borders, 3
     * rows and columns, 4 pictures. Panel loops therefore start at 1.
     */
    private TextView[] tabs;
    private View[] panels;
    private View llMenu;
    private OnXlsxListener onXlsxListener;
    /**
     * Bound to the looper of the thread building the view.
     */
    private Handler handler = new Handler();
    /**
     * Parsed with Color.parseColor on every use, so it must stay a valid colour string.
     */
    private String themeColor = "#0188fb";
    /**
     * True only while setValue writes into etValue.
     */
    private boolean isSetValue = false;

    public XlsxFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated without a parent, so the root's XML layout attributes are dropped and the
        // params below apply.
        view = LayoutInflater.from(context).inflate(R.layout.xlsx_footer, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView();
        setListener();
        // Gives every tool tab an Integer tag before the first click; onClick casts that tag to
        // int.
        initSet();
        // The panels are as high as the soft keyboard, so switching between them does not resize
        // the sheet.
        setMenuHeight(SharedUtils.getSoftHeight(context));
        addView(view);
    }

    private void initView() {
        tvCellTag = view.findViewById(R.id.tvCellTag);
        etValue = view.findViewById(R.id.etValue);
        llMenu = view.findViewById(R.id.llMenu);
        tabs = new TextView[]{view.findViewById(R.id.tvKeyboard), view.findViewById(R.id.tvFormat),
                view.findViewById(R.id.tvBorder), view.findViewById(R.id.tvRowCol), view.findViewById(R.id.tvPicture)};
        panels = new View[]{null, view.findViewById(R.id.svFormat), view.findViewById(R.id.svBorder),
                view.findViewById(R.id.svRowCol), view.findViewById(R.id.svPicture)};
    }

    private void setListener() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        view.findViewById(R.id.tvClear).setOnClickListener(this);
        view.findViewById(R.id.tvNext).setOnClickListener(this);
        view.findViewById(R.id.tvEnter).setOnClickListener(this);
        // Walks the menu once; buttons added to it later get no listener.
        setToolListener((ViewGroup) llMenu);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text put in by setValue is the cell's own and is not sent back.
                if (!isSetValue && onXlsxListener != null) {
                    onXlsxListener.setCellValue(s.toString());
                }
            }
        });
        etValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (onXlsxListener != null) {
                    onXlsxListener.setEnter();
                }
                // Consumed for every action id, so the action key only sends Enter to the page.
                return true;
            }
        });
    }

    /**
     * Every panel view with a string tag is a tool button; the color swatches show their colour.
     */
    private void setToolListener(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A view with a string tag is a button and its children are not searched; untagged
            // groups are.
            if (child.getTag() instanceof String) {
                String tag = (String) child.getTag();
                // contains, not startsWith, so border swatches are painted too: "bcolor:#E94B3C"
                // gets #E94B3C, the text after the first colon.
                if (tag.contains("color:")) {
                    child.setBackgroundColor(Color.parseColor(tag.substring(tag.indexOf(':') + 1)));
                }
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                setToolListener((ViewGroup) child);
            }
        }
    }

    public void setOnXlsxListener(OnXlsxListener onXlsxListener) {
        this.onXlsxListener = onXlsxListener;
    }

    /**
     * "#RRGGBB" of the screen: the colour of the open tab and of the formats in force.
     */
    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Resets every tab to UNSET and hides the menu and all panels.
     */
    public void initSet() {
        // The keyboard tab has no panel, and its tag is never read.
        for (int i = 1; i < tabs.length; i++) {
            tabs[i].setTag(UNSET);
            panels[i].setVisibility(GONE);
        }
        // Hidden only here; setTabLine never hides the menu.
        llMenu.setVisibility(GONE);
    }

    public void setMenuHeight(int height) {
        llMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * line: 0 keyboard, 1 format, 2 borders, 3 rows and columns, 4 pictures. -1 clears the tabs but
     * is ignored while the menu is open, so an open panel is not wiped.
     */
    public void setTabLine(int line) {
        if (line == -1 && llMenu.getVisibility() == VISIBLE) {
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            // Every tab is recoloured, the keyboard tab included.
            tabs[i].setTextColor(i == line ? Color.parseColor(themeColor) : getResources().getColor(R.color.color_404040));
            if (i > 0) {
                tabs[i].setTag(i == line ? SETTING : UNSET);
                panels[i].setVisibility(i == line ? VISIBLE : GONE);
            }
        }
        if (line > 0) {
            llMenu.setVisibility(VISIBLE);
        }
        if (line == 0) {
            // The keyboard types into the value of the selected cell.
            etValue.requestFocus();
        }
    }

    public void setSelecteCell(boolean isSelect) {
        // Disabled while no cell is selected, so nothing can be typed.
        etValue.setEnabled(isSelect);
    }

    public void setCellTag(String cellTag) {
        tvCellTag.setText(cellTag);
    }

    public void setValue(String value) {
        // setText fires afterTextChanged at once, inside this flag, so the page's own value is not
        // echoed back.
        isSetValue = true;
        etValue.setText(value == null ? "" : value);
        // Cursor at the end, ready for typing after the cell's text.
        etValue.setSelection(etValue.getText().length());
        isSetValue = false;
    }

    public void setBorderData(BorderData borderData) {
        // E.g. border-all, style 1 and #000000 mark "border-all", "style:1" and "bcolor:#000000".
        markTools((ViewGroup) panels[2], new String[]{borderData.getBorderType(),
                "style:" + borderData.getBorderStyle(), "bcolor:" + borderData.getBorderColor()});
    }

    public void setStyles(StylesData stylesData) {
        // The page says "center" for vertical middle; left as is, it would light the horizontal
        // centre button instead of "middle".
        String vertical = "center".equals(stylesData.getVertical()) ? "middle" : stylesData.getVertical();
        // null entries match no tag, since equalsIgnoreCase(null) is false.
        markTools((ViewGroup) panels[1], new String[]{stylesData.isBold() ? "bold" : null,
                stylesData.isItalic() ? "italic" : null, stylesData.isUnderline() ? "underline" : null,
                stylesData.isStrikeThrough() ? "strike" : null,
                stylesData.getBackgroundColor() == null || stylesData.getBackgroundColor().isEmpty() ? null : "background",
                "size:" + stylesData.getFontSize(), "color:" + stylesData.getFontColor(),
                stylesData.getHorizontal(), vertical});
    }

    /**
     * Shows which tool buttons are in force: the theme colour for a button, a tick on a swatch.
     */
    private void markTools(ViewGroup group, String[] onTags) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getTag() instanceof String) {
                String tag = (String) child.getTag();
                boolean on = false;
                // Tags compare case-insensitively, so "#E94B3C" and "#e94b3c" match.
                for (String onTag : onTags) {
                    on = on || tag.equalsIgnoreCase(onTag);
                }
                // Swatches, "bcolor:" ones too, show a tick; other buttons take the theme colour.
                if (tag.contains("color:")) {
                    ((TextView) child).setText(on ? "✓" : "");
                } else {
                    ((TextView) child).setTextColor(on ? Color.parseColor(themeColor) : getResources().getColor(R.color.color_404040));
                }
            } else if (child instanceof ViewGroup) {
                markTools((ViewGroup) child, onTags);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener a click does nothing, tabs included.
        if (onXlsxListener == null) return;
        int id = v.getId();
        if (id == R.id.tvKeyboard) {
            onXlsxListener.setKeyBoard(UNSET);
        } else if (id == R.id.tvFormat || id == R.id.tvBorder || id == R.id.tvRowCol || id == R.id.tvPicture) {
            // The tag flips: an open tab closes (the keyboard comes back), any other opens its
            // panel. The tab is disabled for 500 ms so a double tap cannot open and close it.
            setBtnEnabled(v);
            // Needs an Integer tag, set by initSet or setTabLine.
            int tag = (int) v.getTag() == SETTING ? UNSET : SETTING;
            // Closing leaves the tabs as they are here and only sends setKeyBoard(UNSET).
            if (tag == SETTING) {
                for (int i = 1; i < tabs.length; i++) {
                    if (tabs[i] == v) setTabLine(i);
                }
            }
            onXlsxListener.setKeyBoard(tag);
        } else if (id == R.id.tvClear) {
            onXlsxListener.clearCell();
        } else if (id == R.id.tvNext) {
            onXlsxListener.setNextCell();
        } else if (id == R.id.tvEnter) {
            onXlsxListener.setEnter();
        } else if (v.getTag() instanceof String) {
            onTool((String) v.getTag());
        }
    }

    private void onTool(String tag) {
        // "size:14" gives "14"; a tag with no colon gives the whole tag, which is unused below.
        String value = tag.substring(tag.indexOf(':') + 1);
        if (tag.startsWith("size:")) {
            // parseInt throws on a non-number, so "size:" and "style:" tags must end in an
            // integer.
            onXlsxListener.setFontSize(Integer.parseInt(value));
        } else if (tag.startsWith("color:")) {
            // startsWith, so "bcolor:" tags fall through to the check below.
            onXlsxListener.setFontColor(value);
        } else if (tag.startsWith("style:")) {
            onXlsxListener.setBorderStyle(Integer.parseInt(value));
        } else if (tag.startsWith("bcolor:")) {
            onXlsxListener.setBorderColor(value);
        } else if (tag.startsWith("border-")) {
            // The whole tag goes on, e.g. "border-left".
            onXlsxListener.setBorderType(tag);
        } else {
            // Tags not listed here do nothing.
            switch (tag) {
                case "bold": onXlsxListener.setBold(); break;
                case "italic": onXlsxListener.setItalic(); break;
                case "underline": onXlsxListener.setUnderline(); break;
                case "strike": onXlsxListener.setStrikeThrough(); break;
                case "background": onXlsxListener.setBackgroundColor(); break;
                case "left": onXlsxListener.setJustifyLeft(); break;
                case "center": onXlsxListener.setJustifyCenter(); break;
                case "right": onXlsxListener.setJustifyRight(); break;
                case "top": onXlsxListener.setVerticalTop(); break;
                case "middle": onXlsxListener.setVerticalCenter(); break;
                case "bottom": onXlsxListener.setVerticalBottom(); break;
                case "rowAbove": onXlsxListener.insertRow(0); break;
                case "rowBelow": onXlsxListener.insertRow(1); break;
                case "rowDelete": onXlsxListener.deleteRow(); break;
                case "colLeft": onXlsxListener.insertColumn(0); break;
                case "colRight": onXlsxListener.insertColumn(1); break;
                case "colDelete": onXlsxListener.deleteColumn(); break;
                case "merge": onXlsxListener.setRangeMerge(); break;
                case "unmerge": onXlsxListener.cancelRangeMerge(); break;
                case "album": onXlsxListener.onSelectPhoto(1); break;
                case "camera": onXlsxListener.onSelectPhoto(2); break;
                case "delPhoto": onXlsxListener.onDelPhoto(); break;
            }
        }
    }

    private void setBtnEnabled(View v) {
        // Re-enabled after 500 ms whatever happens in between.
        v.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);
    }
}
