/*
 * A bottom popup with rename, delete and cancel rows and a folder-name title, reporting rename and
 * delete to an OnFolderMoreListener. initPopupContent finds and wires the rows. onClick closes the
 * popup and calls the callback for the tapped id. setFolderName retries every 100 ms through the
 * handler until the title view exists, then sets the text.
 */
package com.telririx.ppt.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnFolderMoreListener;

public class FolderMoreView extends BottomPopupView implements View.OnClickListener {

    private TextView tvRename, tvDelete, tvCancel, tvFolderName;

    /**
     * Tied to the creating thread's Looper; used only to delay setFolderName retries by 100 ms.
     */
    private Handler handler = new Handler();
    private OnFolderMoreListener onFolderMoreListener;

    public FolderMoreView(Context context) {
        super(context);
    }

    public void setOnFolderMoreListener(OnFolderMoreListener onFolderMoreListener) {
        this.onFolderMoreListener = onFolderMoreListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.foldermoreview;
    }

    private void assignViews() {
        tvRename = (TextView) findViewById(R.id.tvRename);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvFolderName = (TextView) findViewById(R.id.tvFolderName);
    }

    /**
     * An empty name is ignored. With tvFolderName still null, for example just after construction,
     * the call re-posts itself until initPopupContent has run.
     */
    public void setFolderName(String name) {
        if (!StringUtils.isEmpty(name)) {
            if (tvFolderName != null) {
                tvFolderName.setText(name);
            } else {
                // 视图尚未初始化，延迟后重试
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFolderName(name);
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
        // setListener dereferences the three rows that assignViews finds, so it must come second.
        setListener();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the popup whether or not a listener is set; with one, it also reaches the
        // dismiss below and no case matches.
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onFolderMoreListener == null) {
            return;
        }
        // The popup is closed before rename or delete is reported.
        dismiss();
        switch (v.getId()) {
            case R.id.tvRename:
                onFolderMoreListener.onFolderRename();
                break;
            case R.id.tvDelete:
                onFolderMoreListener.onFolderDelete();
                break;
        }
    }
}
