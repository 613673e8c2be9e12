/*
 * Shows download progress in a modal dialog, as a bar and a percentage label, and the user cannot
 * cancel it by tapping outside or pressing back. Callers set the maximum and then push progress
 * values. Each update recomputes the label, and reaching the maximum schedules a reset of bar and
 * label to zero half a second later through the handler. The close icon has a toast-and-dismiss
 * click handler but is hidden when the dialog is built.
 */
package com.telririx.ppt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.longtu.base.util.ToastUtils;
import com.telririx.ppt.R;

public class DownProgressDialog extends Dialog implements View.OnClickListener {

    private View view;
    private Context context;
    private ProgressBar pbDown;
    private TextView tvProgress;
    private ImageView ivClose;

    /**
     * Message 1 is the only case handled: setProgress sends it 500 ms after a finished download so
     * bar and label return to zero.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tvProgress.setText("0%");
                pbDown.setProgress(0);
            }
        }
    };

    public DownProgressDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    /**
     * Inflates the layout without a parent and caches the three views once; with both cancel flags
     * false, only dismiss() closes the dialog.
     */
    public DownProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_down_progress, null);
        setContentView(view);
        pbDown = view.findViewById(R.id.pbDown);
        tvProgress = view.findViewById(R.id.tvProgress);
        ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        ivClose.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * 设置下载最大进度
     * @param max 最大进度
     */
    public void setMax(int max) {
        if (pbDown != null) {
            pbDown.setMax(max);
        }
    }

    /**
     * 获取当前的最大进度，没有设置默认为100
     * @return 获取当前的最大进度
     */
    public int getMax() {
        // Reads the bar directly; a ProgressBar whose max was never set reports 100.
        return pbDown.getMax();
    }

    /**
     * @param progress 下载进度
     */
    public void setProgress(int progress) {
        if (pbDown != null) {
            pbDown.setProgress(progress);
            // The product is taken in long before dividing, so progress × 100 cannot overflow int;
            // e.g. progress 37 of max 150 gives 3700 / 150 = 24%, and a max of 0 shows 0% instead
            // of dividing by zero.
            int percent = getMax() > 0 ? (int) (getProgress() * 100L / getMax()) : 0;
            tvProgress.setText(percent + "%");
            // getProgress() returns the value the bar clamped to its max, so a progress above max
            // also counts as finished and queues the reset.
            if (getMax() == getProgress()) {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    /**
     * 获取当前的下载进度，默认为0
     * @return ProgressBar当前的下载进度
     */
    public int getProgress() {
        if (pbDown != null) {
            return pbDown.getProgress();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            ToastUtils.show(context, "后台下载...");
            dismiss();
        }
    }

}
