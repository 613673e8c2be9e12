package com.telririx.ppt.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Load-more on scroll: once the user scrolls down far enough that the list's last item shows,
 * onLoading gets the item count and the last visible position.
 */
public abstract class onLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // only a scroll by the user (dy > 0), not the first layout of a short or empty list
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int countItem = layoutManager.getItemCount();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (countItem > 0 && lastItem == countItem - 1) {
            onLoading(countItem, lastItem);
        }
    }

    /**
     * 滑动到最后一项，加载更多
     */
    protected abstract void onLoading(int countItem, int lastItem);
}
