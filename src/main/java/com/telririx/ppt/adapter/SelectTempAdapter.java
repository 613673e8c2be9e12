/*
 * Lays out a template picker as one header row followed by rows of two templates each. The header
 * at position 0 shows a banner image plus search, new-document and banner buttons. Each later row
 * shows templates (position-1)*2 and (position-1)*2+1 with cover, name, use count and VIP mark,
 * sized by categoryId. onCreateViewHolder stores the view type as a tag on the inflated view, and
 * RecViewholder reads it to decide which children to look up. Header buttons and the more link go
 * to OnTempItemListener; taps on a template go to OnRecyclerViewItemClickListener with the
 * template's list index.
 */
package com.telririx.ppt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.bean.BannerItemBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.DisplayUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnTempItemListener;

import java.util.List;

/**
 * 模板选择页面
 * 头部banner，双列模板
 */
public class SelectTempAdapter extends RecyclerView.Adapter<SelectTempAdapter.RecViewholder> implements View.OnClickListener, View.OnLongClickListener {
    private List<TemplateBean> listTemps;
    private BannerItemBean bannerItemBean;
    private Context context;
    public static final int HEADER = 1;
    private static final int NONE = 0;
    private static final int FOOTER = 2;
    private OnRecyclerViewItemClickListener onItemClickListener = null;//点击事件
    private OnTempItemListener onTempItemListener = null;
    /**
     * A value of 1 selects the 1:2 cover and the pptx image suffix; other values use a cover 3/2
     * as tall as it is wide and the docx suffix.
     */
    private int categoryId = 0;
    /**
     * Pixels in one dp, used to turn the 42 dp margin into pixels when sizing covers.
     */
    private float dp1px = 0;
    /**
     * Appended as-is to every template image URL before loading.
     */
    private String img_suffix;

    public SelectTempAdapter(List<TemplateBean> listTemps, BannerItemBean bannerItemBean, int categoryId, Context context, OnRecyclerViewItemClickListener onItemClickListener, OnTempItemListener onTempItemListener) {
        this.listTemps = listTemps;
        this.bannerItemBean = bannerItemBean;
        this.categoryId = categoryId;
        dp1px = DisplayUtils.dp2px(context, 1);
        img_suffix = categoryId == 1 ? SharedUtils.getPptxListsSuffix(context) : SharedUtils.getDocxListsSuffix(context);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onTempItemListener = onTempItemListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows needed for two templates each, i.e. ceil(n/2): 5 templates give 3 rows, 4 give 2;
        // template rows sit at positions 1..rows after the header.
        int tempDataSize = listTemps.size() % 2 > 0 ? listTemps.size() / 2 + 1 : listTemps.size() / 2;//算出双排模板样式总数量
        if (position == 0) {
            return HEADER;//第一个item为banner
        } else if (position == tempDataSize + 1) {
            return FOOTER;//底部的item
        } else {
            return NONE;//双排模板item
        }
    }

