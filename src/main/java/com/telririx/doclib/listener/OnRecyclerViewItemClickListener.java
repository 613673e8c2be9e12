package com.telririx.doclib.listener;

import android.view.View;

/**
 * Tap and long press on a list item; position is the item's index in its list.
 */
public interface OnRecyclerViewItemClickListener {

    /**
     * view is the item view that was tapped. position is its index in the list.
     */
    void OnItemClick(View view, int position);

    void OnItemLongClick(View view, int position);
}
