/*
 * Shows saved search keywords in a list view and reuses rows through a RecordView tag. A tap on a
 * row's close icon is reported to OnSearchClearListener with that row's position.
 */
package com.telririx.ppt.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.dao.SearchRecord;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnSearchClearListener;

import java.util.List;

public class SearchRecordAdapter  extends BaseAdapter {
    private List<SearchRecord> listSearchRecords;
    private OnSearchClearListener onSearchClearListener;

    public SearchRecordAdapter(List<SearchRecord> list, OnSearchClearListener onSearchClearListener) {
        this.listSearchRecords = list;
        this.onSearchClearListener = onSearchClearListener;
    }

    @Override
    public int getCount() {
        return listSearchRecords.size();
    }

    /**
     * Returns the position itself rather than the SearchRecord, the same value getItemId gives.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordView recordView;
        // A row is inflated only when the list view offers none to reuse; its child views are kept
        // as a RecordView tag so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, null);
            recordView = new RecordView();
            recordView.ivClose = (ImageView) convertView.findViewById(R.id.ivClose);
            recordView.tvHistory = (TextView) convertView.findViewById(R.id.tvHistory);
            convertView.setTag(recordView);
        } else {
            recordView = (RecordView) convertView.getTag();
        }

        // An empty keyword clears the recycled text.
        if (!StringUtils.isEmpty(listSearchRecords.get(position).getKeyWord())) {
            recordView.tvHistory.setText(listSearchRecords.get(position).getKeyWord());
        } else {
            recordView.tvHistory.setText("");
        }
        // A new listener is set on every call, so the captured position always matches the row now
        // shown in this recycled view.
        recordView.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchClearListener != null) {
                    onSearchClearListener.onClear(position);
                }
            }
        });

        return convertView;
    }

    class RecordView {
        ImageView ivClose;
        TextView tvHistory;
    }
}
