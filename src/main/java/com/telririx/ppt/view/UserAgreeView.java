/*
 * Shows a centered popup asking the user to accept terms, built on XPopup's CenterPopupView. The
 * library inflates the layout from getImplLayoutId, then onCreate wires four text views so each
 * tap reaches onClick, which forwards it to the OnUserAgreeListener if one is set.
 */
package com.telririx.ppt.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnUserAgreeListener;

public class UserAgreeView extends CenterPopupView implements View.OnClickListener {

    private TextView tvTitle, tvProtocol, tvPrivacy, tvAgreement, tvAgreeNo;


    /**
     * Read at tap time, so it can be set before or after the popup is shown.
     */
    private OnUserAgreeListener onUserAgreeListener;

    public void setOnUserAgreeListener(OnUserAgreeListener onUserAgreeListener) {
        this.onUserAgreeListener = onUserAgreeListener;
    }

    public UserAgreeView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.user_agree_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        tvTitle = findViewById(R.id.tvTitle);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvAgreement = findViewById(R.id.tvAgreement);
        tvAgreeNo = findViewById(R.id.tvAgreeNo);

        // Draws the title bold through its paint, without a bold typeface.
        tvTitle.getPaint().setFakeBoldText(true);

        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored instead of causing a NullPointerException.
        if (onUserAgreeListener == null) return;
        // tvAgreement maps to onAgree and tvAgreeNo to onAgreeNo; the title has no click listener,
        // so it never reaches here.
        switch (v.getId()) {
            case R.id.tvAgreeNo:
                onUserAgreeListener.onAgreeNo();
                break;
            case R.id.tvProtocol:
                onUserAgreeListener.onProtocol();
                break;
            case R.id.tvPrivacy:
                onUserAgreeListener.onPrivacy();
                break;
            case R.id.tvAgreement:
                onUserAgreeListener.onAgree();
                break;
        }
    }
}
