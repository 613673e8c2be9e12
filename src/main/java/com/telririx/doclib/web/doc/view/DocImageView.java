/*
 * Image panel in the footer menu, inflated from doc_image, with album, camera and drawing entries;
 * each click is only forwarded to the OnDocListener.
 */
package com.telririx.doclib.web.doc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;
import com.telririx.doclib.R;
import com.telririx.doclib.web.doc.callback.OnDocListener;

public class DocImageView  extends LinearLayout implements View.OnClickListener {
    private TextView tvAlbum;
    private TextView tvCamera;
    private TextView tvDraw;
    private View view;
    private OnDocListener onDocListener;
    private LayoutParams layoutParams;

    /**
     * Set by DocFooterView.setOnDocListener; until then onClick returns at once.
     */
    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    public DocImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.doc_image,null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        initViews();
        setListener();
        addView(view);
    }

    private void setListener() {
        tvAlbum.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvDraw.setOnClickListener(this);
    }

    private void initViews() {
        tvAlbum = view.findViewById(R.id.tvAlbum);
        tvCamera = view.findViewById(R.id.tvCamera);
        tvDraw = view.findViewById(R.id.tvDraw);
    }

    @Override
    public void onClick(View view) {
        if(onDocListener == null) return;
        if (view.getId() == R.id.tvAlbum) {
            // The album entry asks for a photo selection using PictureConfig's choose-request code
            // and multiple-selection mode, passing null and false unchanged.
            onDocListener.selectPhoto(PictureConfig.CHOOSE_REQUEST,PictureConfig.MULTIPLE,null,false);
        } else if (view.getId() == R.id.tvCamera) {
            onDocListener.onCamera();
        } else if (view.getId() == R.id.tvDraw) {
            onDocListener.onDraw();
        }
    }
}