    @Override
    public RecViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == HEADER) {
            itemView =
                    LayoutInflater.
                            from(parent.getContext()).
                            inflate(R.layout.temp_header, parent, false);
        } else if (viewType == FOOTER) {
            itemView =
                    LayoutInflater.
                            from(parent.getContext()).
                            inflate(R.layout.temp_header, parent, false);
        } else {
            itemView =
                    LayoutInflater.
                            from(parent.getContext()).
                            inflate(R.layout.temp_item, parent, false);
        }
        // The type is stored on the view before the holder is built because the RecViewholder
        // constructor reads this tag; header and footer both use temp_header.
        itemView.setTag(viewType);
        RecViewholder viewholder = new RecViewholder(itemView);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecViewholder viewholder, int position) {
        // Same ceil(n/2) row count as in getItemViewType, so positions map to the same row kinds.
        int tempDataSize = listTemps.size() % 2 > 0 ? listTemps.size() / 2 + 1 : listTemps.size() / 2;//算出双排模板总数量
        if (position == 0) {//为头部item时
            // The banner loads only when a URL is present; Glide resizes it to 450x255 with 3 px
            // rounded corners and shows icon_temp_vip_bg while loading or on error.
            if (bannerItemBean != null && !StringUtils.isEmpty(bannerItemBean.getImgUrl())) {
                RoundedCorners roundedCorners = new RoundedCorners(3);
                RequestOptions options = new RequestOptions();
                options = RequestOptions.bitmapTransform(roundedCorners).override(450, 255).error(R.mipmap.icon_temp_vip_bg).placeholder(R.mipmap.icon_temp_vip_bg);
                Glide.with(context).load(bannerItemBean.getImgUrl())
                        .apply(options)
                        .into(viewholder.ivCover);
            }
            // Without an OnTempItemListener the header buttons get no listener, and onClick would
            // ignore them anyway while it is null.
            if (onTempItemListener != null) {
                viewholder.tvSearch.setOnClickListener(this);//搜索
                viewholder.rlNewCreate.setOnClickListener(this);//新建
                viewholder.rlBanner.setOnClickListener(this);//广告banner
            }
            // Header and footer rows bind nothing else, so the template views, which are null in
            // those holders, are never touched.
            return;
        } else if (position == tempDataSize + 1) {//为底部类型时
            return;//底部类型
        }

        // Holders are recycled across rows, so VIP marks, the section title and column visibility
        // are reset before each bind.
        viewholder.ivLeftVip.setVisibility(View.GONE);
        viewholder.ivRightVip.setVisibility(View.GONE);
        viewholder.rlBigTitle.setVisibility(View.GONE);
        viewholder.llRightTemp.setVisibility(View.VISIBLE);
        viewholder.llLeftTemp.setVisibility(View.VISIBLE);

        viewholder.tvBigTitle.getPaint().setFakeBoldText(true);
        // Only the first template row shows the section title.
        if (position == 1) {
            viewholder.tvBigTitle.setText("模板推荐");
            viewholder.rlBigTitle.setVisibility(View.VISIBLE);
        }
        //按分类比例设置双排Item高度
        int rGraphWidth = (BaseApplication.width - (int) (42 * dp1px)) / 2;
        int rGraphHeight = 0;
        if (categoryId == 1) {
            rGraphHeight = (rGraphWidth * 2) / 1;
        } else {
            rGraphHeight = rGraphWidth * 3 / 2;
        }
        LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(rGraphWidth, rGraphHeight);
        viewholder.rlLeftCover.setLayoutParams(rLayoutParams);
        viewholder.rlRightCover.setLayoutParams(rLayoutParams);
        //设置图片大小
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rGraphWidth, rGraphHeight);
        viewholder.ivLeftCover.setLayoutParams(layoutParams);
        viewholder.ivRightCover.setLayoutParams(layoutParams);
        //设置图片加载圆角
        RoundedCorners roundedCorners = new RoundedCorners(3);
        RequestOptions options = new RequestOptions();
        options = RequestOptions.bitmapTransform(roundedCorners);
        // Category 1 covers are decoded at 450x900 and categories 2 and 3 at 450x675, the same 1:2
        // and 2:3 shapes as the layout; other categories get no override.
        if (categoryId == 1) {
            options.override(450, 900);
        } else if (categoryId == 2 || categoryId == 3) {
            options.override(450, 675);
        }
        options = options.error(R.mipmap.icon_temp_vip_bg).placeholder(R.mipmap.icon_temp_vip_bg);
        // rightIndex is the even index and fills the left-column views; leftIndex is the odd one
        // for the right column. For 5 templates, row 3 gives 4 and 5, so only the left column is
        // filled and the right is made INVISIBLE.
        int rightIndex = (position - 1) * 2, leftIndex = (position - 1) * 2 + 1;
        if (rightIndex < listTemps.size()) {//拉取网络图片
            if (!StringUtils.isEmpty(listTemps.get(rightIndex).getImgUrl())) {
                Glide.with(context).load(listTemps.get(rightIndex).getImgUrl()+img_suffix)
                        .apply(options)
                        .into(viewholder.ivLeftCover);

            } else {
                // Without a URL, the placeholder drawable is loaded directly, without the
                // rounded-corner options.
                Glide.with(context).load(R.mipmap.icon_temp_vip_bg).into(viewholder.ivLeftCover);
            }
            if (!StringUtils.isEmpty(listTemps.get(rightIndex).getName())) {
                viewholder.tvLeftTitle.setText(listTemps.get(rightIndex).getName());
            } else {
                viewholder.tvLeftTitle.setText("");
            }
            // Any exception from the VIP flag or use count is caught and ignored. The VIP mark
            // then stays hidden from the reset above, and the use count keeps its previous text.
            try {
                if (listTemps.get(rightIndex).getIsVip() == 1) {//是否是VIP
                    viewholder.ivLeftVip.setVisibility(View.VISIBLE);
                }
                viewholder.tvLeftUseNum.setText(listTemps.get(rightIndex).getUseNum() + " 人使用");
            } catch (Exception e) {

            }
        } else {
            // INVISIBLE rather than GONE keeps the empty column's space in the row.
            viewholder.llLeftTemp.setVisibility(View.INVISIBLE);
        }

        if (leftIndex < listTemps.size()) {
            if (!StringUtils.isEmpty(listTemps.get(leftIndex).getImgUrl())) {
                Glide.with(context).load(listTemps.get(leftIndex).getImgUrl()+img_suffix)
                        .apply(options)
                        .into(viewholder.ivRightCover);
            } else {
                Glide.with(context).load(R.mipmap.icon_temp_vip_bg).into(viewholder.ivRightCover);
            }
            if (!StringUtils.isEmpty(listTemps.get(leftIndex).getName())) {
                viewholder.tvRightTitle.setText(listTemps.get(leftIndex).getName());
            } else {
                viewholder.tvRightTitle.setText("");
            }

            try {
                if (listTemps.get(leftIndex).getIsVip() == 1) {
                    viewholder.ivRightVip.setVisibility(View.VISIBLE);
                }
                viewholder.tvRightUseNum.setText(listTemps.get(leftIndex).getUseNum() + " 人使用");
            } catch (Exception e) {

            }
        } else {
            viewholder.llRightTemp.setVisibility(View.INVISIBLE);
        }


        // Tags hold indexes into listTemps, not adapter positions, and the click handlers pass
        // them on unchanged. An out-of-range index is only tagged on a column made INVISIBLE.
        viewholder.llRightTemp.setTag(leftIndex);
        viewholder.llLeftTemp.setTag(rightIndex);
        // The more link is part of every template row's layout, and each bind gives it the same
        // listener.
        viewholder.tvMore.setOnClickListener(this);//更多
        viewholder.llRightTemp.setOnClickListener(this);//item右列
        viewholder.llLeftTemp.setOnClickListener(this);//item左列
        viewholder.llRightTemp.setOnLongClickListener(this);
        viewholder.llLeftTemp.setOnLongClickListener(this);
    }


    @Override
    public int getItemCount() {
        // Header plus ceil(n/2) template rows: 5 templates give 4 items, 4 give 3, and an empty
        // list gives just the header.
        return listTemps.size() % 2 > 0 ? listTemps.size() / 2 + 2 : listTemps.size() / 2 + 1;
    }

    @Override
    public void onClick(View v) {
        // Nothing is dispatched unless both listeners are set, even for header buttons that only
        // use OnTempItemListener.
        if (onItemClickListener == null || onTempItemListener == null) return;
        if (v.getId() == R.id.tvSearch) {
            onTempItemListener.onSearch();
        } else if (v.getId() == R.id.rlNewCreate) {
            onTempItemListener.onCreateDoc();
        } else if (v.getId() == R.id.rlBanner) {
            // Passes the bannerItemBean given to the constructor, which may be null.
            onTempItemListener.onTempBanner(bannerItemBean);
        } else if (v.getId() == R.id.tvMore) {
            onTempItemListener.onTempMore();
        } else if (v.getId() == R.id.llRightTemp || v.getId() == R.id.llLeftTemp) {
            // The tag is the template's list index, set in onBindViewHolder.
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true in every case, so the long press is consumed and no click follows.
        if (onItemClickListener == null) return true;
        if (v.getId() == R.id.llRightTemp || v.getId() == R.id.llLeftTemp) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    /**
     * Holds every child view a row might need; only those in its view type's layout are looked up,
     * and the rest stay null.
     */
    public class RecViewholder extends RecyclerView.ViewHolder {
        //普通布局
        private TextView tvBigTitle;//大标题
        private ImageView ivCover;//模板轮播图
        private TextView tvSearch;//搜索按钮
        private RelativeLayout rlNewCreate;//新建文档
        private RelativeLayout rlBigTitle;//大标题
        private RelativeLayout rlBanner;//轮播图

        //模板布局标题
        private LinearLayout llRightTemp;//右边一列
        private LinearLayout llLeftTemp;//左边一列
        private TextView tvMore;//更多按钮
        //左边模板样式控件
        private RelativeLayout rlLeftCover;//左边一列
        private ImageView ivLeftCover;//左边一列图片封面
        private TextView tvLeftTitle;//左边一列标题
        private TextView tvLeftUseNum;//左边一列使用人数
        private ImageView ivLeftVip;//vip图片
        //右边模板样式控件
        private RelativeLayout rlRightCover;//右边一列
        private ImageView ivRightCover;//右边一列封面
        private TextView tvRightTitle;//右边一列标题
        private TextView tvRightUseNum;//右边一列使用人数
        private ImageView ivRightVip;//vip图片
        private View itemView;

        public RecViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Needs the Integer type tag set in onCreateViewHolder before construction; without it
            // the unboxing cast fails.
            if ((int) itemView.getTag() == FOOTER) {
                //底部类型
            } else if ((int) itemView.getTag() == HEADER) {
                this.tvSearch = itemView.findViewById(R.id.tvSearch);//搜索
                this.rlNewCreate = itemView.findViewById(R.id.rlNewCreate);//新建
                this.rlBanner = itemView.findViewById(R.id.rlBanner);//轮播图
                this.ivCover = itemView.findViewById(R.id.ivCover);//封面
            } else {
                this.rlBigTitle = itemView.findViewById(R.id.rlBigTitle);
                this.ivRightCover = itemView.findViewById(R.id.ivRightCover);
                this.ivLeftCover = itemView.findViewById(R.id.ivLeftCover);
                this.tvMore = itemView.findViewById(R.id.tvMore);
                this.tvBigTitle = itemView.findViewById(R.id.tvBigTitle);
                this.rlLeftCover = itemView.findViewById(R.id.rlLeftCover);
                this.rlRightCover = itemView.findViewById(R.id.rlRightCover);
                this.ivLeftVip = itemView.findViewById(R.id.ivLeftVip);
                this.ivRightVip = itemView.findViewById(R.id.ivRightVip);
                this.tvLeftTitle = itemView.findViewById(R.id.tvLeftTitle);
                this.tvRightTitle = itemView.findViewById(R.id.tvRightTitle);
                this.tvLeftUseNum = itemView.findViewById(R.id.tvLeftUseNum);
                this.tvRightUseNum = itemView.findViewById(R.id.tvRightUseNum);
                this.llRightTemp = itemView.findViewById(R.id.llRightTemp);//右边一列
                this.llLeftTemp = itemView.findViewById(R.id.llLeftTemp);//左边一列
            }
        }
    }
}
