/*
 * Binds a list of Docs to RecyclerView rows built from doc_item. Each row shows a type icon, the
 * title and the formatted update time, and rows are grouped under relative-date headers. The
 * constructor computes four bucket boundaries once. onBindViewHolder compares each item's update
 * time, and its predecessor's, against those boundaries to decide whether the row's header shows.
 * Each row's adapter position is stored in its view tags so onClick and onLongClick can pass it to
 * the listeners.
 */
package com.telririx.ppt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FormatUtils;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnMoreListener;

import java.util.List;

public class DocAdapter extends RecyclerView.Adapter<DocAdapter.DocViewholder> implements View.OnClickListener, View.OnLongClickListener
{
    private List<Docs> listDocs;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private OnMoreListener onMoreListener;
    /**
     * Bucket lower bounds in epoch seconds. initStamp sets them once from the constructor, so they
     * stay fixed for the adapter's lifetime even if the day changes while it is in use.
     */
    private long todayStamp;
    private long yesterdayStamp;
    private long weekStamp;
    private long monthStamp;

    public DocAdapter(List<Docs> listDocs, Context context, OnRecyclerViewItemClickListener onItemListener, OnMoreListener onMoreListener) {
        this.listDocs = listDocs;
        this.context = context;
        onItemClickListener = onItemListener;
        this.onMoreListener = onMoreListener;
        initStamp();
    }

    /**
     * Derives each bound from an instant 0, 1, 7 and 31 days before now. It formats that instant
     * with FormatUtils.dateformat, converts the string back with dayToStamp, and divides by 1000
     * so the bound is in seconds, like getUpdateTime.
     */
    private void initStamp()
    {
        long day = System.currentTimeMillis();
        String today = FormatUtils.dateformat.format(day);
        todayStamp = FormatUtils.dayToStamp(today);
        todayStamp = todayStamp / 1000;
        String yesterday = FormatUtils.dateformat.format(day - (long)1000*24*60*60);
        yesterdayStamp = FormatUtils.dayToStamp(yesterday);
        yesterdayStamp = yesterdayStamp / 1000;
        String week = FormatUtils.dateformat.format(day - (long)1000*24*60*60*7);
        weekStamp = FormatUtils.dayToStamp(week);
        weekStamp = weekStamp / 1000;
        // The (long) cast keeps the product in long arithmetic: 1000*24*60*60*31 is 2,678,400,000,
        // which would overflow an int.
        String month = FormatUtils.dateformat.format(day - (long)1000*24*60*60*31);
        monthStamp = FormatUtils.dayToStamp(month);
        monthStamp = monthStamp / 1000;
    }

