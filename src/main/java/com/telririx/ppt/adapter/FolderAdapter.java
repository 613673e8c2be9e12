/*
 * Binds a list of Folder objects to RecyclerView rows inflated from folder_item. Each row shows
 * the folder name, with a top spacer on the first row, a divider on every row but the last, and a
 * more button. Each bind stores the row position in view tags, which onClick and onLongClick read
 * to notify the item listener or the more listener.
 */
package com.telririx.ppt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnMoreListener;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewholder> implements View.OnClickListener, View.OnLongClickListener
{
    private List<Folder> listFolders;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener;
    private OnMoreListener onMoreListener;

    public FolderAdapter(List<Folder> listFolders, Context context, OnRecyclerViewItemClickListener onItemListener, OnMoreListener onMoreListener) {
        this.listFolders = listFolders;
        this.context = context;
        this.onItemClickListener = onItemListener;
        this.onMoreListener = onMoreListener;
    }

    @Override
    public FolderViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        FolderViewholder viewHolder = new FolderViewholder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewholder holder, int position)
    {
        Folder folder = listFolders.get(position);
        // A recycled holder may still show the first row's top view, so it is hidden before
        // position 0 turns it on again.
        holder.viewTop.setVisibility(View.GONE);

        if(folder != null) {
            // The divider and more button start visible, then are hidden for the last row and for
            // certain folder IDs below.
            holder.viewLine.setVisibility(View.VISIBLE);
            holder.ibtnMore.setVisibility(View.VISIBLE);
            if(position == 0){
                holder.viewTop.setVisibility(View.VISIBLE);
            }
            if (position == listFolders.size() - 1) {
                holder.viewLine.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(folder.getName())) {
                holder.tvFolder.setText(folder.getName());
            } else {
                holder.tvFolder.setText("");
            }
            // Folders whose ID is 1 or 2 never get a more button, whatever the listener.
            if (folder.getID() == 2 || folder.getID() == 1) {
                holder.ibtnMore.setVisibility(View.GONE);
            }
        }
        // This check sits outside the null test, so with no more listener the button is hidden on
        // every row, including rows whose entry is null.
        if(onMoreListener == null){
            holder.ibtnMore.setVisibility(View.GONE);
        }

        //绑定监听
        holder.ibtnMore.setTag(position);
        // Tags hold the current adapter position; onClick and onLongClick cast them back to int.
        holder.rlFolder.setTag(position);
        holder.ibtnMore.setOnClickListener(this);
        holder.rlFolder.setOnClickListener(this);
        holder.rlFolder.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listFolders.size();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id: the row body goes to onItemClickListener and the more button to
        // onMoreListener. A null listener makes the click do nothing.
        if (v.getId() == R.id.rlFolder) {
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
        // Consumes every long press, whether or not a listener is set.
        if (onItemClickListener == null) return true;
        if (v.getId() == R.id.rlFolder) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    /**
     * Holds the row's child views, found once when the layout is inflated.
     */
    public class FolderViewholder extends RecyclerView.ViewHolder
    {
        private TextView tvFolder;
        private ImageButton ibtnMore;
        private RelativeLayout rlFolder;
        private View viewLine;
        private View viewTop;
        private View itemView;

        public FolderViewholder(View rootView)
        {
            super(rootView);
            itemView = rootView;
            viewLine = itemView.findViewById(R.id.viewLine);
            viewTop = itemView.findViewById(R.id.viewTop);
            tvFolder = itemView.findViewById(R.id.tvFolder);
            rlFolder = itemView.findViewById(R.id.rlFolder);
            ibtnMore = itemView.findViewById(R.id.ibtnMore);
        }
    }
}
