/*
 * A bottom popup with recover, delete and cancel rows and a name title. Recover and delete taps
 * close the popup and then go to an OnDocMoreListener. initPopupContent finds and wires the rows.
 * setDocName writes the title once it is found and re-posts itself every 100 ms while it is still
 * missing.
 */
package com.telririx.ppt.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnDocMoreListener;

/**
 * 回收站文件操作
 */
public class DocRecyMoreView extends BottomPopupView implements View.OnClickListener {

    private TextView tvDelete, tvCancel, tvRecovery, tvDocName;

    /**
     * Posts to the Looper of the thread that created the popup; only the setDocName retry loop
     * uses it.
     */
    private Handler handler = new Handler();
    private OnDocMoreListener onDocMoreListener;

    public DocRecyMoreView(Context context) {
        super(context);
    }

    public void setOnDocMoreListener(OnDocMoreListener onDocMoreListener) {
        this.onDocMoreListener = onDocMoreListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.docrecymoreview;
    }

    private void assignViews() {
        tvRecovery = (TextView) findViewById(R.id.tvRecovery);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDocName = (TextView) findViewById(R.id.tvDocName);
    }

    /**
     * Names that StringUtils.isEmpty rejects are skipped; the retry keeps the same name, so a late
     * call still shows the latest value passed.
     */
    public void setDocName(String name) {
        if (!StringUtils.isEmpty(name)) {
            if (tvDocName != null) {
                tvDocName.setText(name);
            } else {
                // 视图尚未初始化，延迟后重试
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDocName(name);
                    }
                }, 100);
            }
        }
    }

    private void setListener() {
        tvRecovery.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        // The order matters: setListener uses the fields assignViews sets, and both need the
        // content that super has prepared.
        setListener();
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses even without a listener; with one set, it also hits the dismiss below
        // without a matching case.
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onDocMoreListener == null) {
            return;
        }
        // Closing happens before the callback for both recover and delete.
        dismiss();
        switch (v.getId()) {
            case R.id.tvRecovery:
                onDocMoreListener.onDocRecovery();
                break;
            case R.id.tvDelete:
                onDocMoreListener.onDocDelete();
                break;
        }
    }
}
