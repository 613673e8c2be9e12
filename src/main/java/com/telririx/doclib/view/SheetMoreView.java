/*
 * Shows a bottom popup with rename, delete and cancel actions for a sheet, plus a line with the
 * document name. The name may be set before the popup has built its views. In that case
 * setXlsxName keeps reposting itself on the handler every 100 ms until initPopupContent has
 * assigned the text view. A click closes the popup first and then tells the listener set through
 * setOnSheetListener.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.R;
import com.telririx.doclib.listener.OnSheetListener;

/**
 * 表格更多操作
 */
public class SheetMoreView extends BottomPopupView implements View.OnClickListener {

    private TextView tvRename;

    private TextView tvDelete;

    private TextView tvCancel;

    private TextView tvXlsxName;

    private OnSheetListener onSheetListener;

    private Handler handler = new Handler();

    public SheetMoreView(Context context) {
        super(context);
    }

    public void setOnSheetListener(OnSheetListener onSheetListener) {
        this.onSheetListener = onSheetListener;
    }

    private void assignViews() {
        tvRename = findViewById(R.id.tvRename);
        tvDelete = findViewById(R.id.tvDelete);
        tvCancel = findViewById(R.id.tvCancel);
        // The name is shown in the view with id tvDocName.
        tvXlsxName = findViewById(R.id.tvDocName);
    }

    public void setXlsxName(String xlsxName) {
        // A null or empty name is ignored, so any text already shown stays.
        if (!StringUtils.isEmpty(xlsxName)) {
            if (tvXlsxName != null) {
                tvXlsxName.setText(xlsxName);
            } else {
                // tvXlsxName is still null until initPopupContent runs assignViews, so the call is
                // tried again after 100 ms and repeats until the view exists.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setXlsxName(xlsxName);
                    }
                }, 100);
            }
        }
    }

    private void setListener() {
        tvRename.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setListener();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.sheetmoreview;
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the popup but does not return, so the check below still runs.
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onSheetListener == null) {
            return;
        }
        // Unlike OpenFileView, the popup closes before the listener is called. Cancel therefore
        // reaches dismiss twice when a listener is set.
        dismiss();
        if (v.getId() == R.id.tvRename) {
            onSheetListener.onSheetRename();
        } else if (v.getId() == R.id.tvDelete) {
            onSheetListener.onSheetDelete();
        }
    }

}
