/*
 * Shows a bottom popup with take-photo, select-photo and cancel rows. Once the popup builds its
 * content, the row views are looked up and this view is set as their click listener. Each click
 * goes to the listener given through setOnOPenFileListener, and then the popup closes.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.R;
import com.telririx.doclib.listener.OnOPenFileListener;

/**
 * 打开文件
 */
public class OpenFileView extends BottomPopupView implements View.OnClickListener {

    private RelativeLayout rlTakePhoto;

    private RelativeLayout rlSelectPhoto;

    private TextView tvCancel;

    private OnOPenFileListener onOPenFileListener;

    private Handler handler = new Handler();

    public OpenFileView(Context context) {
        super(context);
    }

    public void setOnOPenFileListener(OnOPenFileListener onOPenFileListener) {
        this.onOPenFileListener = onOPenFileListener;
    }

    private void assignViews() {
        rlTakePhoto = findViewById(R.id.rlTakePhoto);
        rlSelectPhoto = findViewById(R.id.rlSelectPhoto);
        tvCancel = findViewById(R.id.tvCancel);
    }

    private void setListener() {
        rlTakePhoto.setOnClickListener(this);
        rlSelectPhoto.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // assignViews must run before setListener, because setListener calls methods on the fields
        // that assignViews fills.
        assignViews();
        setListener();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.openfileview;
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the popup here but does not return. If a listener is set, the dismiss at
        // the end runs as well.
        if (v.getId() == R.id.tvCancel) {
            dismiss();
        }
        // With no listener, the photo rows do nothing and the popup stays open.
        if (onOPenFileListener == null) {
            return;
        }
        // The listener is called before the popup closes.
        if (v.getId() == R.id.rlTakePhoto) {
            onOPenFileListener.onTakePhoto();
        } else if (v.getId() == R.id.rlSelectPhoto) {
            onOPenFileListener.onSelectPhoto();
        }
        dismiss();

    }

}
