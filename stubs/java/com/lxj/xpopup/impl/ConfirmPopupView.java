// Replacement for XPopup (com.lxj.xpopup, not served): a centred dialog with a title, a message
// and cancel / confirm buttons, built in code. The confirm text takes XPopup's primary colour.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    private final CharSequence title, content;
    private CharSequence cancelText, confirmText;
    private boolean isHideCancel;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    /** title, message, (input,) buttons */
    LinearLayout body;
    private TextView tvCancel, tvConfirm;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    public void setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /** empty keeps 确定 */
    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        applyTexts();
        return this;
    }

    /** empty keeps 取消 */
    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        applyTexts();
        return this;
    }

    public ConfirmPopupView setHideCancel(boolean isHideCancel) {
        this.isHideCancel = isHideCancel;
        applyTexts();
        return this;
    }

    /** the confirm button, once the popup has been shown */
    public TextView getConfirmTextView() {
        return tvConfirm;
    }

    /** the cancel button, once the popup has been shown */
    public TextView getCancelTextView() {
        return tvCancel;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(20), dp(20), dp(10));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        body.setBackground(background);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setTextSize(17);
        tvTitle.setTextColor(Color.parseColor("#1D1D1D"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        body.addView(tvTitle);

        TextView tvContent = new TextView(getContext());
        tvContent.setTextSize(15);
        tvContent.setTextColor(Color.parseColor("#555555"));
        tvContent.setPadding(0, dp(12), 0, 0);
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        body.addView(tvContent);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(14), 0, 0);
        tvCancel = new TextView(getContext());
        tvCancel.setTextColor(Color.parseColor("#999999"));
        tvConfirm = new TextView(getContext());
        tvConfirm.setTextColor(XPopup.getPrimaryColor());
        for (TextView button : new TextView[]{tvCancel, tvConfirm}) {
            button.setTextSize(16);
            button.setPadding(dp(16), dp(10), dp(6), dp(10));
            button.setOnClickListener(this);
            buttons.addView(button);
        }
        body.addView(buttons);
        centerPopupContainer.addView(body);
        applyTexts();
    }

    private void applyTexts() {
        if (tvConfirm == null) {
            return;
        }
        tvCancel.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        tvConfirm.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        tvCancel.setVisibility(isHideCancel ? GONE : VISIBLE);
    }

    /** cancel always closes; confirm closes when the builder's autoDismiss is on */
    @Override
    public void onClick(View v) {
        if (v == tvCancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == tvConfirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            if (popupInfo.autoDismiss) {
                dismiss();
            }
        }
    }

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
