/*
 * Binds HistoryDocs entries to doc_item rows, showing each entry's title and formatted creation
 * time. The icon comes from the single type passed to the constructor, so every row shows the same
 * icon. The relative-date header is always hidden, and the divider is dropped on the last row.
 * Clicks forward the row position stored in view tags to the item listener or the more listener.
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
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FormatUtils;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnMoreListener;

import java.util.List;

public class HistoryDocAdapter extends RecyclerView.Adapter<HistoryDocAdapter.DocViewholder> implements View.OnClickListener, View.OnLongClickListener
{
    private List<HistoryDocs> listDocs;
    private Context context;
    /**
     * One file type for the whole list; it selects the icon for every row.
     */
    private int type;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private OnMoreListener onMoreListener;

    public HistoryDocAdapter(List<HistoryDocs> listDocs, int type, Context context,
                             OnRecyclerViewItemClickListener onItemListener, OnMoreListener onMoreListener) {
        this.listDocs = listDocs;
        this.type = type;
        this.context = context;
        onItemClickListener = onItemListener;
        this.onMoreListener = onMoreListener;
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
        HistoryDocs doc = listDocs.get(position);
        // The date header in doc_item is always kept hidden here. Only the divider is reset to
        // visible, then hidden again on the last row.
        holder.tvCycleTime.setVisibility(View.GONE);
        holder.viewLine.setVisibility(View.VISIBLE);

        if (position == listDocs.size() - 1) {
            holder.viewLine.setVisibility(View.GONE);
        }

        if(doc != null) {
            //根据不同文件类型设置不用的图标
            if (type == Config.XLSXTYPE || type == Config.XLSXCLOUDTYPE) {
                // Cloud and local variants share one icon. Unlisted type values use icon_unknown.
                holder.ivIcon.setImageResource(R.mipmap.icon_excel);
            } else if (type == Config.DOCXTYPE || type == Config.DOCXCLOUDTYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_docx);
            } else if (type == Config.PPTXTYPE || type == Config.PPTXCLOUDTYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_pptx);
            } else if (type == Config.PDFTYPE || type == Config.PDFCLOUDTYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_pdf);
            } else if (type == Config.PICTURETYPE) {
                holder.ivIcon.setImageResource(R.mipmap.icon_png);
            } else {
                holder.ivIcon.setImageResource(R.mipmap.icon_unknown);
            }

            // An empty title clears the text so that a recycled row does not keep an older name.
            if (!StringUtils.isEmpty(doc.getTitle())) {
                holder.tvDocName.setText(doc.getTitle());
            } else {
                holder.tvDocName.setText("");
            }

            try {
                // Uses getCreateTime, which is in seconds, scaled to milliseconds for xdateformat.
                String time = FormatUtils.xdateformat.format(doc.getCreateTime() * 1000);
                holder.tvDocInfo.setText(time);
            } catch (Exception e) {
            }
        }

        //绑定监听
        holder.ibtnMore.setTag(position);
        // Tags hold the adapter position read back by onClick and onLongClick. They are refreshed
        // on each bind, so recycled views report their current position.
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
        // Dispatches by view id: the row body goes to onItemClickListener and the more button to
        // onMoreListener. A null listener makes the click do nothing.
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
        // Returns true even without a listener, so the long press is consumed and no click
        // follows.
        if (onItemClickListener == null) return true;
        if (v.getId() == R.id.rlDocItem) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    /**
     * Caches the row's child views once per inflated layout. Its fields mirror the doc_item ids.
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
