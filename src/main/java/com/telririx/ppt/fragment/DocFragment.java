/*
 * Lists the documents returned by getDocLists(1L) in a swipe-to-refresh RecyclerView, and routes
 * taps, a per-item "more" menu and confirm dialogs to editors, sharing, renaming, moving, history
 * and deletion. Callers change listDocs first and then post a Message with a position or document
 * to the handler, which sends the matching adapter notification and toggles the empty view.
 * dialogType is set just before showDialog and tells onDialogConfirm which action to run.
 * selectPos is set by onClickMore and read by the menu callbacks. A delayed check after initDatas
 * reminds the user about an unsaved new document, and isGoEdit with the GOEDIT message blocks
 * repeat item taps for 500 ms.
 */
package com.telririx.ppt.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.fragment.BaseFragment;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FileDocUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SendUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.EmptyView;
import com.telririx.ppt.R;
import com.telririx.ppt.activity.FolderListsActivity;
import com.telririx.ppt.activity.HistoryDocsActivity;
import com.telririx.ppt.activity.LoginActivity;
import com.telririx.ppt.adapter.DocAdapter;
import com.telririx.ppt.listener.OnDocMoreListener;
import com.telririx.ppt.listener.OnMoreListener;
import com.telririx.ppt.view.DocMoreView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own listener for refresh, item clicks, more buttons and menu actions, so
 * these callbacks all share selectPos and listDocs.
 */
public class DocFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewItemClickListener, OnMoreListener, OnDocMoreListener {

    private EmptyView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;

    private List<Docs> listDocs;
    private DocAdapter docAdapter;
    /**
     * Index of the row whose more button was tapped last; the menu actions and onDialogConfirm
     * read it later, so it must still point at that row when they run.
     */
    private int selectPos;
    private DocMoreView docMoreView;
    public BasePopupView inputPopupView;
    private DaoManager daoManager;
    /**
     * Kept from testNewDoc so that confirming the save reminder (dialogType 3) can open this
     * document's editor.
     */
    private Docs newDoc;
    private Docs doc;
    /**
     * Filled with a new Message before each send, because a Message already queued on a Handler
     * must not be refilled.
     */
    private Message msg;
    /**
     * True from an accepted item tap until the GOEDIT message arrives 500 ms later; while set,
     * OnItemClick returns at once.
     */
    private boolean isGoEdit = false;

    /**
     * Message codes for the handler below.
     */
    private static final int ADD = 10001;
    private static final int UPDATE = 10002;
    private static final int DEL = 10003;
    private static final int NEWDOCTEST = 10004;
    private static final int GOEDIT = 10005;

