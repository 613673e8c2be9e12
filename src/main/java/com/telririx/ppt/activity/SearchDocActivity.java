/*
 * Shows the documents that match a search keyword inside one folder and lets the user act on one
 * row. The list is read from DaoManager when the screen is set up and handed to SearchDocAdapter.
 * Tapping a row opens an editor chosen by the document's type. Tapping a row's more button stores
 * its index in selectPos, and the share, move, rename, history and delete callbacks and
 * onDialogConfirm all read that index. Removals and renames change listDocs in place and then
 * notify the adapter, with removals posted through handler. The isGoEdit flag and a delayed GOEDIT
 * message stop quick repeated taps from opening several editors.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.DocEditorActivity;
import com.telririx.doclib.activity.DoodleActivity;
import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FileDocUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SendUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.EmptyView;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.SearchDocAdapter;
import com.telririx.ppt.listener.OnDocMoreListener;
import com.telririx.ppt.listener.OnMoreListener;
import com.telririx.ppt.view.DocMoreView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the item-click, more-button and popup-action listener, so the adapter and DocMoreView
 * call straight back into this activity.
 */
public class SearchDocActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnMoreListener, OnDocMoreListener {
    /**
     * Message codes for handler: DEL carries the removed row index in arg1, and GOEDIT clears
     * isGoEdit.
     */
    private static final int DEL = 10003;
    private static final int GOEDIT = 10005;
    private SearchDocAdapter searchDocAdapter;
    private EmptyView emptyView;
    private RecyclerView recyclerDocs;
    private DocMoreView docMoreView;

    /**
     * After setDocLists runs, this is the same list instance the adapter holds, so in-place edits
     * show after a notify call; it is never null from then on.
     */
    private List<SearchDocBean> listDocs;
    private DaoManager daoManager;
    private String keyWord;
    /**
     * Limits the search to one folder; it is 0 when the launching intent lacks the extra.
     */
    private long folderId;

