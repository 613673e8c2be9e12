/*
 * A bottom popup with agreement and policy links plus agree and reject buttons that reports each
 * tap to an OnAgreeListener. Once the popup content exists, initPopupContent finds the four
 * TextViews and makes this class their click handler. onClick then maps the tapped view's id to
 * exactly one callback. Only agreeing closes the popup here; reject and the two links leave it
 * open.
 */
package com.telririx.ppt.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnAgreeListener;

public class AgreementView extends BottomPopupView implements View.OnClickListener {

    private TextView tvAgreement, tvPolicies, tvAgreeYes, tvAgreeNo;

    public void setOnAgreeListener(OnAgreeListener onAgreeListener) {
        this.onAgreeListener = onAgreeListener;
    }

    private OnAgreeListener onAgreeListener;

    public AgreementView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // assignViews must run before setListener, which dereferences every field it fills; until
        // this hook runs those fields are null.
        assignViews();
        setListener();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.agreementview;
    }

    private void setListener() {
        tvAgreement.setOnClickListener(this);
        tvPolicies.setOnClickListener(this);
        tvAgreeYes.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    private void assignViews() {
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvPolicies = (TextView) findViewById(R.id.tvPolicies);
        tvAgreeYes = (TextView) findViewById(R.id.tvAgreeYes);
        tvAgreeNo = (TextView) findViewById(R.id.tvAgreeNo);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every tap is ignored, including agree, so the popup stays open.
        if (onAgreeListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvAgreeNo:
                onAgreeListener.onAgreeNo();
                break;
            case R.id.tvPolicies:
                onAgreeListener.onSeePolicies();
                break;
            case R.id.tvAgreement:
                onAgreeListener.onSeeAgreement();
                break;
            // The listener hears about the agreement first, and then the popup closes.
            case R.id.tvAgreeYes:
                onAgreeListener.onAgreeYes();
                dismiss();
                break;
        }
    }
}
