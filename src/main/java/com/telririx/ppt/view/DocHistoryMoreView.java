/*
 * A bottom popup with recover, delete and cancel rows and a title showing a document name. onClick
 * closes the popup and forwards recover or delete to an OnDocMoreListener. setDocName can be
 * called before the content exists; it then re-posts itself every 100 ms until initPopupContent
 * has assigned tvDocName.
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

public class DocHistoryMoreView extends BottomPopupView implements View.OnClickListener {

    private TextView tvDelete, tvCancel, tvRecovery, tvDocName;

    /**
     * Created without a Looper argument, so it posts onto the thread that built the popup; only
     * setDocName's retries use it.
     */
    private Handler handler = new Handler();
    private OnDocMoreListener onDocMoreListener;

    public DocHistoryMoreView(Context context) {
        super(context);
    }

    public void setOnDocMoreListener(OnDocMoreListener onDocMoreListener) {
        this.onDocMoreListener = onDocMoreListener;
    }

    @Override
    protected int getImplLayoutId() {
        // Same layout as DocRecyMoreView, so both show identical recover, delete and cancel rows.
        return R.layout.docrecymoreview;
    }

    private void assignViews() {
        tvRecovery = (TextView) findViewById(R.id.tvRecovery);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDocName = (TextView) findViewById(R.id.tvDocName);
    }

    /**
     * A name that StringUtils.isEmpty rejects is ignored and the old text stays. Otherwise the
     * text is set right away, or, while tvDocName is still null, the call repeats every 100 ms
     * until it can be set.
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
        // setListener needs the fields that assignViews fills, so this order must hold.
        setListener();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the popup even with no listener; with a listener it also reaches the
        // second dismiss below and matches no case.
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onDocMoreListener == null) {
            return;
        }
        // Every forwarded tap closes the popup before its callback runs.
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
