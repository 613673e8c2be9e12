/*
 * Shows a bottom popup that lists sheet names in a ListView, with a header row above them and a
 * title line with the document name. The popup is capped at half the screen height. setSheets can
 * be called before or after the popup builds its views. Before, it only stores the list and the
 * selected position, and initPopupContent builds the adapter from them. After, it replaces the
 * adapter in place. A tap on a list row sends its position to the OnItemSheetListener and closes
 * the popup.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.adapter.SheetMoreAdapter;
import com.telririx.doclib.listener.OnItemSheetListener;

import java.util.List;

/**
 * 更多-表格
 */
public class XlsxSheetMoreView extends BottomPopupView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvSheets;

    private TextView tvCancel;

    private TextView tvXlsxName;

    private List<String> listSheets;

    private SheetMoreAdapter sheetMoreAdapter;

    private OnItemSheetListener onItemSheetListener;

    /**
     * Kept so that initPopupContent can pass the selection given to an earlier setSheets call to
     * the adapter.
     */
    private int selectPos;

    private View addView;
    private Handler handler = new Handler();

    public XlsxSheetMoreView(Context context) {
        super(context);
        // The header row is inflated once here with no parent. initPopupContent then adds it to
        // the ListView.
        addView = LayoutInflater.from(context).inflate(R.layout.sheetadditem, null);
    }

    public void setOnItemSheetListener(OnItemSheetListener onItemSheetListener) {
        this.onItemSheetListener = onItemSheetListener;
    }

    private void assignViews() {
        lvSheets = findViewById(R.id.lvSheets);

        tvCancel = findViewById(R.id.tvCancel);

        tvXlsxName = findViewById(R.id.tvDocName);
    }

    public void setXlsxName(String xlsxName) {
        if (!StringUtils.isEmpty(xlsxName)) {
            if (tvXlsxName != null) {
                tvXlsxName.setText(xlsxName);
            } else {
                // tvXlsxName is null until initPopupContent has run, so the call repeats every 100
                // ms until the view exists.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setXlsxName(xlsxName);
                    }
                }, 100);
            }
        }
    }

    public void setSheets(List<String> listSheets, int selectPos) {
        this.listSheets = listSheets;
        this.selectPos = selectPos;
        // A new adapter is made on every call. lvSheets is only non-null after initPopupContent,
        // so an early call just stores the values.
        sheetMoreAdapter = new SheetMoreAdapter(listSheets, this.selectPos);

        if (sheetMoreAdapter != null && lvSheets != null) {
            //将Item View塞进ListView
            lvSheets.setAdapter(sheetMoreAdapter);
        }
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        // The adapter is built from whatever setSheets stored earlier.
        sheetMoreAdapter = new SheetMoreAdapter(listSheets, selectPos);

        if (sheetMoreAdapter != null && lvSheets != null) {
            // The header is added before setAdapter, so the ListView wraps the adapter with its
            // header row.
            lvSheets.addHeaderView(addView);
            //将Item View塞进ListView
            lvSheets.setAdapter(sheetMoreAdapter);
        }

        // lvSheets is used here without a null check, so the layout must contain a view with id
        // lvSheets.
        lvSheets.setOnItemClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xlsxsheetmoreview;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        }
    }

    @Override
    protected int getMaxHeight() {
        // Example: on a screen 1920 px high, the popup is at most 960 px high.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 0.5f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onItemSheetListener != null) {
            // ListView counts header rows in position. Tapping the header gives 0, and the first
            // sheet gives 1, so the listener gets the sheet index plus one.
            onItemSheetListener.onItemSheet(position);
        }
        dismiss();
    }
}
