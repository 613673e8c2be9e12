// Replacement for XPopup (com.lxj.xpopup, not served): a confirm dialog with an input field
// (given text, hint, maximum length) whose text goes to OnInputConfirmListener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends ConfirmPopupView {

    private final CharSequence inputContent, hint;
    private final int maxLength;
    private OnInputConfirmListener inputConfirmListener;
    private EditText etInput;

    /** maxLength: the most characters one can type; 0 for no limit */
    public InputConfirmPopupView(Context context, CharSequence title, CharSequence content,
                                 CharSequence inputContent, CharSequence hint, int maxLength) {
        super(context, title, content);
        this.inputContent = inputContent;
        this.hint = hint;
        this.maxLength = maxLength;
    }

    public void setListener(OnInputConfirmListener inputConfirmListener, OnCancelListener cancelListener) {
        this.inputConfirmListener = inputConfirmListener;
        super.setListener((OnConfirmListener) null, cancelListener);
    }

    /** the input field, once the popup has been shown */
    public EditText getEditText() {
        return etInput;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        etInput = new EditText(getContext());
        etInput.setSingleLine(true);
        etInput.setHint(hint);
        if (inputContent != null) {
            etInput.setText(inputContent);
            etInput.setSelection(etInput.length());
        }
        // 先放入原文字再限制长度：已有的长名称不被截断
        if (maxLength > 0) {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        etInput.setPadding(0, dp(12), 0, dp(8));
        body.addView(etInput, body.getChildCount() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v == getConfirmTextView()) {
            if (inputConfirmListener != null) {
                inputConfirmListener.onConfirm(etInput.getText().toString());
            }
            if (popupInfo.autoDismiss) {
                dismiss();
            }
        } else {
            super.onClick(v);
        }
    }
}
