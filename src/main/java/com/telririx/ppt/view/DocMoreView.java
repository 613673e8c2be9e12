/*
 * A bottom popup with move, share, rename, history, delete and cancel rows for one document, plus
 * a title for its name. initPopupContent finds the rows and registers this class as their click
 * handler. onClick dismisses the popup and maps the tapped id to the matching OnDocMoreListener
 * callback. setDocName may run before the rows exist; it then retries through the handler every
 * 100 ms until the title is found.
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

public class DocMoreView extends BottomPopupView implements View.OnClickListener {

    private TextView tvMove, tvShare, tvRename, tvHistory, tvDelete, tvCancel, tvDocName;

    /**
     * Bound to the Looper of the constructing thread, so setDocName's retries run on that thread.
     */
    private Handler handler = new Handler();
    private OnDocMoreListener onDocMoreListener;

    public DocMoreView(Context context) {
        super(context);
    }

    public void setOnDocMoreListener(OnDocMoreListener onDocMoreListener) {
        this.onDocMoreListener = onDocMoreListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.docmoreview;
    }

    private void assignViews() {
        tvMove = (TextView) findViewById(R.id.tvMove);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvRename = (TextView) findViewById(R.id.tvRename);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDocName = (TextView) findViewById(R.id.tvDocName);
    }

    /**
     * For example, a call made right after construction finds tvDocName null and posts itself. The
     * first retry after initPopupContent writes the name. An empty name is dropped and the title
     * keeps its text.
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
        tvMove.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvRename.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        // assignViews comes first because setListener dereferences all six rows; until this point
        // tvDocName is null and setDocName keeps retrying.
        setListener();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the popup even when no listener is set; with one, it also passes the
        // dismiss below and matches no case.
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        }
        if (onDocMoreListener == null) {
            return;
        }
        // Dismissed before the switch, so every option closes the popup before its callback runs.
        dismiss();
        // The tapped view's id picks the callback; tvDocName has no click handler, so it never
        // arrives here.
        switch (v.getId()) {
            case R.id.tvShare:
                onDocMoreListener.onDocShare();
                break;
            case R.id.tvMove:
                onDocMoreListener.onDocMove();
                break;
            case R.id.tvRename:
                onDocMoreListener.onDocRename();
                break;
            case R.id.tvHistory:
                onDocMoreListener.onDocHistory();
                break;
            case R.id.tvDelete:
                onDocMoreListener.onDocDelete();
                break;
        }
    }
}
