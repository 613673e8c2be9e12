/*
 * Runs the search entry screen, which shows tags for the subcategories of one category and tags
 * for past searches, and opens SearchTempListsActivity for a tag click or a typed search.
 * Categories come from the static cache UserContants.listCates, or from a request whose response
 * goes from onSuccess through handler to setCategoryFlow. History comes from DaoManager, scoped by
 * searchType. Each tag's view tag holds a prefix and an index, which goSearch parses back into
 * listCategoryItems or listSearchRecords. Tags are built with lp, so initDatas must run before
 * setDatas builds the history tags.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.CategoryItemBean;
import com.telririx.doclib.bean.CategoryListsBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.SearchRecord;
import com.telririx.doclib.utils.DisplayUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.FlowLayout;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnSearchListener;
import com.telririx.ppt.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SearchTempActivity extends BaseActivity implements OnSearchListener {
    /**
     * Replaced in initDatas by intent extras, which default to 1, 0 and 1 when absent. goJump
     * forwards all three, and searchType also selects which stored history is read, written and
     * cleared.
     */
    private int categoryId = 1;
    private int searchType = 0;
    private long folderId = 1;

    private FlowLayout flCategorys;
    private FlowLayout flHistorys;
    private TextView tvCategoryTitle;
    private TextView tvHistoryTitle;
    private LinearLayout llHistory;
    private ImageButton ibtnClearHistory;

    /**
     * A single LayoutParams instance shared by every category and history tag, so it must be built
     * before any tag is created.
     */
    private LinearLayout.LayoutParams lp;

    /**
     * Reused holder for the response that onSuccess passes to handler.
     */
    private Message msg;

    private DaoManager daoManager;

    private SearchView searchView;

    private CategoryListsBean categoryListsBean;
    /**
     * Items of the category whose id equals categoryId; a tag "category:j" indexes this list at j.
     */
    private List<CategoryItemBean> listCategoryItems;
    /**
     * History for searchType; a tag "history:i" indexes this list at i, so it must be the list the
     * current tags were built from.
     */
    private List<SearchRecord> listSearchRecords;

    private List<TextView> listCategoryText;
    private List<TextView> listHistoryText;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_temp);
    }

    @Override
    public void initViews() {
        searchView = new SearchView(this);
        flCategorys = findViewById(R.id.flCategorys);
        flHistorys = findViewById(R.id.flHistorys);
        tvCategoryTitle = findViewById(R.id.tvCategoryTitle);
        tvHistoryTitle = findViewById(R.id.tvHistoryTitle);
        llHistory = findViewById(R.id.llHistory);
        ibtnClearHistory = findViewById(R.id.ibtnClearHistory);

        tvCategoryTitle.getPaint().setFakeBoldText(true);
        tvHistoryTitle.getPaint().setFakeBoldText(true);
    }

    @Override
    public void initDatas() {
        categoryId = getIntent().getIntExtra("categoryId", 1);
        searchType = getIntent().getIntExtra("searchType", 0);
        folderId = getIntent().getLongExtra("folderId", 1);

        daoManager = DaoManager.getInstance(this);

        setBar(searchView);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Left, top, right and bottom margins of 7, 6, 8 and 6 dp set the spacing between tags in
        // both flow layouts.
        lp.setMargins((int) DisplayUtils.dp2px(this, 7), (int) DisplayUtils.dp2px(this, 6),
                (int) DisplayUtils.dp2px(this, 8), (int) DisplayUtils.dp2px(this, 6));

        getCategorys();

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {
        searchView.setRequestFocus();

        getSearchRecord();
    }

    private void getSearchRecord() {

        // A null or empty result hides the whole history block instead of showing an empty one.
        listSearchRecords = daoManager.getSearchRecord(searchType);
        if (listSearchRecords != null && listSearchRecords.size() != 0) {
            listHistoryText = new ArrayList<>();
            llHistory.setVisibility(View.VISIBLE);
            // Old tags are removed first, so rebuilding after each search does not duplicate them.
            flHistorys.removeAllViews();
            for (int i = 0, len = listSearchRecords.size(); i < len; i++) {
                TextView textView = new TextView(this);
                // An empty keyword leaves a blank tag that can still be clicked; goJump then sends
                // neither name nor keyWord.
                if (!StringUtils.isEmpty(listSearchRecords.get(i).getKeyWord())) {
                    textView.setText(listSearchRecords.get(i).getKeyWord());
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextColor(ContextCompat.getColor(this, R.color.color555));

                textView.setPadding((int) DisplayUtils.dp2px(this, 15), (int) DisplayUtils.dp2px(this, 5),
                        (int) DisplayUtils.dp2px(this, 15), (int) DisplayUtils.dp2px(this, 5));

                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.btn_tag_selector);
                textView.setLayoutParams(lp);
                // The index i here is the position in listSearchRecords that goSearch reads back.
                textView.setTag("history:" + i);
                textView.setOnClickListener(this);
                flHistorys.addView(textView);
                listHistoryText.add(textView);
            }
        } else {
            llHistory.setVisibility(View.GONE);
        }
    }

    private void getCategorys() {
        // The request is sent only when the shared cache is null or empty, with request code 0;
        // otherwise the cached categories are drawn at once.
        if (UserContants.listCates == null || UserContants.listCates.size() == 0) {
            sendParams(apiAskService.categoryLists(), 0);
        } else {
            setCategoryFlow();
        }
    }

    @Override
    public void setListener() {
        searchView.setOnSearchListener(this);
        ibtnClearHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the clear button is matched by id; every other click comes from a tag view that
        // carries a prefixed index.
        switch (v.getId()) {
            case R.id.ibtnClearHistory:
                clearHistory();
                break;
            default: {
                String tag = v.getTag().toString();
                if (!StringUtils.isEmpty(tag)) {
                    goSearch(tag);
                }
                break;
            }
        }
    }

    /**
     * Maps a tag back to its data. For "category:3" the prefix is stripped to "3", giving index 3,
     * and goJump gets that item's name and id with no keyword. For "history:2" the record's
     * keyword is sent both as name and as keyWord, with item id 0.
     */
    private void goSearch(String tag) {
        try {
            if (tag.startsWith("category:")) {
                int index = Integer.valueOf(tag.replace("category:", ""));
                goJump(listCategoryItems.get(index).getName(), null, listCategoryItems.get(index).getId());
            } else if (tag.startsWith("history:")) {
                int index = Integer.valueOf(tag.replace("history:", ""));
                goJump(listSearchRecords.get(index).getKeyWord(), listSearchRecords.get(index).getKeyWord(), 0);
            }
        } catch (Exception e) {

        }
    }

    private void clearHistory() {
        // Records for searchType are deleted only when the dialog is confirmed; cancelling leaves
        // the history as it is.
        new XPopup.Builder(this).asConfirm("操作提醒",
                "确定要清空所有搜索历史记录？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        daoManager.delAllSearchRecord(searchType);
                        // The tags are removed and the block is hidden directly, without reading
                        // the database again.
                        llHistory.setVisibility(View.GONE);
                        flHistorys.removeAllViews();
                    }
                }).show();
    }

    @Override
    public void onInput(String keyWord) {

    }

    @Override
    public void onSearch(String keyWord) {
        // The keyword is saved before the jump, so the getSearchRecord call below already shows it
        // as a tag.
        daoManager.addSearckKeyWord(keyWord, searchType);

        goJump(keyWord, keyWord, 0);

        getSearchRecord();

        // The search box is cleared one second later, after navigation has started. This uses the
        // handler field, which is created with the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.clearSearch();
            }
        }, 1000);
    }

    /**
     * Empty name or keyWord strings and item ids of 0 or less are left out, so the list screen
     * falls back to its own defaults. The categoryId, searchType and folderId values are always
     * sent.
     */
    private void goJump(String name, String keyWord, int categoryItemId) {
        intent = new Intent(this, SearchTempListsActivity.class);
        if (!StringUtils.isEmpty(name)) {
            intent.putExtra("name", name);
        }
        if (!StringUtils.isEmpty(keyWord)) {
            intent.putExtra("keyWord", keyWord);
        }
        if (categoryItemId > 0) {
            intent.putExtra("categoryItemId", categoryItemId);
        }
        intent.putExtra("categoryId", categoryId);
        // searchType is sent under the key "docType", which is the key the list screen reads.
        intent.putExtra("docType", searchType);
        intent.putExtra("folderId", folderId);
        Jump(intent);
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * Builds the category tags from the shared cache and does nothing while the cache is null.
     */
    private void setCategoryFlow() {
        if (UserContants.listCates == null) {
            return;
        }

        listCategoryText = new ArrayList<>();

        for (int i = 0, len = UserContants.listCates.size(); i < len; i++) {
            // Only a category whose id equals categoryId adds tags; if none matches, no tags are
            // added and listCategoryItems keeps its earlier value.
            if (UserContants.listCates.get(i).getId() == categoryId) {

                // This is set even when the items are null, and in that case no tags are built.
                listCategoryItems = UserContants.listCates.get(i).getItems();

                if (UserContants.listCates.get(i).getItems() != null) {
                    for (int j = 0, childLen = UserContants.listCates.get(i).getItems().size(); j < childLen; j++) {
                        TextView textView = new TextView(this);
                        if (!StringUtils.isEmpty(UserContants.listCates.get(i).getItems().get(j).getName())) {
                            textView.setText(UserContants.listCates.get(i).getItems().get(j).getName());
                        }
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textView.setTextColor(ContextCompat.getColor(this, R.color.color555));

                        textView.setPadding((int) DisplayUtils.dp2px(this, 15), (int) DisplayUtils.dp2px(this, 5),
                                (int) DisplayUtils.dp2px(this, 15), (int) DisplayUtils.dp2px(this, 5));

                        textView.setGravity(Gravity.CENTER);
                        textView.setBackgroundResource(R.drawable.btn_tag_selector);
                        textView.setLayoutParams(lp);
                        // The index j matches the position in listCategoryItems that goSearch
                        // reads back.
                        textView.setTag("category:" + j);
                        textView.setOnClickListener(this);
                        flCategorys.addView(textView);
                        listCategoryText.add(textView);
                    }
                }

            }
        }
    }

    /**
     * Created with the activity, so its messages are handled on the main looper, where the flow
     * layouts can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 1, which onSuccess sets for a CategoryListsBean, is acted on; other bodies
            // keep what 0 and are ignored.
            switch (msg.what) {
                case 1: {
                    categoryListsBean = (CategoryListsBean) msg.obj;

                    // A null body, a non-zero state code or null data leaves the cache unchanged
                    // and draws no tags.
                    if (categoryListsBean == null || categoryListsBean.getStateCode() != 0 ||
                            categoryListsBean.getData() == null) {
                        break;
                    }

                    //分类
                    UserContants.listCates = categoryListsBean.getData();

                    // Because the data is now stored in the shared cache, later openings of this
                    // screen skip the request.
                    setCategoryFlow();

                    break;
                }
            }
        }
    };

    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);

        msg = new Message();

        if (response.body() instanceof CategoryListsBean) {
            msg.what = 1;
        }

        msg.obj = response.body();
        // The view work is handed to handler instead of being done here.
        handler.sendMessage(msg);
    }

}
