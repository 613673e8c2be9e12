/*
 * Lists the documents of one folder, chosen by the folderId extra, and acts on them through a
 * more-popup: open, move, share, rename, view history and delete. setDocLists rebuilds the list
 * from DaoManager on each resume and on pull-to-refresh. selectPos records which row the popup,
 * and the dialog confirmed after it, act on. When the folder id equals the recycle folder, the
 * create button and search menu are hidden, rows don't open, and the popup offers recovery and
 * permanent deletion instead. Delete confirmations come back through onDialogConfirm, which
 * switches on dialogType.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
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
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FileDocUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SendUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.EmptyView;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.DocAdapter;
import com.telririx.ppt.listener.OnDocMoreListener;
import com.telririx.ppt.listener.OnMoreListener;
import com.telririx.ppt.view.DocMoreView;
import com.telririx.ppt.view.DocRecyMoreView;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 文件夹内的文档，与首页文档列表的操作相同，并可在本文件夹中搜索和新建；回收站里的文档只能恢复或彻底删除
 */
public class FolderDocActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewItemClickListener, OnMoreListener, OnDocMoreListener, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener {

    private EmptyView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;
    private DocMoreView docMoreView;
    private DocRecyMoreView docRecyMoreView;
    private RapidFloatingActionLayout rfaContainer;
    private RapidFloatingActionButton rfabtnCreate;
    /**
     * Wrapper index of the create choice waiting for storage permission, or -1 when none is
     * pending.
     */
    private int createIndex = -1;

    private DaoManager daoManager;
    private List<Docs> listDocs;
    private DocAdapter docAdapter;
    private long folderId;
    /**
     * Row index set by onClickMore; the popup actions and onDialogConfirm all read it.
     */
    private int selectPos;
    public BasePopupView inputPopupView;
    // 打开编辑页后500毫秒内不再响应点击
    private boolean isGoEdit = false;

