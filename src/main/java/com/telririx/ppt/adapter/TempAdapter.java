/*
 * Shows a list of templates as a two-column grid, packing two templates into each RecyclerView row
 * and adding one footer row after the last data row. getItemCount and getItemViewType both derive
 * their positions from the list size: ceil(size/2) data rows, then the footer. onCreateViewHolder
 * tags each inflated view with its view type, so the RecViewholder constructor knows which
 * subviews to look up. Each half of a row carries its template's list index in its tag, and clicks
 * on it are forwarded to the listener with that index. The loading flag is read only when the
 * footer is bound, so a change shows up the next time the footer is rebound.
 */
package com.telririx.ppt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.DisplayUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.ppt.R;

import java.util.List;

public class TempAdapter extends RecyclerView.Adapter<TempAdapter.RecViewholder> implements View.OnClickListener, View.OnLongClickListener{
    public static final int HEADER = 1;
    private static final int FOOTER = 2;
    private static final int NONE = 0;
    /**
     * Footer threshold: with fewer templates than this, the footer is collapsed and shows no
     * loading state.
     */
    private static final int MIN_NUM = 7;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private String img_suffix;      //图片后缀参数
    private List<TemplateBean> listTemps;
    /**
     * A value of 1 selects the pptx image suffix and a 1:2 cover shape; any other value selects
     * the docx suffix and a 2:3 shape.
     */
    private int categoryId = 0;
    /**
     * Pixel size of one dp, cached once so binding can convert the 50dp footer height and the 42dp
     * horizontal spacing.
     */
    private float dp1px = 0;
    /**
     * When true, the footer shows its text view instead of the progress bar.
     */
    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    //构造--数据源/分类ID/参数
    public TempAdapter(List<TemplateBean> listTemps, int categoryId, Context context,
                       OnRecyclerViewItemClickListener onItemClickListener){
        this.listTemps = listTemps;
        this.categoryId = categoryId;
        dp1px = DisplayUtils.dp2px(context,1);
        // The suffix is fixed at construction, so the same one is appended to every cover URL this
        // adapter loads.
        img_suffix = (categoryId == 1)?SharedUtils.getPptxListsSuffix(context):SharedUtils.getDocxListsSuffix(context);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position){
        // The footer position is ceil(size/2), the slot just past the last data row. For example,
        // 5 templates gives 5/2+1 = 3, and 4 templates gives 2. An empty list makes position 0 the
        // footer.
        if( (position == ( (listTemps.size()%2) > 0 ? (listTemps.size()/2+1) : (listTemps.size()/2) ) ) ){
            return FOOTER;
        }
        return NONE;
    }

