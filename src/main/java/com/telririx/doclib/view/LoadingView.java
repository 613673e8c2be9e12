package com.telririx.doclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.doclib.R;
import com.telririx.doclib.utils.DisplayUtils;
import com.telririx.doclib.listener.WifiListener;

/**
 * In-layout page loader (id loadingView). It shows a spinner while visible; after a failed load
 * setLoadingVisible() turns it into "点击重试", and a tap reloads through WifiListener.Refresh().
 */
public class LoadingView extends LinearLayout implements View.OnClickListener {

    private ProgressBar pbLoading;
    private TextView tvLoading;
    private WifiListener wifiListener;
    /**
     * True only after setLoadingVisible, until a tap or setVisibility(VISIBLE) resets it.
     */
    private boolean failed;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        pbLoading = new ProgressBar(context);
        addView(pbLoading);
        tvLoading = new TextView(context);
        tvLoading.setTextColor(ContextCompat.getColor(context, R.color.color999));
        tvLoading.setGravity(Gravity.CENTER);
        tvLoading.setPadding(0, (int) DisplayUtils.dp2px(context, 10), 0, 0);
        addView(tvLoading);
        // Clickable over its whole area, so taps do not reach the page below.
        setOnClickListener(this);
        showLoading();
    }

    public void setWifiListener(WifiListener wifiListener) {
        this.wifiListener = wifiListener;
    }

    /**
     * 加载失败：显示并提示点击重试
     */
    public void setLoadingVisible() {
        failed = true;
        pbLoading.setVisibility(GONE);
        tvLoading.setText("加载失败，点击重试");
        // super, so the override below does not switch back to loading.
        super.setVisibility(VISIBLE);
    }

    /**
     * Showing the view again always starts in the loading state.
     */
    @Override
    public void setVisibility(int visibility) {
        // The null check covers calls made before the constructor has created the child views.
        if (visibility == VISIBLE && tvLoading != null) {
            showLoading();
        }
        super.setVisibility(visibility);
    }

    private void showLoading() {
        failed = false;
        pbLoading.setVisibility(VISIBLE);
        tvLoading.setText("加载中...");
    }

    /**
     * Taps while loading are swallowed, so the page below cannot be used.
     */
    @Override
    public void onClick(View v) {
        // Only the failed state reacts. showLoading runs first, so a second tap does not refresh
        // again.
        if (failed) {
            showLoading();
            if (wifiListener != null) {
                wifiListener.Refresh();
            }
        }
    }
}