    /**
     * Index into listDocs of the row whose more popup was opened last. Most action callbacks check
     * it against the current list size, but onDialogConfirm and addEditDialog use it as is.
     */
    private int selectPos;
    private Message msg;
    /**
     * True from the moment a row opens until the delayed GOEDIT message arrives; while it is set,
     * OnItemClick ignores taps.
     */
    private boolean isGoEdit =false;
    /**
     * Kept in a field so the confirm listener can close the rename popup itself, because
     * autoDismiss is off.
     */
    public BasePopupView inputPopupView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_doc);
    }

    @Override
    public void initViews() {
        emptyView = findViewById(R.id.emptyView);
        recyclerDocs = findViewById(R.id.recyclerDocs);
        docMoreView = new DocMoreView(this);
    }

    @Override
    public void initDatas() {
        // Both values come from the launching intent; the screen title is set only when a keyword
        // is present.
        keyWord = getIntent().getStringExtra("keyWord");
        folderId = getIntent().getLongExtra("folderId", 0);
        if(!StringUtils.isEmpty(keyWord)){
            setTitle(keyWord);
        }
        daoManager = DaoManager.getInstance(this);
        // Hidden until setDocLists knows how many results there are.
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_doc);
        emptyView.setEmptyTxt("未查到文档");
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
        recyclerDocs.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
        setDocLists();
    }

    private void setDocLists() {
        // The search may return null; an empty list replaces it so later size checks and the
        // adapter never see null.
        listDocs = daoManager.searchDocs(folderId, keyWord);
        if (null == listDocs) listDocs = new ArrayList<>();
        if (listDocs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Builds a new adapter on every call and passes this activity as each listener along with
        // the keyword.
        searchDocAdapter = new SearchDocAdapter(listDocs, this, this, this,keyWord);
        recyclerDocs.setAdapter(searchDocAdapter);
    }

    @Override
    public void setListener() {
        docMoreView.setOnDocMoreListener(this);
    }

    @Override
    public void onClickMore(View view, int position) {
        // Ignores out-of-range positions, so selectPos always indexes listDocs when the popup
        // opens.
        if (position >= 0 && position < listDocs.size()) {
            selectPos = position;
            new XPopup.Builder(this)
                    .asCustom(docMoreView)
                    .show();
            // The same DocMoreView instance is reused for every row, so its name is set again each
            // time it is shown.
            docMoreView.setDocName(listDocs.get(selectPos).getTitle());
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDocShare() {
        // Sharing needs a logged-in user and VIP status; otherwise the login screen or the VIP
        // dialog is shown and nothing is shared.
        setLoginUser();
        if (null == UserContants.userBean) {
            login(LoginActivity.class);
            return;
        }
        if(!isVip()){
            showVipDialog("此功能VIP用户独享","S");
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            try {
                Docs docs = daoManager.getDoc(listDocs.get(selectPos).getID());
                if (null == docs) return;
                String docSuffix = KeyUtils.getDocSuffix(docs.getType());
                String docPrefix = KeyUtils.getDocPrefix(docs.getType());
                // The source file is <base path>/user_<userId>/<title><suffix>. For example,
                // userId 7 and title report give <base>/user_7/report followed by the type's
                // suffix.
                String docPath = docs.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
                String sourcePath = docPath + listDocs.get(selectPos).getTitle() + docSuffix;
                // Shares only a document that is saved and whose file exists. Otherwise dialogType
                // 2 offers to open it, and onDialogConfirm handles that choice.
                if (docs.getStatus()!=DaoManager.NOTSAVE&&FileUtils.isFileExist(sourcePath)) {
                    setLoginUser();
                    if (null == UserContants.userBean) return;
                    if (DaoManager.userId <= 0) return;
                    String sharePath = getExternalFilesDir(null) + "/share/doc/";
                    if (!FileUtils.isFolderExist(sharePath)) {
                        FileUtils.makeDirs(sharePath);
                    }
                    // Clears earlier share copies, then creates a subfolder named by the current
                    // milliseconds, so each share gets its own path.
                    FileDocUtils.deleteFile(new File(sharePath));
                    String shareDirPath = sharePath + System.currentTimeMillis() + "/";
                    if (!FileUtils.isFolderExist(shareDirPath)) {
                        FileUtils.makeDirs(shareDirPath);
                    }
                    String shareFilePath = shareDirPath + listDocs.get(selectPos).getTitle() + docSuffix;
                    if (FileUtils.isFileExist(sourcePath)) {
                        // The copy is sent, not the source file. A share handle for the type is
                        // recorded only when KeyUtils returns a non-empty one.
                        FileUtils.copyFile(sourcePath, shareFilePath);
                        SendUtils.sendDocSahre(this, new File(shareFilePath));
                        String handle = KeyUtils.getShareType(listDocs.get(selectPos).getType());
                        if (!StringUtils.isEmpty(handle)) {
                            addHandle(handle);
                        }
                    }
                } else {
                    dialogType = 2;
                    showDialog("操作提醒", docPrefix + "未保存，请先保存！", null, "查看", 0x00);
                }
            } catch (Exception e) {
                // A failure in the lookup, copy or send ends in this toast instead of an
                // exception.
                ToastUtils.show(this, "分享失败！");
            }
        }
    }

    @Override
    public void onDocMove() {
        setLoginUser();
        if (null == UserContants.userBean) {
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            // FolderListsActivity receives the document id and a tag string.
            intent = new Intent(this, FolderListsActivity.class);
            intent.putExtra("docId", listDocs.get(selectPos).getID());
            intent.putExtra("tag","移动");
            Jump(intent);
        }
    }

    @Override
    public void onDocRename() {
        if (selectPos > -1 && selectPos < listDocs.size()) {
            if (null != listDocs.get(selectPos)) {
                // The rename dialog reads selectPos itself, which is why the bounds check is done
                // here first.
                addEditDialog();
            }
        }
    }

    @Override
    public void onDocHistory() {
        setLoginUser();
        if (null == UserContants.userBean) {
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            if (null != listDocs.get(selectPos)) {
                intent = new Intent(this, HistoryDocsActivity.class);
                intent.putExtra("docId", listDocs.get(selectPos).getID());
                Jump(intent);
            }
        }
    }

    @Override
    public void onDocDelete() {
        if (selectPos > -1 && selectPos < listDocs.size()) {
            if (null != listDocs.get(selectPos)) {
                // dialogType 1 tells onDialogConfirm to delete; the prompt names the kind of
                // document using its type.
                dialogType = 1;
                Docs docs = daoManager.getDoc(listDocs.get(selectPos).getID());
                if (null == docs) return;
                showDialog("删除提醒", "确定要删除此" + KeyUtils.getDocPrefix(docs.getType()), null, "删除", R.color.color_red);
            }
        }
    }

    @Override
    public void onDocRecovery() {

    }

    @Override
    public void OnItemClick(View view, int position) {
        if(!isGoEdit){
            if (position < 0 || position >= listDocs.size()) return;
            // Cloud types also need a logged-in user and a nonzero cloud setting before they can
            // open.
            if(listDocs.get(position).getType()==Config.PPTXCLOUDTYPE || listDocs.get(position).getType()==Config.DOCXCLOUDTYPE || listDocs.get(position).getType()==Config.XLSXCLOUDTYPE || listDocs.get(position).getType()==Config.PDFCLOUDTYPE){
                setLoginUser();
                if(null==UserContants.userBean){
                    login(LoginActivity.class);
                    return;
                }
                if(SharedUtils.getCould(this)==0){
                    noCloud();
                    return;
                }
            }
            // If the record is missing, the method returns before isGoEdit is set, so later taps
            // still work.
            Docs docs = daoManager.getDoc(listDocs.get(position).getID());
            if (null == docs) return;
            // ignore further taps until GOEDIT resets the flag
            isGoEdit=true;
            // The guard clears after 500 ms, when handler receives GOEDIT.
            handler.sendEmptyMessageDelayed(GOEDIT,500);
            // Each open is saved to history and an update handle is recorded before the editor
            // launches.
            daoManager.saveHistoryDoc(docs);
            String handle = KeyUtils.getUpdateType(docs.getType());
            if (!StringUtils.isEmpty(handle)) {
                addHandle(handle);
            }
            // Sheets get RGBA theme extras. A type that matches no branch launches nothing but is
            // still added to history and still sets the tap guard.
            if (docs.getType() == Config.XLSXTYPE) {
                intent = new Intent(this, XlsxEditorActivity.class);
                intent.putExtra("themeR",Config.SHEETR);
                intent.putExtra("themeG",Config.SHEETG);
                intent.putExtra("themeB",Config.SHEETB);
                intent.putExtra("themeA",Config.SHEETA);
                intent.putExtra("docId", listDocs.get(position).getID());
                Jump(intent);
            } else if (docs.getType() == Config.DOCXTYPE||docs.getType()==Config.PDFTYPE) {
                intent = new Intent(this, DocEditorActivity.class);
                intent.putExtra("docId", listDocs.get(position).getID());
                Jump(intent);
            } else if (docs.getType() == Config.PICTURETYPE){
                intent = new Intent(this, DoodleActivity.class);
                intent.putExtra("docId", listDocs.get(position).getID());
                Jump(intent);
            } else if (docs.getType() == Config.PPTXCLOUDTYPE||docs.getType()==Config.DOCXCLOUDTYPE||docs.getType()==Config.XLSXCLOUDTYPE||docs.getType()==Config.PDFCLOUDTYPE) {
                intent = new Intent(this, KdocsActivity.class);
                intent.putExtra("docId", docs.getID());
                Jump(intent);
            }
        }

    }

    @Override
    protected void onDialogConfirm() {
        // dialogType 1 is a delete. The record is recycled, other screens are told through
        // EventBus, and the row is removed from listDocs before DEL is sent, so handler sees the
        // new size.
        if (dialogType == 1) {
            daoManager.recycleDoc(listDocs.get(selectPos).getID());
            DocEventMsg eventMsg=new DocEventMsg();
            eventMsg.setType(8003);
            eventMsg.setDocId(listDocs.get(selectPos).getID());
            EventBus.getDefault().post(eventMsg);
            // The removal must come after the id is read for the event, because afterwards
            // selectPos points at the next row.
            listDocs.remove(selectPos);
            msg = new Message();
            msg.arg1 = selectPos;
            msg.what = DEL;
            handler.sendMessage(msg);
            ToastUtils.show(this,"删除成功");
        } else if (dialogType == 2) {
            // dialogType 2 comes from the unsaved-share prompt and opens the selected row as a tap
            // would, under the same isGoEdit guard.
            OnItemClick(null, selectPos);
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    public void addEditDialog(){
        // Called only after onDocRename has checked selectPos. The input is filled in with the
        // current title, and the document kind is taken from its type.
        Docs docs = daoManager.getDoc(listDocs.get(selectPos).getID());
        if (null == docs) return;
        String name = KeyUtils.getDocPrefix(docs.getType());
        // With autoDismiss off, the popup stays open after an empty or duplicate name; the
        // listener closes it only after a successful rename.
        inputPopupView=new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(name+"名称", null, listDocs.get(selectPos).getTitle(), name+"名称"
                        , new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if(!StringUtils.isEmpty(text)){
                                    // Checks for a title clash within the document's type group. A
                                    // match with a different id means the name is taken, a match
                                    // with the same id means it is unchanged, and in both cases
                                    // nothing is saved.
                                    Docs docsSame=daoManager.getDocByTitle(text,KeyUtils.getDocTypes(docs.getType()));
                                    if(null!=docsSame){
                                        if(docsSame.getID()!=listDocs.get(selectPos).getID()){
                                            ToastUtils.show(SearchDocActivity.this,name+"名称已存在");
                                        }else {
                                            ToastUtils.show(SearchDocActivity.this,name+"名称未改变");
                                        }
                                    }else {
                                        if(inputPopupView!=null){
                                            inputPopupView.dismiss();
                                        }
                                        // The title is saved through the DAO and copied into
                                        // listDocs, then the whole adapter is refreshed and an
                                        // event with the document id is posted.
                                        daoManager.saveDocTitle(listDocs.get(selectPos).getID(),text);
                                        listDocs.get(selectPos).setTitle(text);
                                        searchDocAdapter.notifyDataSetChanged();
                                        DocEventMsg eventMsg=new DocEventMsg();
                                        eventMsg.setType(8002);
                                        eventMsg.setDocId(listDocs.get(selectPos).getID());
                                        EventBus.getDefault().post(eventMsg);
                                        ToastUtils.show(SearchDocActivity.this,"保存成功");
                                    }
                                }else {
                                    ToastUtils.show(SearchDocActivity.this,"请输入"+name+"名称");
                                }
                            }
                        }, 20)
                .setConfirmText("保存")
                .show();
    }

    /**
     * Runs the list updates queued by onDialogConfirm and clears the tap guard on the main
     * thread's message queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case DEL:
                    int position = msg.arg1;
                    // notifyItemRemoved animates the row away; the range change then rebinds every
                    // remaining row. For example, removing row 2 of 5 rebinds rows 0 to 3.
                    searchDocAdapter.notifyItemRemoved(position);
                    searchDocAdapter.notifyItemRangeChanged(0, listDocs.size());
                    // Shows the empty view when the last row goes; nothing here hides it again,
                    // because this path only shrinks the list.
                    if (listDocs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case GOEDIT :
                    isGoEdit=false;
                    break;

            }
        }
    };
}
