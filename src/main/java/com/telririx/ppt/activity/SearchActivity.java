/*
 * Manages the search history list. listAllSearchRecords holds the records DaoManager returns for
 * 0, and listSearchRecords is the filtered subset the adapter shows. Typing filters that subset by
 * substring. Submitting stores the keyword and opens SearchDocActivity. Tapping a row searches
 * that keyword again. Clearing removes one record or all of them from both the database and the
 * lists. The adapter keeps a reference to listSearchRecords, so that list is always cleared and
 * refilled in place, never reassigned, and llEmpty is shown when it becomes empty.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.SearchRecord;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.SearchRecordAdapter;
import com.telririx.ppt.listener.OnSearchClearListener;
import com.telririx.ppt.listener.OnSearchListener;
import com.telririx.ppt.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnSearchListener, OnSearchClearListener, AdapterView.OnItemClickListener {
    private SearchView searchView;
    private TextView tvEmpty;
    private ListView lvSearchs;
    private View footerView;
    private RelativeLayout rlClear;
    private LinearLayout llEmpty;
    /**
     * Read from the intent with a default of 0 and passed unchanged to every SearchDocActivity
     * launch.
     */
    private long folderId = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlClear:
                // Deletes every record stored under 0 and empties both lists; the footer row stays
                // in the list.
                daoManager.delAllSearchRecord(0);
                listSearchRecords.clear();
                listAllSearchRecords.clear();
                searchRecordAdapter.notifyDataSetChanged();
                llEmpty.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        lvSearchs = (ListView) findViewById(R.id.lvSearchs);
        llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
        // The search bar is built in code and installed with setBar in initDatas. The footer is
        // added here, before setAdapter, which older ListView versions required.
        searchView = new SearchView(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_search_footer, null);
        rlClear = (RelativeLayout) footerView.findViewById(R.id.rlClear);
        lvSearchs.addFooterView(footerView);
    }

    @Override
    public void initDatas() {
        folderId = getIntent().getLongExtra("folderId", 0);
        daoManager = DaoManager.getInstance(this);
        setBar(searchView);
        // A null or empty result is replaced with a new empty list, so the filtering and clearing
        // code never has to check for null.
        listAllSearchRecords = daoManager.getSearchRecord(0);
        listSearchRecords = new ArrayList<>();
        if (listAllSearchRecords != null && listAllSearchRecords.size() > 0) {
            listSearchRecords.addAll(listAllSearchRecords);
            llEmpty.setVisibility(View.GONE);
        } else {
            listAllSearchRecords = new ArrayList<>();
            llEmpty.setVisibility(View.VISIBLE);
        }
        searchRecordAdapter = new SearchRecordAdapter(listSearchRecords, this);
        lvSearchs.setAdapter(searchRecordAdapter);
    }

    @Override
    public void setDatas() {
        searchView.setRequestFocus();
    }

    @Override
    public void setListener() {
        searchView.setOnSearchListener(this);
        lvSearchs.setOnItemClickListener(this);
        rlClear.setOnClickListener(this);
    }

    @Override
    public void onInput(String searchWord) {
        // The empty view is hidden first and shown again only if the result has no rows. An empty
        // word restores the full list.
        llEmpty.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(searchWord)) {
            setSearchRecords(searchWord);
        } else {
            listSearchRecords.clear();
            listSearchRecords.addAll(listAllSearchRecords);
        }
        if (listSearchRecords.size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
        }
        searchRecordAdapter.notifyDataSetChanged();
    }

    /**
     * The match is a case-sensitive substring test. For example, with records "ppt report" and
     * "plan", the word "p" keeps both and "re" keeps only "ppt report".
     */
    private void setSearchRecords(String searchWord) {
        int size = listAllSearchRecords.size();
        listSearchRecords.clear();
        for (int i = 0; i < size; i++) {
            if (listAllSearchRecords.get(i).getKeyWord().indexOf(searchWord) > -1) {
                listSearchRecords.add(listAllSearchRecords.get(i));
            }
        }
    }

    @Override
    public void onSearch(String searchWord) {
        // If the DAO returns null, the history is not reloaded, but the search screen still opens.
        SearchRecord searchRecord = daoManager.addSearckKeyWord(searchWord, 0);
        if (searchRecord != null) {
            listAllSearchRecords = daoManager.getSearchRecord(0);
            listSearchRecords.clear();
            if (listAllSearchRecords != null && listAllSearchRecords.size() > 0) {
                listSearchRecords.addAll(listAllSearchRecords);
            }
            // Reapplies the filter, so after a submit the list shows only records that contain the
            // submitted word.
            onInput(searchWord);
        }
        intent = new Intent(this, SearchDocActivity.class);
        intent.putExtra("keyWord", searchWord);
        intent.putExtra("folderId", folderId);
        Jump(intent);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClear(int postion) {
        // The record is deleted by ID, then the first entry with the same ID is removed from the
        // full list. The shown list loses its entry last, because the loop still reads
        // listSearchRecords.get(postion).
        daoManager.delSearchRecord(listSearchRecords.get(postion).getID());
        int size = listAllSearchRecords.size();
        for (int i = 0; i < size; i++) {
            if (listAllSearchRecords.get(i).getID() == listSearchRecords.get(postion).getID()) {
                listAllSearchRecords.remove(i);
                break;
            }
        }
        listSearchRecords.remove(postion);
        searchRecordAdapter.notifyDataSetChanged();
        if (listSearchRecords.size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits after the records, so tapping it gives position == size; this check
        // keeps that tap from reading past the list.
        if (position < listSearchRecords.size()) {
            intent = new Intent(this, SearchDocActivity.class);
            intent.putExtra("keyWord", listSearchRecords.get(position).getKeyWord());
            intent.putExtra("folderId", folderId);
            Jump(intent);
        }
    }

    private DaoManager daoManager;
    private List<SearchRecord> listSearchRecords;
    private List<SearchRecord> listAllSearchRecords;
    private SearchRecordAdapter searchRecordAdapter;

    @Override
    public void ResumeDatas() {

    }
}
