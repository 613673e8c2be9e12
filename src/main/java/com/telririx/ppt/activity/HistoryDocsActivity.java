/*
 * Shows the saved versions of one document, loaded through the docId extra, and lets the user
 * preview or delete a version. setDocLists reloads the versions from DaoManager on each resume and
 * on pull-to-refresh. The more-popup records selectPos: its recovery action opens the same preview
 * as a row tap, and delete goes through a confirm dialog to onDialogConfirm. If the document can't
 * be found, the screen shows an error toast and finishes.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.DocPreviewActivity;
import com.telririx.doclib.activity.PicturePreviewActivity;
import com.telririx.doclib.activity.XlsxPreviewActivity;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.view.EmptyView;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.HistoryDocAdapter;
import com.telririx.ppt.listener.OnDocMoreListener;
import com.telririx.ppt.listener.OnMoreListener;
import com.telririx.ppt.view.DocHistoryMoreView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文档的历史版本，最新的在前；预览页中可恢复版本
 */
public class HistoryDocsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewItemClickListener, OnMoreListener, OnDocMoreListener {

    private EmptyView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;
    private DocHistoryMoreView docHistoryMoreView;

    private DaoManager daoManager;
    private Docs doc;
    private List<HistoryDocs> listDocs;
    private HistoryDocAdapter historyDocAdapter;
    private int selectPos;

    /**
     * Used only to delay the reload on pull-to-refresh.
     */
    private Handler handler = new Handler();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_history_docs);
    }

    @Override
    public void initViews() {
        emptyView = findViewById(R.id.emptyView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerDocs = findViewById(R.id.recyclerDocs);
        docHistoryMoreView = new DocHistoryMoreView(this);
    }

    @Override
    public void initDatas() {
        daoManager = DaoManager.getInstance(this);
        // A missing extra gives 0, which is looked up like any other id; a null result ends the
        // screen here.
        doc = daoManager.getDoc(getIntent().getLongExtra("docId", 0));
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        setTitle("历史版本");
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_doc);
        emptyView.setEmptyTxt("没有历史版本");
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
        recyclerDocs.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
        // 列表在ResumeDatas中加载
    }

    private void setDocLists() {
        // Returns without touching the list when no document was loaded.
        if (doc == null) return;
        listDocs = daoManager.getHistoryDocLists(doc.getID());
        if (listDocs == null) {
            listDocs = new ArrayList<>();
        }
        emptyView.setVisibility(listDocs.size() == 0 ? View.VISIBLE : View.GONE);
        // A new adapter per load replaces the old one and receives the parent document's type
        // along with the versions.
        historyDocAdapter = new HistoryDocAdapter(listDocs, doc.getType(), this, this, this);
        recyclerDocs.setAdapter(historyDocAdapter);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        docHistoryMoreView.setOnDocMoreListener(this);
    }

    @Override
    public void ResumeDatas() {
        // 预览页恢复版本时会新增一条历史，回到本页时重新加载
        setDocLists();
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDocLists();
                swipeRefresh.setRefreshing(false);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 按文档类型打开预览；只传hId，预览页有docId时会显示当前文档
     */
    private void preview(int position) {
        if (position < 0 || position >= listDocs.size()) return;
        HistoryDocs historyDoc = listDocs.get(position);
        // The preview screen is chosen by the parent document's type, not the version's. Cloud
        // types and any other types return without opening anything.
        if (doc.getType() == Config.XLSXTYPE) {
            intent = new Intent(this, XlsxPreviewActivity.class);
            intent.putExtra("themeR", Config.SHEETR);
            intent.putExtra("themeG", Config.SHEETG);
            intent.putExtra("themeB", Config.SHEETB);
            intent.putExtra("themeA", Config.SHEETA);
        } else if (doc.getType() == Config.PICTURETYPE) {
            intent = new Intent(this, PicturePreviewActivity.class);
        } else if (doc.getType() == Config.DOCXTYPE || doc.getType() == Config.PDFTYPE) {
            intent = new Intent(this, DocPreviewActivity.class);
        } else {
            return;
        }
        intent.putExtra("hId", historyDoc.getID());
        intent.putExtra("title", historyDoc.getTitle());
        Jump(intent);
    }

    @Override
    public void OnItemClick(View view, int position) {
        preview(position);
    }

    @Override
    public void OnItemLongClick(View view, int position) {
    }

    @Override
    public void onClickMore(View view, int position) {
        if (position >= 0 && position < listDocs.size()) {
            selectPos = position;
            new XPopup.Builder(this).asCustom(docHistoryMoreView).show();
            docHistoryMoreView.setDocName(listDocs.get(selectPos).getTitle());
        }
    }

    @Override
    public void onDocRecovery() {
        // Recovery is not performed here; it opens the preview for selectPos, just as a row tap
        // does.
        preview(selectPos);
    }

    @Override
    public void onDocDelete() {
        if (selectPos > -1 && selectPos < listDocs.size()) {
            dialogType = 1;
            showDialog("删除提醒", "确定要删除此历史版本", null, "删除", R.color.color_red);
        }
    }

    @Override
    protected void onDialogConfirm() {
        // Removes the version from the store and then from the list without reloading. The range
        // change rebinds the remaining rows so their positions match listDocs.
        if (dialogType == 1) {
            daoManager.delHistoryDocs(Collections.singletonList(listDocs.get(selectPos).getID()));
            listDocs.remove(selectPos);
            historyDocAdapter.notifyItemRemoved(selectPos);
            historyDocAdapter.notifyItemRangeChanged(0, listDocs.size());
            // The empty view appears once the last version is deleted.
            if (listDocs.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            ToastUtils.show(this, "删除成功");
        }
    }

    /**
     * The move, share, rename and history callbacks of this popup do nothing on this screen.
     */
    @Override
    public void onDocMove() {
    }

    @Override
    public void onDocShare() {
    }

    @Override
    public void onDocRename() {
    }

    @Override
    public void onDocHistory() {
    }
}