    /**
     * Only ADD changes listDocs itself; for UPDATE and DEL the caller has already edited the list,
     * and the handler just tells the adapter and moves the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD:
                    Docs doc = (Docs)msg.obj;
                    if (doc == null) return;
                    // The caller does not insert for ADD, so the document enters the list only
                    // here.
                    listDocs.add(0, doc);
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                    docAdapter.notifyItemInserted(0);
                    recyclerDocs.scrollToPosition(0);
                    // All rows are rebound because the insert shifted every later position that
                    // the visible rows were bound to.
                    docAdapter.notifyItemRangeChanged(0, listDocs.size());
                    break;
                case UPDATE:
                    int to_pos = msg.arg1;
                    // Position 0 is already at the top, so no move is sent; e.g. a document found
                    // at 3 was re-added at 0 with the old entry at 4 removed, giving
                    // notifyItemMoved(3, 0).
                    if (to_pos > 0) {
                        docAdapter.notifyItemMoved(to_pos, 0);
                    }
                    recyclerDocs.scrollToPosition(0);
                    docAdapter.notifyItemRangeChanged(0, listDocs.size());
                    break;
                case DEL:
                    int del_pos = msg.arg1;
                    docAdapter.notifyItemRemoved(del_pos);
                    docAdapter.notifyItemRangeChanged(0, listDocs.size());
                    // Shows the empty view once the last row is removed.
                    if (listDocs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case NEWDOCTEST:
                    // Arrives 300 ms after initDatas.
                    testNewDoc();
                    break;
                case GOEDIT:
                    // Ends the 500 ms tap lock that OnItemClick set.
                    isGoEdit = false;
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        layout = R.layout.fragment_doc;
    }

    @Override
    public void initViews() {
        emptyView = view.findViewById(R.id.emptyView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerDocs = view.findViewById(R.id.recyclerDocs);
        // One menu view is built here and reused for every more-button popup.
        docMoreView = new DocMoreView(getActivity());
    }

    @Override
    public void initDatas() {
        userBean = UserContants.userBean;
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_doc);
        emptyView.setEmptyTxt("没有文档");
        daoManager = DaoManager.getInstance(getActivity());
        //设置圆圈进度条的出现位置
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerDocs.setLayoutManager(linearLayoutManager);
        recyclerDocs.setItemAnimator(new DefaultItemAnimator());
        // The unsaved-document check runs from the handler 300 ms later instead of running inline.
        handler.sendEmptyMessageDelayed(NEWDOCTEST, 300);
    }

    /**
     * The reminder needs the newest document to be marked NOTSAVE or its file missing; for title
     * Report, userId 5 and suffix s the file checked is basePath + "user_5/Report" + s.
     */
    private void testNewDoc() {
        newDoc = daoManager.getNewDoc();
        if (newDoc != null) {
            try {
                String suffix = KeyUtils.getDocSuffix(newDoc.getType());
                String docName = KeyUtils.getDocPrefix(newDoc.getType());
                String path = newDoc.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/" + newDoc.getTitle() + suffix;
                if (newDoc.getStatus() == DaoManager.NOTSAVE || !FileUtils.isFileExist(path)) {
                    // && binds tighter than ||, so the reminder shows if a logged-in user owns the
                    // document, or for any document whose user id is 0, logged in or not.
                    if (UserContants.userBean != null && DaoManager.userId == newDoc.getUserId() || newDoc.getUserId() == 0) {
                        dialogType = 3;
                        showDialog("保存提醒", "系统检查“" + newDoc.getTitle() + "”" + docName +"未保存，请保存防止数据丢失！",
                                null, "查看", 0);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void setDocLists() {
        // updateDocLists tests getFolderId() == 1 when deciding whether a document belongs in this
        // list, the same 1 passed here.
        listDocs = daoManager.getDocLists(1L);
        // A null result becomes an empty list, so the handler and getDocPos never see null.
        if (listDocs == null) {
            listDocs = new ArrayList<>();
        }
        if (listDocs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Each reload builds a new adapter over the new list; the fragment serves as both its
        // item-click and more-button listener.
        docAdapter = new DocAdapter(listDocs, getActivity(), this, this);
        recyclerDocs.setAdapter(docAdapter);
    }

    @Override
    public void setDatas() {
        setDocLists();
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        docMoreView.setOnDocMoreListener(this);
    }

    @Override
    public void ResumeDatas() {
        changeUser();
    }

    /**
     * When isChangeUser() reports a switch, the old rows are cleared at once and the new user's
     * list is loaded 100 ms later.
     */
    public void changeUser() {
        if (isChangeUser()) {
            listDocs.clear();
            docAdapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDocLists();
                }
            }, 100);
        }
    }

    /**
     * Ids of 0 or below, and ids not in the list, are ignored; otherwise the entry is removed
     * first and the DEL message then updates the adapter.
     */
    public void delDocLists(long doc_id) {
        if (doc_id > 0) {
            int pos = getDocPos(doc_id);
            if (pos > -1) {
                listDocs.remove(pos);
                msg = new Message();
                msg.arg1 = pos;
                msg.what = DEL;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 移动文件更新
     */
    public void moveUpdateUI(long doc_id) {
        updateDocLists(doc_id);
    }

    /**
     * 收藏文件更新UI
     */
    public void recoveryUpdateUI(long doc_id) {
        updateDocLists(doc_id);
    }

    /**
     * 更新列表UI
     */
    public void updateDocLists(long doc_id) {
        // Reads the document again from the DAO, then picks one of three cases: still in folder 1
        // and listed (move to top), moved out of folder 1 (remove), or newly in folder 1 (add).
        if (doc_id > 0) {
            doc = daoManager.getDoc(doc_id);
            if (doc != null) {
                int pos = getDocPos(doc_id);
                msg = new Message();
                if (pos > -1) {
                    if (doc.getFolderId() == 1) {
                        // Inserting at 0 pushes the old entry to pos + 1, which is the one
                        // removed; e.g. pos 2: after the add the stale copy sits at 3.
                        listDocs.add(0, doc);
                        listDocs.remove(pos + 1);
                        msg.what = UPDATE;
                        msg.arg1 = pos;
                        handler.sendMessage(msg);
                    } else {
                        //移至非本地目录，更新删除本UI日志记录
                        listDocs.remove(pos);
                        msg = new Message();
                        msg.arg1 = pos;
                        msg.what = DEL;
                        handler.sendMessage(msg);
                    }
                } else {
                    //将他移至本文件夹添加
                    if (doc.getFolderId() == 1) {
                        // The ADD handler inserts the document, so listDocs is left untouched
                        // here.
                        msg.what = ADD;
                        msg.obj = doc;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Linear search by id; returns the first match or -1.
     */
    private int getDocPos(long doc_id) {
        for (int i = 0, ii = listDocs.size(); i < ii; i++) {
            if (listDocs.get(i).getID() == doc_id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRefresh() {
        // After 500 ms the list and adapter are rebuilt from the DAO and the spinner stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDocLists();
                swipeRefresh.setRefreshing(false);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void OnItemClick(View view, int position) {
        if (isGoEdit) return;
        if (position >= 0 && position < listDocs.size()) {
            // Cloud documents need a logged-in user and a non-zero cloud flag before they are
            // opened; otherwise login or the no-cloud prompt is shown.
            if(listDocs.get(position).getType() == Config.PPTXCLOUDTYPE
                    || listDocs.get(position).getType() == Config.DOCXCLOUDTYPE
                    || listDocs.get(position).getType() == Config.XLSXCLOUDTYPE
                    || listDocs.get(position).getType() == Config.PDFCLOUDTYPE){
                setLoginUser();
                if(UserContants.userBean==null){
                    login(LoginActivity.class);
                    return;
                }
                if(SharedUtils.getCould(getActivity())==0){
                    ((BaseActivity)getActivity()).noCloud();
                    return;
                }
            }
            // The lock is set before anything else is done, so a second tap inside 500 ms opens
            // nothing.
            isGoEdit = true;
            handler.sendEmptyMessageDelayed(GOEDIT, 500);
            daoManager.saveHistoryDoc(listDocs.get(position));
            // addHandle is called only when the type yields a non-empty key.
            String type = KeyUtils.getUpdateType(listDocs.get(position).getType());
            if (!StringUtils.isEmpty(type)) {
                ((BaseActivity)getActivity()).addHandle(type);
            }
            // Editor choice by type: XLSX gets theme colours, DOCX and PDF share one editor,
            // pictures open the doodle screen, and cloud types open the cloud screen. Any other
            // type saves history but starts no activity.
            if (listDocs.get(position).getType() == Config.XLSXTYPE) {
                intent = new Intent(getActivity(), XlsxEditorActivity.class);
                intent.putExtra("themeR", Config.SHEETR);
                intent.putExtra("themeG", Config.SHEETG);
                intent.putExtra("themeB", Config.SHEETB);
                intent.putExtra("themeA", Config.SHEETA);
                intent.putExtra("docId", listDocs.get(position).getID());
                Jump(intent);
            } else if (listDocs.get(position).getType() == Config.DOCXTYPE
                    || listDocs.get(position).getType() == Config.PDFTYPE) {
                intent = new Intent(getActivity(), DocEditorActivity.class);
                intent.putExtra("docId", listDocs.get(position).getID());
                Jump(intent);
            } else if (listDocs.get(position).getType() == Config.PICTURETYPE) {
                intent = new Intent(getActivity(), DoodleActivity.class);
                intent.putExtra("docId", listDocs.get(position).getID());
                Jump(intent);
            } else if(listDocs.get(position).getType() == Config.PPTXCLOUDTYPE
                    || listDocs.get(position).getType() == Config.DOCXCLOUDTYPE
                    || listDocs.get(position).getType() == Config.XLSXCLOUDTYPE
                    || listDocs.get(position).getType() == Config.PDFCLOUDTYPE){
                intent = new Intent(getActivity(), KdocsActivity.class);
                intent.putExtra("docId", listDocs.get(position).getID());
                Jump(intent);
            }
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void onClickMore(View view, int position) {
        if (position >= 0 && position < listDocs.size()) {
            // The index is saved before the popup shows, so a later menu action knows which row it
            // acts on.
            selectPos = position;
            new XPopup.Builder(getActivity())
                    .asCustom(docMoreView)
                    .show();
            docMoreView.setDocName(listDocs.get(selectPos).getTitle());
        }
    }

    @Override
    public void onDocMove() {
        setLoginUser();
        if(UserContants.userBean==null){
            login(LoginActivity.class);
            return;
        }
        // Checks the range because the list may have changed since the menu opened.
        if (selectPos > -1 && selectPos < listDocs.size()) {
            intent = new Intent(getActivity(), FolderListsActivity.class);
            intent.putExtra("docId", listDocs.get(selectPos).getID());
            intent.putExtra("tag", "移动");
            Jump(intent);
        }
    }

    @Override
    public void onDocRecovery() {
    }

    @Override
    public void onDocShare() {
        setLoginUser();
        if(UserContants.userBean==null){
            login(LoginActivity.class);
            return;
        }
        // Sharing needs both login and VIP, checked in that order.
        if (!((BaseActivity)getActivity()).isVip()) {
            ((BaseActivity)getActivity()).showVipDialog("此功能VIP用户独享", "S");
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            try {
                String suffix = KeyUtils.getDocSuffix(listDocs.get(selectPos).getType());
                String docName = KeyUtils.getDocPrefix(listDocs.get(selectPos).getType());
                String path = listDocs.get(selectPos).getFile().getRootFile().getBasePath() + "/user_"  + DaoManager.userId + "/" + listDocs.get(selectPos).getTitle() + suffix;
                // Only a saved document whose file exists is shared; otherwise dialogType 2 is
                // used, and confirming reopens the document through OnItemClick.
                if (listDocs.get(selectPos).getStatus() != DaoManager.NOTSAVE && FileUtils.isFileExist(path)) {
                    setLoginUser();
                    if (UserContants.userBean != null) {
                        if (DaoManager.userId > 0) {
                            // Earlier shared copies under share/doc are deleted, then the file is
                            // copied into a new share/doc/<current millis>/ folder under its title
                            // and suffix and sent from there.
                            String file_path = getActivity().getExternalFilesDir(null) + "/share/doc/";
                            if (!FileUtils.isFolderExist(file_path)) {
                                FileUtils.makeDirs(file_path);
                            }
                            FileDocUtils.deleteFile(new File(file_path));
                            file_path = file_path + System.currentTimeMillis() + "/";
                            if (!FileUtils.isFolderExist(file_path)) {
                                FileUtils.makeDirs(file_path);
                            }
                            file_path = file_path + listDocs.get(selectPos).getTitle() + suffix;
                            if(FileUtils.isFileExist(path)){
                                FileUtils.copyFile(path, file_path);
                                File file = new File(file_path);
                                SendUtils.sendDocSahre(getActivity(), file);
                                String type = KeyUtils.getShareType(listDocs.get(selectPos).getType());
                                if (!StringUtils.isEmpty(type)) {
                                    ((BaseActivity)getActivity()).addHandle(type);
                                }
                            }
                        }
                    }
                } else {
                    dialogType = 2;
                    showDialog("操作提醒", "当前" + docName + "未保存，请先保存！", null, "查看", 0);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDocRename() {
        if (selectPos > -1 && selectPos < listDocs.size()) {
            if (listDocs.get(selectPos) != null) {
                // The rename dialog reads selectPos itself, so the check here guards that call.
                addEditDialog();
            }
        }
    }

    @Override
    public void onDocHistory() {
        setLoginUser();
        if(UserContants.userBean==null){
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            if (listDocs.get(selectPos) != null) {
                intent = new Intent(getActivity(), HistoryDocsActivity.class);
                intent.putExtra("docId", listDocs.get(selectPos).getID());
                Jump(intent);
            }
        }
    }

    @Override
    public void onDocDelete() {
        if (selectPos > -1 && selectPos < listDocs.size()) {
            if (listDocs.get(selectPos) != null) {
                // Marks the pending confirm as a delete, handled by onDialogConfirm.
                dialogType = 1;
                String name = KeyUtils.getDocPrefix(listDocs.get(selectPos).getType());
                showDialog("删除提醒", "确定要删除此" + name + "", null, "删除", R.color.color_red);
            }
        }
    }

    @Override
    protected void onDialogConfirm() {
        // dialogType selects the action: 1 delete, 2 reopen the unsaved item, 3 open the newest
        // document's editor.
        if (dialogType == 1) {
            // The id is read and passed to recycleDoc before the row is removed, and selectPos
            // then serves as the DEL position.
            daoManager.recycleDoc(listDocs.get(selectPos).getID());
            listDocs.remove(selectPos);
            ToastUtils.show(getActivity(), "删除成功");
            msg = new Message();
            msg.arg1 = selectPos;
            msg.what = DEL;
            handler.sendMessage(msg);
        } else if (dialogType == 2) {
            // Passes a null view; the tap lock and cloud checks in OnItemClick still apply.
            OnItemClick(null, selectPos);
        } else if (dialogType == 3) {
            // Follows OnItemClick's type dispatch but saves no history and sets no tap lock; for
            // cloud types, addHandle has already run before the login check.
            if (newDoc != null) {
                String type = KeyUtils.getUpdateType(newDoc.getType());
                if (!StringUtils.isEmpty(type)) {
                    ((BaseActivity)getActivity()).addHandle(type);
                }
                if (newDoc.getType() == Config.XLSXTYPE) {
                    intent = new Intent(getActivity(), XlsxEditorActivity.class);
                    intent.putExtra("themeR", Config.SHEETR);
                    intent.putExtra("themeG", Config.SHEETG);
                    intent.putExtra("themeB", Config.SHEETB);
                    intent.putExtra("themeA", Config.SHEETA);
                    intent.putExtra("docId", newDoc.getID());
                    Jump(intent);
                } else if (newDoc.getType() == Config.DOCXTYPE
                        || newDoc.getType() == Config.PDFTYPE) {
                    intent = new Intent(getActivity(), DocEditorActivity.class);
                    intent.putExtra("docId", newDoc.getID());
                    Jump(intent);
                } else if (newDoc.getType() == Config.PICTURETYPE) {
                    intent = new Intent(getActivity(), DoodleActivity.class);
                    intent.putExtra("docId", newDoc.getID());
                    Jump(intent);
                } else if (newDoc.getType() == Config.PPTXCLOUDTYPE
                        || newDoc.getType() == Config.DOCXCLOUDTYPE
                        || newDoc.getType() == Config.XLSXCLOUDTYPE
                        || newDoc.getType() == Config.PDFCLOUDTYPE) {
                    // As for a tap on the list: cloud documents need a login first.
                    setLoginUser();
                    if(UserContants.userBean==null){
                        login(LoginActivity.class);
                        return;
                    }
                    if(SharedUtils.getCould(getActivity())==0){
                        ((BaseActivity)getActivity()).noCloud();
                        return;
                    }
                    intent = new Intent(getActivity(), KdocsActivity.class);
                    intent.putExtra("docId", newDoc.getID());
                    Jump(intent);
                }
            }
        }
    }

    /**
     * 转换名称 Dialog
     */
    public void addEditDialog() {
        // autoDismiss(false) keeps the popup open on a duplicate, unchanged or empty name, and it
        // is closed here only after a successful save.
        String type_name = KeyUtils.getDocPrefix(listDocs.get(selectPos).getType());
        inputPopupView = new XPopup.Builder(getActivity())
                .hasStatusBarShadow(false)//是否显示状态栏阴影，默认显示
                .dismissOnBackPressed(false)//按返回键是否关闭弹窗
                .autoDismiss(false)//操作完成是否自动关闭,默认为true
                .isDestroyOnDismiss(true)//弹窗关闭是否立即销毁弹窗,不调用不会执行onDestroy和onCreate
                .autoOpenSoftInput(true) //是否自动显示软键盘
                .asInputConfirm(type_name + "名称", null, listDocs.get(selectPos).getTitle(),
                        type_name + "名称", new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    // Looks for a document with the new title among the same group
                                    // of types; another id means the name is taken, the same id
                                    // means the title is unchanged.
                                    Docs doc = daoManager.getDocByTitle(text,
                                            KeyUtils.getDocTypes(listDocs.get(selectPos).getType()));
                                    if (doc != null) {
                                        if (!Objects.equals(doc.getID(), listDocs.get(selectPos).getID())) {
                                            ToastUtils.show(getActivity(), type_name + "名称已存在");
                                        } else {
                                            ToastUtils.show(getActivity(), type_name + "名称未改变");
                                        }
                                        return;
                                    }
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    // The title is saved before updateDocLists reloads the
                                    // document, so the row shows the new title; while the document
                                    // is in folder 1 it also moves to the top.
                                    daoManager.saveDocTitle(listDocs.get(selectPos).getID(), text);
                                    updateDocLists(listDocs.get(selectPos).getID());
                                    ToastUtils.show(getActivity(), "保存成功");
                                } else {
                                    ToastUtils.show(getActivity(), "请输入" + type_name + "名称");
                                }
                            }
                        }, 20)
                .setConfirmText("保存")
                .show();
    }

}
