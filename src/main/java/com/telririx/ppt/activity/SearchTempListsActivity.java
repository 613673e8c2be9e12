/*
 * Shows one paged list of templates for a keyword, a subcategory or both, taken from the extras
 * that SearchTempActivity sends. getTemplates builds the query from page, num, order and the
 * filters. onSuccess passes the response to handler, which replaces the list when page is 1 and
 * appends to it otherwise. Pull to refresh resets page to 1, and scrolling near the end raises
 * page. The loading flag and the adapter's own loading state stop more than one page request from
 * running at a time.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.bean.TemplateListsBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.view.EmptyView;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.TempAdapter;
import com.telririx.ppt.listener.onLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class SearchTempListsActivity extends BaseActivity implements OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private String keyWord;
    /**
     * Zero means no subcategory filter, and getTemplates then leaves the field out.
     */
    private int categoryItemId;
    private int categoryId;

    private String name;
    private int docType;
    private long folderId;

    private TempAdapter tempAdapter;
    /**
     * A 1-based page number that load-more raises, refresh resets to 1, and onFailure rolls back.
     */
    private int page = 1;
    /**
     * The page size; a response with at least this many items, 40, is taken to mean another page
     * may exist.
     */
    private int num = 40;
    private String order = "recommendTime";
    /**
     * Set when a load-more is scheduled and cleared when the response or failure arrives.
     */
    private boolean loading = false;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;

    private Message msg;

    private EmptyView emptyView;

    /**
     * Shared by reference with TempAdapter, so it is only cleared or appended to and never
     * reassigned.
     */
    private List<TemplateBean> listTemplates;
    private TemplateListsBean templateListsBean;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_temp_lists);
    }

    @Override
    public void initViews() {

        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerDocs = findViewById(R.id.recyclerDocs);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {

        keyWord = getIntent().getStringExtra("keyWord");
        categoryItemId = getIntent().getIntExtra("categoryItemId", 0);
        categoryId = getIntent().getIntExtra("categoryId", 0);

        name = getIntent().getStringExtra("name");
        // docType is passed on to the details screen and falls back to Config.PPTXCLOUDTYPE.
        docType = getIntent().getIntExtra("docType", Config.PPTXCLOUDTYPE);
        folderId = getIntent().getLongExtra("folderId", 1);

        emptyView.setEmptyIcon(R.mipmap.icon_empty_doc);
        emptyView.setEmptyTxt("空空飘过");

        // The title prefers name over keyWord; if both are empty, no title is set.
        if (!StringUtils.isEmpty(name)) {
            setTitle(name);
        } else if (!StringUtils.isEmpty(keyWord)) {
            setTitle(keyWord);
        }

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);

        listTemplates = new ArrayList<>();
        tempAdapter = new TempAdapter(listTemplates, categoryId, this, this);
        recyclerDocs.setAdapter(tempAdapter);

        // The first load uses page 1, so handler clears the list before adding the results.
        getTemplates(2);
    }

    /**
     * Builds the query from the current state. Filters that are zero or empty are left out, and
     * page and num are always sent. style 2 is used for the first load and Refresh, and 0 for
     * refresh and paging.
     */
    private void getTemplates(int style) {
        // Example: categoryItemId 0, categoryId 3, keyWord "x" and page 2 give categoryId=3,
        // order=recommendTime, search=x, page=2 and num=40. categoryItemId is left out.
        params = new HashMap<>();
        if (categoryItemId > 0) {
            params.put("categoryItemId", "" + categoryItemId);
        }
        if (categoryId > 0) {
            params.put("categoryId", "" + categoryId);
        }
        params.put("order", order);
        if (!StringUtils.isEmpty(keyWord)) {
            params.put("search", keyWord);
        }
        params.put("page", "" + page);
        params.put("num", "" + num);

        // style is passed to sendParams as the request code.
        sendParams(apiAskService.templateSuimiLists(params), style);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerDocs.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                //达到加载条件
                if (!loading && !tempAdapter.isLoading()) {
                    //正在请求
                    loading = true;
                    // loading is set before the 200 ms delay, so scroll events that arrive during
                    // the delay cannot schedule a second page.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // page is raised only when the request is sent; onFailure lowers it
                            // again if the request fails.
                            page++;
                            //开始请求数据
                            getTemplates(0);
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // After 500 ms, page is reset to 1 so that handler replaces the list instead of appending
        // to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getTemplates(0);
            }
        }, 500);
    }

    @Override
    public void OnItemClick(View v, int position) {
        intent = new Intent(this, TempDetailsActivity.class);
        // position indexes listTemplates, the same list the adapter draws.
        intent.putExtra("id", listTemplates.get(position).getId());
        intent.putExtra("folderId", folderId);
        intent.putExtra("docType", docType);
        Jump(intent);
    }

    @Override
    public void OnItemLongClick(View v, int position) {

    }

    @Override
    public void Refresh() {
        getTemplates(2);
    }

    /**
     * Releases the load-more guard and rolls page back, so a failed page is requested again by
     * scrolling; a failed pull to refresh stops its indicator.
     */
    @Override
    public void onFailure(String t, int requestCode) {
        super.onFailure(t, requestCode);

        loading = false;
        if (page > 1) {
            page--;
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);

        msg = new Message();

        if (response.body() instanceof TemplateListsBean) {
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Page 1 means a first load or a refresh, so the old items are dropped.
                    if (page == 1) {
                        //清数据
                        listTemplates.clear();
                    }

                    // Set to true on every response and cleared below only when a full page
                    // arrives. onLoading will not fetch while the adapter reports loading.
                    tempAdapter.setLoading(true);

                    templateListsBean = (TemplateListsBean) msg.obj;
                    //请求完成
                    loading = false;
                    // A rejected response adds nothing, but the empty view, the adapter and the
                    // refresh indicator are still updated.
                    if (templateListsBean != null && templateListsBean.getStateCode() == 0 &&
                            templateListsBean.getData() != null) {
                        if (templateListsBean.getData().size() >= num) {
                            //还有更多数据
                            tempAdapter.setLoading(false);
                        }

                        listTemplates.addAll(templateListsBean.getData());
                    }

                    // The empty view depends on the whole list, so a failed second page still
                    // shows the items from page 1.
                    if (listTemplates.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    tempAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    break;
                }
            }
        }
    };

}