    /**
     * Message code that clears isGoEdit 500 ms after a document opens.
     */
    private static final int GOEDIT = 10005;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GOEDIT) {
                isGoEdit = false;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_folder_doc);
    }

    @Override
    public void initViews() {
        emptyView = findViewById(R.id.emptyView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerDocs = findViewById(R.id.recyclerDocs);
        docMoreView = new DocMoreView(this);
        docRecyMoreView = new DocRecyMoreView(this);
        rfaContainer = findViewById(R.id.rfaContainer);
        rfabtnCreate = findViewById(R.id.rfabtnCreate);
    }

    @Override
    public void initDatas() {
        // A missing extra gives 0, which is looked up like any other folder id; the title is set
        // only if a folder is found.
        folderId = getIntent().getLongExtra("folderId", 0);
        daoManager = DaoManager.getInstance(this);
        Folder folder = daoManager.getFolder(folderId);
        if (folder != null) {
            setTitle(folder.getName());
        }
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_doc);
        emptyView.setEmptyTxt("没有文档");
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
        recyclerDocs.setItemAnimator(new DefaultItemAnimator());
        // The recycle folder has no create button, so setRapidButton is skipped there.
        if (isRecycle()) {
            rfaContainer.setVisibility(View.GONE);
        } else {
            setRapidButton();
        }
    }

    /**
     * 与首页相同的新建选项与条件，新文档建在本文件夹
     */
    private void setRapidButton() {
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();
        // Each item carries a fixed wrapper index (0 document, 1 presentation, 2 spreadsheet, 3
        // PDF, 4 handwriting) that matches the screens array in onPermission. The visible position
        // shifts when the version or cloud checks hide items: with cloud off, 表格 sits at position
        // 1 but carries 2.
        if (UserContants.verCode <= SharedUtils.getVersion(this)) {
            items.add(labelItem("文档", R.mipmap.icon_fab_docx_create, 0xff4991f2, 0xff67a3f4, 0));
        }
        // The presentation item appears only when getCould returns 1.
        if (SharedUtils.getCould(this) == 1) {
            items.add(labelItem("演示", R.mipmap.icon_fab_pptx_create, 0xfff46d43, 0xfffb9879, 1));
        }
        if (UserContants.verCode <= SharedUtils.getVersion(this)) {
            items.add(labelItem("表格", R.mipmap.icon_fab_xlsx_create, 0xff1fbb7d, 0xff57e2ab, 2));
            items.add(labelItem("PDF", R.mipmap.icon_fab_pdf_create, 0xffeb5451, 0xfffa8380, 3));
        }
        items.add(labelItem("手写", R.mipmap.icon_fab_finger_default, 0xff7c70dc, 0xff9f94f6, 4));
        rfaContent
                .setItems(items)
                .setIconShadowRadius(RFABTextUtil.dip2px(this, 5))
                .setIconShadowColor(0x20313236)
                .setIconShadowDy(RFABTextUtil.dip2px(this, 0))
        ;
        new RapidFloatingActionHelper(this, rfaContainer, rfabtnCreate, rfaContent).build();
    }

    private RFACLabelItem<Integer> labelItem(String label, int resId, int normalColor, int pressedColor, int wrapper) {
        return new RFACLabelItem<Integer>()
                .setLabel(label)
                .setResId(resId)
                .setIconNormalColor(normalColor)
                .setIconPressedColor(pressedColor)
                .setWrapper(wrapper);
    }

    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        // Label taps and icon taps both go through startCreate with the wrapper index, never the
        // list position.
        startCreate((Integer) item.getWrapper());
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        startCreate((Integer) item.getWrapper());
    }

    private void startCreate(int index) {
        // The choice is stored before the permission request so onPermission can pick it up;
        // permissionType 1 marks the request as a create.
        createIndex = index;
        rfaContainer.collapseContent();
        permissionType = 1;
        initPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            // Index 2 resolves to NewXlsxActivity when verCode <= the stored version, the same
            // test that shows the item, and to NewExcelActivity otherwise.
            Class<?>[] screens = {NewWordActivity.class, NewPptxActivity.class,
                    UserContants.verCode > SharedUtils.getVersion(this) ? NewExcelActivity.class : NewXlsxActivity.class,
                    NewPdfActivity.class, NewDoobleActivity.class};
            // An index of -1 or one outside the array opens nothing. The new screen receives
            // folderId, so the document is created in this folder.
            if (createIndex >= 0 && createIndex < screens.length) {
                intent = new Intent(this, screens[createIndex]);
                intent.putExtra("folderId", folderId);
                Jump(intent);
            }
            // Reset so that a later permission result can't reopen the last choice.
            createIndex = -1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recycle folder gets no menu, so search is not offered there.
        if (!isRecycle()) {
            getMenuInflater().inflate(R.menu.menu_folder_doc, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {//在本文件夹中搜索
            // Search needs a logged-in user; without one the login screen opens instead.
            setLoginUser();
            if (UserContants.userBean == null) {
                login(LoginActivity.class);
                return true;
            }
            intent = new Intent(this, SearchActivity.class);
            intent.putExtra("folderId", folderId);
            Jump(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDatas() {
        // 列表在ResumeDatas中加载
    }

    private void setDocLists() {
        // A new adapter is built on every load and replaces the earlier one.
        listDocs = daoManager.getDocLists(folderId);
        if (listDocs == null) {
            listDocs = new ArrayList<>();
        }
        emptyView.setVisibility(listDocs.size() == 0 ? View.VISIBLE : View.GONE);
        docAdapter = new DocAdapter(listDocs, this, this, this);
        recyclerDocs.setAdapter(docAdapter);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        docMoreView.setOnDocMoreListener(this);
        docRecyMoreView.setOnDocMoreListener(this);
    }

    @Override
    public void ResumeDatas() {
        // 移动、恢复和编辑都在其他页面完成，回到本页时重新加载
        setDocLists();
    }

    @Override
    public void onRefresh() {
        // The 500 ms delay keeps the spinner visible before the list reloads and the spinner
        // stops.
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

    private boolean isRecycle() {
        return folderId == DaoManager.RECYCLEFOLDER;
    }

    @Override
    public void OnItemClick(View view, int position) {
        // 回收站中的文档不打开
        if (isGoEdit || isRecycle()) return;
        if (position >= 0 && position < listDocs.size()) {
            Docs doc = listDocs.get(position);
            // Cloud documents need a logged-in user and a cloud flag other than 0 before anything
            // else happens; local types skip both checks.
            if (doc.getType() == Config.PPTXCLOUDTYPE || doc.getType() == Config.DOCXCLOUDTYPE || doc.getType() == Config.XLSXCLOUDTYPE || doc.getType() == Config.PDFCLOUDTYPE) {
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                    return;
                }
                if (SharedUtils.getCould(this) == 0) {
                    noCloud();
                    return;
                }
            }
            // Blocks further taps until the GOEDIT message arrives 500 ms later, so a double tap
            // opens only one editor.
            isGoEdit = true;
            handler.sendEmptyMessageDelayed(GOEDIT, 500);
            // The document is recorded in history and reported through addHandle before routing. A
            // type that matches none of the branches below still goes through these steps but
            // opens no screen.
            daoManager.saveHistoryDoc(doc);
            String type = KeyUtils.getUpdateType(doc.getType());
            if (!StringUtils.isEmpty(type)) {
                addHandle(type);
            }
            // Spreadsheets receive the sheet theme colour components; Word and PDF share
            // DocEditorActivity; pictures go to DoodleActivity; the four cloud types go to
            // KdocsActivity.
            if (doc.getType() == Config.XLSXTYPE) {
                intent = new Intent(this, XlsxEditorActivity.class);
                intent.putExtra("themeR", Config.SHEETR);
                intent.putExtra("themeG", Config.SHEETG);
                intent.putExtra("themeB", Config.SHEETB);
                intent.putExtra("themeA", Config.SHEETA);
                intent.putExtra("docId", doc.getID());
                Jump(intent);
            } else if (doc.getType() == Config.DOCXTYPE || doc.getType() == Config.PDFTYPE) {
                intent = new Intent(this, DocEditorActivity.class);
                intent.putExtra("docId", doc.getID());
                Jump(intent);
            } else if (doc.getType() == Config.PICTURETYPE) {
                intent = new Intent(this, DoodleActivity.class);
                intent.putExtra("docId", doc.getID());
                Jump(intent);
            } else if (doc.getType() == Config.PPTXCLOUDTYPE || doc.getType() == Config.DOCXCLOUDTYPE || doc.getType() == Config.XLSXCLOUDTYPE || doc.getType() == Config.PDFCLOUDTYPE) {
                intent = new Intent(this, KdocsActivity.class);
                intent.putExtra("docId", doc.getID());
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
            selectPos = position;
            // Recycle rows get the recovery popup and other rows the full popup; the title is set
            // after show().
            if (isRecycle()) {
                new XPopup.Builder(this).asCustom(docRecyMoreView).show();
                docRecyMoreView.setDocName(listDocs.get(selectPos).getTitle());
            } else {
                new XPopup.Builder(this).asCustom(docMoreView).show();
                docMoreView.setDocName(listDocs.get(selectPos).getTitle());
            }
        }
    }

    @Override
    public void onDocMove() {
        // Moving needs a login, unlike recovery below. Both open FolderListsActivity with the
        // document id and differ only in the tag extra.
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            intent = new Intent(this, FolderListsActivity.class);
            intent.putExtra("docId", listDocs.get(selectPos).getID());
            intent.putExtra("tag", "移动");
            Jump(intent);
        }
    }

    @Override
    public void onDocRecovery() {
        if (selectPos > -1 && selectPos < listDocs.size()) {
            intent = new Intent(this, FolderListsActivity.class);
            intent.putExtra("docId", listDocs.get(selectPos).getID());
            intent.putExtra("tag", "恢复");
            Jump(intent);
        }
    }

    @Override
    public void onDocShare() {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        // Sharing checks login first, then VIP status.
        if (!isVip()) {
            showVipDialog("此功能VIP用户独享", "S");
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            Docs doc = listDocs.get(selectPos);
            try {
                String suffix = KeyUtils.getDocSuffix(doc.getType());
                String docName = KeyUtils.getDocPrefix(doc.getType());
                // Example: base path /b, userId 7, title Plan and suffix .docx give
                // /b/user_7/Plan.docx.
                String path = doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + doc.getTitle() + suffix;
                // 已保存且导出文件存在才能分享，否则提醒先保存
                if (doc.getStatus() != DaoManager.NOTSAVE && FileUtils.isFileExist(path)) {
                    // A non-positive userId ends the share with no message, after the path check
                    // has passed.
                    if (DaoManager.userId <= 0) return;
                    String file_path = getExternalFilesDir(null) + "/share/doc/";
                    if (!FileUtils.isFolderExist(file_path)) {
                        FileUtils.makeDirs(file_path);
                    }
                    // 清空之前分享的副本，复制到新的时间戳目录
                    FileDocUtils.deleteFile(new File(file_path));
                    // With the time 12345 in milliseconds, the copy lands at
                    // <files>/share/doc/12345/Plan.docx.
                    file_path = file_path + System.currentTimeMillis() + "/";
                    if (!FileUtils.isFolderExist(file_path)) {
                        FileUtils.makeDirs(file_path);
                    }
                    file_path = file_path + doc.getTitle() + suffix;
                    FileUtils.copyFile(path, file_path);
                    SendUtils.sendDocSahre(this, new File(file_path));
                    // The share type is reported through addHandle only when it is non-empty.
                    String type = KeyUtils.getShareType(doc.getType());
                    if (!StringUtils.isEmpty(type)) {
                        addHandle(type);
                    }
                } else {
                    // dialogType 2 makes the 查看 button open the document through OnItemClick so
                    // the user can save it.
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
            addEditDialog();
        }
    }

    @Override
    public void onDocHistory() {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if (selectPos > -1 && selectPos < listDocs.size()) {
            intent = new Intent(this, HistoryDocsActivity.class);
            intent.putExtra("docId", listDocs.get(selectPos).getID());
            Jump(intent);
        }
    }

    @Override
    public void onDocDelete() {
        if (selectPos > -1 && selectPos < listDocs.size()) {
            // The prefix names the kind of document in the prompt. In the recycle folder
            // dialogType 3 means permanent deletion; elsewhere 1 means moving the document to the
            // recycle folder.
            String name = KeyUtils.getDocPrefix(listDocs.get(selectPos).getType());
            if (isRecycle()) {
                dialogType = 3;
                showDialog("删除提醒", "彻底删除后不可恢复，确定要删除此" + name, null, "删除", R.color.color_red);
            } else {
                dialogType = 1;
                showDialog("删除提醒", "确定要删除此" + name, null, "删除", R.color.color_red);
            }
        }
    }

    /**
     * dialogType：1 移入回收站，2 打开未保存的文档，3 彻底删除
     */
    @Override
    protected void onDialogConfirm() {
        // selectPos must still point at the row the dialog was opened for.
        if (dialogType == 1 || dialogType == 3) {
            Docs doc = listDocs.get(selectPos);
            if (dialogType == 1) {
                daoManager.recycleDoc(doc.getID());
            } else {
                // Only permanent deletion reports a delete type through addHandle.
                daoManager.deleteDoc(Collections.singletonList(doc.getID()));
                String type = KeyUtils.getDeleteType(doc.getType());
                if (!StringUtils.isEmpty(type)) {
                    addHandle(type);
                }
            }
            // The row is dropped locally instead of reloading. notifyItemRemoved animates it out,
            // and the range change rebinds the remaining rows so their click positions match
            // listDocs.
            listDocs.remove(selectPos);
            docAdapter.notifyItemRemoved(selectPos);
            docAdapter.notifyItemRangeChanged(0, listDocs.size());
            // The empty view appears once the last row is gone; the toast text is the same for
            // both kinds of deletion.
            if (listDocs.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            ToastUtils.show(this, "删除成功");
        } else if (dialogType == 2) {
            // Reuses the normal open path, including the login, cloud and double-tap checks.
            OnItemClick(null, selectPos);
        }
    }

    /**
     * 重命名 Dialog
     */
    public void addEditDialog() {
        Docs doc = listDocs.get(selectPos);
        String type_name = KeyUtils.getDocPrefix(doc.getType());
        // With autoDismiss(false) and back-press dismissal turned off, the popup stays open on
        // invalid input and closes only after a successful rename. isDestroyOnDismiss lets each
        // rename build a fresh popup.
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(type_name + "名称", null, doc.getTitle(),
                        type_name + "名称", new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (StringUtils.isEmpty(text)) {
                                    ToastUtils.show(FolderDocActivity.this, "请输入" + type_name + "名称");
                                    return;
                                }
                                // The new title is checked against documents of the same type
                                // family. A match on another document rejects the name; a match on
                                // this document means the title is unchanged.
                                Docs same = daoManager.getDocByTitle(text, KeyUtils.getDocTypes(doc.getType()));
                                if (same != null) {
                                    if (!Objects.equals(same.getID(), doc.getID())) {
                                        ToastUtils.show(FolderDocActivity.this, type_name + "名称已存在");
                                    } else {
                                        ToastUtils.show(FolderDocActivity.this, type_name + "名称未改变");
                                    }
                                    return;
                                }
                                if (inputPopupView != null) {
                                    inputPopupView.dismiss();
                                }
                                // The title is saved after the popup closes, and the reload that
                                // follows reorders the list.
                                daoManager.saveDocTitle(doc.getID(), text);
                                // 重新加载，改名的文档排到最前
                                setDocLists();
                                ToastUtils.show(FolderDocActivity.this, "保存成功");
                            }
                        }, 20)
                .setConfirmText("保存")
                .show();
    }
}
