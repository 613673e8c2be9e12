/*
 * Adapts a single URL into one ListView row showing a cover image. The image is sized to the
 * screen width, then resized to the bitmap's own aspect ratio when the bitmap arrives. getView
 * reuses the inflated row through a holder kept in the view's tag, and loads the image with the
 * pptx details suffix appended.
 */
package com.telririx.ppt.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.utils.DisplayUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.ppt.R;

public class TempDetailsAdapter extends BaseAdapter {
    private String imgUrl = "";     //顶部图片

    public TempDetailsAdapter(String imgUrl){
        this.imgUrl = imgUrl;
    }

    @Override
    public int getCount() {
        // There is always exactly one row, even when the URL is empty.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TempDetailsView tempDetailsView;
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.temp_details_item, null);
            tempDetailsView = new TempDetailsView();
            tempDetailsView.ivCover = view.findViewById(R.id.ivCover);
            view.setTag(tempDetailsView);
        }
        else{
            // A recycled row already carries its holder, so findViewById is not repeated.
            tempDetailsView = (TempDetailsView) view.getTag();
        }

        //顶部图片
        tempDetailsView.ivCover.setVisibility(View.GONE);
        if(i == 0 && !StringUtils.isEmpty(imgUrl)){
            tempDetailsView.ivCover.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams layoutParams = tempDetailsView.ivCover.getLayoutParams();
            // Screen width minus 30dp. The height starts at twice the width until the real bitmap
            // reports its size.
            layoutParams.width = BaseApplication.width-(int) (DisplayUtils.dp2px(viewGroup.getContext(),1) * 30);
            layoutParams.height = layoutParams.width * 2;
            // A local copy of the holder, so the anonymous target below can refer to it.
            TempDetailsView finalTempDetailsView = tempDetailsView;
            Glide.with(viewGroup.getContext())                //配置上下文
                    .asBitmap()                                                 //设置加载图片的格式
                    .placeholder(R.mipmap.video_bg)                            //加载图片时显示的图片
                    .load(imgUrl+ SharedUtils.getPptxDetailsSuffix(viewGroup.getContext()))//图片的地址
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int width = layoutParams.width;
                            if(resource != null) {
                                // Keeps the width and scales the height to the bitmap's ratio. For
                                // example, a width of 1000 with a 600x900 bitmap gives
                                // 1000*900/600 = 1500.
                                layoutParams.height = (width*resource.getHeight()) / resource.getWidth();
                                finalTempDetailsView.ivCover.setLayoutParams(layoutParams);
                                finalTempDetailsView.ivCover.setImageBitmap(resource);
                            }
                        }
                    });
        }
        return view;
    }

    class TempDetailsView{
        ImageView ivCover;
    }
}
