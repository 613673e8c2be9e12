/*
 * Lays out templates as two-column rows of a BaseAdapter: row p shows the templates at indices 2p
 * and 2p+1, and only the first row shows the heading. Covers are loaded through Glide with rounded
 * corners and sized from BaseApplication.width; items whose id is 0 show a fixed img_empty_excel
 * image instead. A click on either cell reports that template's list index, not the row number, to
 * the item click listener.
 */
package com.telririx.ppt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.ppt.R;

import java.util.List;

public class ExcelModelAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Flat template list. Its index, not the row position, is what click callbacks receive.
     */
    private List<TemplateBean> listTemplates;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public ExcelModelAdapter(List<TemplateBean> list, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener){
        this.listTemplates = list;
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    class NewExcelItemView{
        TextView tvTitle;
        ImageView ivLeftCover;
        ImageView ivRightCover;
        TextView tvLeftName;
        TextView tvRightName;
        LinearLayout llLeftExcel;
        LinearLayout llRightExcel;
    }

    @Override
    public int getCount() {
        // Rounds up so an odd count gets a final row with only the left cell. For example, 5
        // templates give 5/2 + 1 = 3 rows, and 4 give 2.
        return listTemplates.size() % 2 > 0? listTemplates.size() / 2 + 1 : listTemplates.size() / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself rather than a template, so it cannot be used to look up
        // template data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewExcelItemView viewHolder;
        // Inflates the row and caches its child views on first use. A recycled convertView reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_excel_item, null);
            viewHolder = new NewExcelItemView();
            viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            viewHolder.ivLeftCover = (ImageView)convertView.findViewById(R.id.ivLeftCover);
            viewHolder.ivRightCover = (ImageView)convertView.findViewById(R.id.ivRightCover);
            viewHolder.tvLeftName = (TextView)convertView.findViewById(R.id.tvLeftName);
            viewHolder.tvRightName = (TextView)convertView.findViewById(R.id.tvRightName);
            viewHolder.llLeftExcel = (LinearLayout)convertView.findViewById(R.id.llLeftExcel);
            viewHolder.llRightExcel = (LinearLayout)convertView.findViewById(R.id.llRightExcel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewExcelItemView)convertView.getTag();
        }
        // The title and right cell are reset to hidden because the view may be recycled from a row
        // that showed them. They are shown again below only when needed.
        viewHolder.tvTitle.setVisibility(View.GONE);
        viewHolder.llRightExcel.setVisibility(View.GONE);

        // Both covers share one LayoutParams object: half the screen width less a sixteenth, at a
        // 3:2 aspect. Example: a width of 1080 gives 540 - 67 = 473 px wide and 473 * 2 / 3 = 315
        // px high, using integer division.
        ViewGroup.LayoutParams params = viewHolder.ivRightCover.getLayoutParams();
        params.width = BaseApplication.width / 2 - BaseApplication.width / 16;
        params.height = params.width * 2 / 3;
        viewHolder.ivRightCover.setLayoutParams(params);
        viewHolder.ivLeftCover.setLayoutParams(params);

        if (position == 0) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        }

        //左列
        if(listTemplates.get(position * 2).getId() == 0){
            // A template id of 0 shows the bundled img_empty_excel image instead of a network
            // cover.
            viewHolder.ivLeftCover.setImageResource(R.mipmap.img_empty_excel);
        }else{
            if (!StringUtils.isEmpty(listTemplates.get(position * 2).getImgUrl())) {
                RoundedCorners roundedCorners = new RoundedCorners(2);
                RequestOptions options = new RequestOptions();
                // Glide rounds the corners by 2 px and decodes at 450x300. It shows
                // img_defalut_xlsx_lists_bg while loading and on error. The URL has the suffix
                // from SharedUtils.getXlsxListsSuffix appended.
                options = RequestOptions.bitmapTransform(roundedCorners).override(450, 300).error(R.mipmap.img_defalut_xlsx_lists_bg).placeholder(R.mipmap.img_defalut_xlsx_lists_bg);
                Glide.with(parent.getContext())
                        .load(listTemplates.get(position * 2).getImgUrl() + SharedUtils.getXlsxListsSuffix(parent.getContext()))
                        .apply(options)
                        .into(viewHolder.ivLeftCover);
            } else {
                // Without a URL, the default background is still loaded through Glide, which
                // replaces any request still pending on this recycled ImageView.
                Glide.with(parent.getContext()).load(R.mipmap.img_defalut_xlsx_lists_bg).into(viewHolder.ivLeftCover);
            }
        }
        // An empty name clears the text so that a recycled row does not keep an older label.
        if (!StringUtils.isEmpty(listTemplates.get(position * 2).getName())) {
            viewHolder.tvLeftName.setText(listTemplates.get(position * 2).getName());
        } else {
            viewHolder.tvLeftName.setText("");
        }

        //右列
        if(listTemplates.size() > position * 2 + 1){
            // The right cell becomes visible only when index 2p+1 exists, so the last row of an
            // odd-sized list keeps it hidden.
            viewHolder.llRightExcel.setVisibility(View.VISIBLE);
            if(listTemplates.get(position * 2 + 1).getId() == 0){
                viewHolder.ivRightCover.setImageResource(R.mipmap.img_empty_excel);
            }else{
                if (!StringUtils.isEmpty(listTemplates.get(position * 2 + 1).getImgUrl())) {
                    RoundedCorners roundedCorners = new RoundedCorners(2);
                    RequestOptions options = new RequestOptions();
                    options = RequestOptions.bitmapTransform(roundedCorners).override(450, 300).error(R.mipmap.img_defalut_xlsx_lists_bg).placeholder(R.mipmap.img_defalut_xlsx_lists_bg);
                    Glide.with(parent.getContext())
                            .load(listTemplates.get(position * 2 + 1).getImgUrl() + SharedUtils.getXlsxListsSuffix(parent.getContext()))
                            .apply(options)
                            .into(viewHolder.ivRightCover);
                } else {
                    Glide.with(parent.getContext()).load(R.mipmap.img_defalut_xlsx_lists_bg).into(viewHolder.ivRightCover);
                }
            }
            if (!StringUtils.isEmpty(listTemplates.get(position * 2 + 1).getName())) {
                viewHolder.tvRightName.setText(listTemplates.get(position * 2 + 1).getName());
            } else {
                viewHolder.tvRightName.setText("");
            }
        }

        // The tags carry template indices. The right tag is set even on a short last row, but that
        // cell is hidden there and so receives no clicks.
        viewHolder.llLeftExcel.setTag(position * 2);
        viewHolder.llRightExcel.setTag(position * 2 + 1);

        viewHolder.llLeftExcel.setOnClickListener(this);
        viewHolder.llRightExcel.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the template index set in getView and forwards it unchanged.
        int position = (Integer) v.getTag();
        if(onRecyclerViewItemClickListener != null){
            onRecyclerViewItemClickListener.OnItemClick(v, position);
        }
    }
}