    @Override
    public DocViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item, parent, false);
        DocViewholder viewHolder = new DocViewholder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DocViewholder holder, int position)
    {
        Docs doc = listDocs.get(position);
        // Holders are recycled, so the header and divider are reset to the default (header hidden,
        // divider shown) before this item decides otherwise.
        holder.tvCycleTime.setVisibility(View.GONE);
        holder.viewLine.setVisibility(View.VISIBLE);

        // fartherStamp is the lower bound of the next newer bucket, so a previous item at or above
        // it belongs to a newer group. For the today bucket it stays at now plus 1000 seconds, so
        // that header shows only at position 0 unless the previous item is dated more than 1000
        // seconds ahead.
        long fartherStamp = System.currentTimeMillis() / 1000;
        fartherStamp += 1000;

        //初始化时间标签
        if(doc != null) {
            //根据不同文件类型设置不用的图标
            if (doc.getType() == Config.XLSXTYPE || doc.getType() == Config.XLSXCLOUDTYPE) {
                // Cloud and local variants of a format share one icon. Any other type value falls
                // through to icon_unknown.
                holder.ivIcon.setImageResource(R.mipmap.icon_excel);
            } else if (doc.getType() == Config.DOCXTYPE || doc.getType() == Config.DOCXCLOUDTYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_docx);
            } else if (doc.getType() == Config.PPTXTYPE || doc.getType() == Config.PPTXCLOUDTYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_pptx);
            } else if (doc.getType() == Config.PDFTYPE || doc.getType() == Config.PDFCLOUDTYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_pdf);
            } else if (doc.getType() == Config.PICTURETYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_png);
            } else {
                holder.ivIcon.setImageResource(R.mipmap.icon_unknown);
            }

            //分时间段显示标签
            if (doc.getUpdateTime() >= todayStamp) {
                // Buckets are tested newest first, so each item lands in the first range whose
                // lower bound it reaches: today, yesterday, within a week, within a month, or
                // earlier. Example: an item updated 3 days ago fails the today and yesterday
                // tests, passes weekStamp, gets the week label and sets fartherStamp to
                // yesterdayStamp.
                holder.tvCycleTime.setText("今天");
            }else if (doc.getUpdateTime() >= yesterdayStamp) {
                holder.tvCycleTime.setText("昨天");
                fartherStamp = todayStamp;
            }else if (doc.getUpdateTime() >= weekStamp) {
                holder.tvCycleTime.setText("一周内");
                fartherStamp = yesterdayStamp;
            }else if (doc.getUpdateTime() >= monthStamp) {
                holder.tvCycleTime.setText("一月内");
                fartherStamp = weekStamp;
            }else {
                holder.tvCycleTime.setText("更早");
                fartherStamp = monthStamp;
            }

            // The first row always shows its header. Later rows show it only when the previous
            // item sits in a newer bucket, which marks a group change when the list is ordered
            // newest first. A shown header replaces the divider line.
            if (position == 0) {
                holder.tvCycleTime.setVisibility(View.VISIBLE);
                holder.viewLine.setVisibility(View.GONE);
            }else if(listDocs.get(position - 1).getUpdateTime() >= fartherStamp){
                holder.tvCycleTime.setVisibility(View.VISIBLE);
                holder.viewLine.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(doc.getTitle()))
                holder.tvDocName.setText(doc.getTitle());
            else
                holder.tvDocName.setText("");

            try {
                // getUpdateTime is in seconds, so it is scaled to milliseconds before formatting.
                String time = FormatUtils.xdateformat.format(doc.getUpdateTime() * 1000);
                holder.tvDocInfo.setText(time);
            } catch (Exception e) {
            }
        }

        //绑定监听
        holder.ibtnMore.setTag(position);
        // onClick and onLongClick read back the adapter position stored here. Tags are refreshed
        // on every bind, so a recycled view reports its current position rather than an old one.
        holder.rlDocItem.setTag(position);
        holder.ibtnMore.setOnClickListener(this);
        holder.rlDocItem.setOnClickListener(this);
        holder.rlDocItem.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listDocs.size();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. The row body goes to onItemClickListener and the more button to
        // onMoreListener; a null listener makes the click do nothing.
        if (v.getId() == R.id.rlDocItem) {
            if (onItemClickListener == null) return;
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        } else if (v.getId() == R.id.ibtnMore) {
            if (onMoreListener == null) return;
            onMoreListener.onClickMore(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Always returns true, consuming the long press even when no listener is set, so no
        // ordinary click follows it.
        if (onItemClickListener == null) return true;
        if (v.getId() == R.id.rlDocItem) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    /**
     * Caches the row's child views once per inflated layout so that rebinding does not repeat
     * findViewById.
     */
    public class DocViewholder extends RecyclerView.ViewHolder
    {
        private ImageView ivIcon;
        private TextView tvDocName;
        private TextView tvDocInfo;
        private ImageButton ibtnMore;
        private RelativeLayout rlDocItem;
        private TextView tvCycleTime;
        private View viewLine;

        private View itemView;

        public DocViewholder(View rootView)
        {
            super(rootView);
            itemView = rootView;
            viewLine = itemView.findViewById(R.id.viewLine);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            ibtnMore = itemView.findViewById(R.id.ibtnMore);
            tvCycleTime = (TextView)itemView.findViewById(R.id.tvCycleTime);
            tvDocName = itemView.findViewById(R.id.tvDocName);
            tvDocInfo = itemView.findViewById(R.id.tvDocInfo);
            rlDocItem = (RelativeLayout) itemView.findViewById(R.id.rlDocItem);
        }
    }
}