    @Override
    public RecViewholder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if(viewType == FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.temp_footer, viewGroup, false);
        }
        else{
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.temp_item, viewGroup, false);
        }
        // The tag must be set before the holder is built, because the RecViewholder constructor
        // reads it to decide which views exist.
        view.setTag(viewType);
        return new RecViewholder(view);
    }
    @Override
    public void onBindViewHolder(RecViewholder recViewholder, int i) {
        // This is the same position test as getItemViewType, so only a footer holder, the only
        // kind with rlFooter, reaches this branch.
        if(i == ( (listTemps.size()%2) > 0 ? (listTemps.size()/2+1) : (listTemps.size()/2) ) ){
            recViewholder.rlFooter.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((float)50*dp1px));
            recViewholder.rlFooter.setLayoutParams(layoutParams);
            //模板的条数小于加载阀值，不再加载
            if(listTemps.size() < MIN_NUM){
                recViewholder.rlFooter.setVisibility(View.GONE);
                // Collapses the footer to a 1-pixel row rather than removing it, because
                // getItemCount always counts the footer.
                RelativeLayout.LayoutParams layoutParamsNull = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                recViewholder.rlFooter.setLayoutParams(layoutParamsNull);
            }
            else{
                if(loading){
                    recViewholder.tvLoading.setVisibility(View.VISIBLE);
                    recViewholder.pbLoading.setVisibility(View.GONE);
                }
                else{
                    recViewholder.tvLoading.setVisibility(View.GONE);
                    recViewholder.pbLoading.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Holders are recycled, so the VIP badges and the visibility of both halves are reset
        // before this row's data decides them again.
        recViewholder.ivLeftVip.setVisibility(View.GONE);
        recViewholder.ivRightVip.setVisibility(View.GONE);
        recViewholder.rlBigTitle.setVisibility(View.GONE);
        recViewholder.llRightTemp.setVisibility(View.VISIBLE);
        recViewholder.llLeftTemp.setVisibility(View.VISIBLE);
        int mWidthPixels = BaseApplication.width;
        // Screen width minus 42dp, halved. For example, a 1080px screen at 3px per dp gives
        // (1080-126)/2 = 477px per column.
        int normalDimenBanner = (mWidthPixels - ((int) ((float)42*dp1px)))/2;   //根据屏幕宽度计算每列宽度
        // Category 1 gives a height of width*2/1, so 477 becomes 954. Other categories give
        // width*3/2, so 477 becomes 715.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(normalDimenBanner, normalDimenBanner*((categoryId == 1)?2:3)/((categoryId == 1)?1:2) );
        recViewholder.rlLeftCover.setLayoutParams(layoutParams);
        recViewholder.rlRightCover.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(normalDimenBanner, normalDimenBanner*((categoryId == 1)?2:3)/((categoryId == 1)?1:2) );
        recViewholder.ivLeftCover.setLayoutParams(layoutParams1);
        recViewholder.ivRightCover.setLayoutParams(layoutParams1);

        //圆角参数
        RoundedCorners   roundedCorners = new RoundedCorners( 3 );
        RequestOptions   requestOptions = new RequestOptions();
        // Replaces the blank options with a 3px rounded-corner transform. The override calls below
        // request a decode size with the same ratio as the cover boxes.
        requestOptions  = RequestOptions.bitmapTransform(roundedCorners);
        if(categoryId == 1){
            requestOptions = requestOptions.override(450,450*2);
        }
        else if(categoryId == 2 || categoryId == 3){
            requestOptions = requestOptions.override(450,450*3/2);
        }
        //设置占位图
        requestOptions.error(R.mipmap.icon_temp_vip_bg)
                .placeholder(R.mipmap.icon_temp_vip_bg);
        //左 i*2
        if(i*2 < listTemps.size()){
            //封面图
            if(!StringUtils.isEmpty(listTemps.get(i*2).getImgUrl())){
                // Row i holds templates 2i and 2i+1. The left one is always present, since i <
                // ceil(size/2) means 2i < size. Its URL is loaded with the category suffix
                // appended.
                Glide.with(context).load(listTemps.get(i*2).getImgUrl()+img_suffix)
                        .apply(requestOptions)
                        .into(recViewholder.ivLeftCover);
            }else{
                // An empty URL loads the placeholder directly, without the rounded-corner or size
                // options.
                Glide.with(context).load(R.mipmap.icon_temp_vip_bg).into(recViewholder.ivLeftCover);
            }
            //标题
            if(!StringUtils.isEmpty(listTemps.get(i*2).getName())){
                recViewholder.tvLeftTitle.setText(listTemps.get(i*2).getName());
            }else{
                recViewholder.tvLeftTitle.setText("");
            }
            // Any exception raised while reading the VIP flag or the use count is ignored. The
            // cover and title are already set, and the badge stays hidden.
            try {
                //是否是VIP
                if(listTemps.get(i*2).getIsVip() == 1){
                    recViewholder.ivLeftVip.setVisibility(View.VISIBLE);
                }
                //使用人数
                recViewholder.tvLeftUseNum.setText(listTemps.get(i*2).getUseNum()+" 人使用");
            }catch (Exception ignored){}
        }else{
            recViewholder.llLeftTemp.setVisibility(View.INVISIBLE);
        }
        //右 i*2+1
        if(i*2+1 < listTemps.size()){
            //封面图
            if(!StringUtils.isEmpty(listTemps.get(i*2+1).getImgUrl())){
                Glide.with(context).load(listTemps.get(i*2+1).getImgUrl()+img_suffix)
                        .apply(requestOptions)
                        .into(recViewholder.ivRightCover);
            }else{
                Glide.with(context).load(R.mipmap.icon_temp_vip_bg).into(recViewholder.ivRightCover);
            }
            //标题
            if(!StringUtils.isEmpty(listTemps.get(i*2+1).getName())){
                recViewholder.tvRightTitle.setText(listTemps.get( i*2+1 ).getName());
            }else{
                recViewholder.tvRightTitle.setText("");
            }
            try {
                //是否是VIP
                if(listTemps.get( i*2+1 ).getIsVip() == 1){
                    recViewholder.ivRightVip.setVisibility(View.VISIBLE);
                }
                //使用人数
                recViewholder.tvRightUseNum.setText(listTemps.get( i*2+1 ).getUseNum()+" 人使用");
            }catch (Exception ignored){}
        }else{
            // INVISIBLE keeps the empty column's space, so the last row of an odd list keeps its
            // left template at column width. For example, with 5 templates row 2 has index 4 and
            // no index 5.
            recViewholder.llRightTemp.setVisibility(View.INVISIBLE);
        }
        // These tags are the list indexes that onClick and onLongClick pass to the listener. The
        // right tag is set even when that half is invisible.
        recViewholder.llRightTemp.setTag(i*2+1);
        recViewholder.llLeftTemp.setTag(i*2);
        recViewholder.llRightTemp.setOnClickListener(this);
        recViewholder.llLeftTemp.setOnClickListener(this);
        recViewholder.llRightTemp.setOnLongClickListener(this);
        recViewholder.llLeftTemp.setOnLongClickListener(this);
    }
    @Override
    public int getItemCount() {
        // ceil(size/2) data rows plus one footer. For example, 5 templates gives 4 rows and an
        // empty list gives 1.
        return (listTemps.size()%2) > 0 ? (listTemps.size()/2+2) : (listTemps.size()/2 + 1);
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener == null) {
            return;
        }
        // Only the two half-row containers carry an index tag, so other views are ignored.
        if(        view.getId() == R.id.llRightTemp
                || view.getId() == R.id.llLeftTemp){
            onItemClickListener.OnItemClick(view, (int)view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onItemClickListener == null) {
            // Returning true even without a listener consumes the long press, so no click fires
            // after it.
            return true;
        }
        if(        view.getId() == R.id.llRightTemp
                || view.getId() == R.id.llLeftTemp){
            onItemClickListener.OnItemLongClick(view, (int)view.getTag());
        }
        return true;
    }

    //ViewHolder
    public class RecViewholder extends RecyclerView.ViewHolder{
        private RelativeLayout  rlBigTitle,rlLeftCover,rlRightCover,rlFooter;
        private LinearLayout llLeftTemp,llRightTemp;
        private ProgressBar pbLoading;
        private ImageView ivLeftCover,ivRightCover,ivLeftVip,ivRightVip;
        private TextView tvMore,tvBigTitle,tvLeftTitle,tvRightTitle,tvLeftUseNum,tvRightUseNum,tvLoading;
        private View itemView;
        public RecViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Reads the tag set in onCreateViewHolder. Footer holders fill only the three footer
            // fields, and item holders leave those three null.
            if((int)itemView.getTag() == FOOTER) {
                rlFooter = (RelativeLayout) itemView.findViewById(R.id.rlFooter);
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pbLoading);
                tvLoading = (TextView) itemView.findViewById(R.id.tvLoading);
            }
            else{
                rlBigTitle = (RelativeLayout) itemView.findViewById(R.id.rlBigTitle);
                ivRightCover = (ImageView) itemView.findViewById(R.id.ivRightCover);
                ivLeftCover = (ImageView) itemView.findViewById(R.id.ivLeftCover);
                tvMore = (TextView) itemView.findViewById(R.id.tvMore);
                tvBigTitle = (TextView) itemView.findViewById(R.id.tvBigTitle);
                rlLeftCover = (RelativeLayout) itemView.findViewById(R.id.rlLeftCover);
                rlRightCover = (RelativeLayout) itemView.findViewById(R.id.rlRightCover);
                ivLeftVip = (ImageView) itemView.findViewById(R.id.ivLeftVip);
                ivRightVip = (ImageView) itemView.findViewById(R.id.ivRightVip);
                tvLeftTitle = (TextView) itemView.findViewById(R.id.tvLeftTitle);
                tvRightTitle = (TextView) itemView.findViewById(R.id.tvRightTitle);
                tvLeftUseNum = (TextView) itemView.findViewById(R.id.tvLeftUseNum);
                tvRightUseNum = (TextView) itemView.findViewById(R.id.tvRightUseNum);
                llRightTemp = (LinearLayout) itemView.findViewById(R.id.llRightTemp);
                llLeftTemp = (LinearLayout) itemView.findViewById(R.id.llLeftTemp);
            }
        }
    }

}
