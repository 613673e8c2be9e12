/*
 * Lists the current user's folders from DaoManager in a pull-to-refresh RecyclerView, opens a
 * folder's documents on tap, and creates, renames and deletes folders through popups. Each edit
 * changes the database and listFolders inside a dialog callback, then posts a Message to the
 * handler, which sends the matching adapter notification and shows or hides the empty view.
 * selectPos is shared state: onClickMore sets it and createFolder resets it to -1, and the input
 * dialog, rename and delete paths read it later. setFolderLists rebuilds the list and the adapter
 * whole, while updateFolders syncs a single folder by id.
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

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.fragment.BaseFragment;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.EmptyView;
import com.telririx.ppt.R;
import com.telririx.ppt.activity.FolderDocActivity;
import com.telririx.ppt.adapter.FolderAdapter;
import com.telririx.ppt.listener.OnFolderMoreListener;
import com.telririx.ppt.listener.OnMoreListener;
import com.telririx.ppt.view.FolderMoreView;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerViewItemClickListener, OnMoreListener, OnFolderMoreListener {

    /**
     * Message codes for the handler; each path that sends one has already changed listFolders, so
     * the handler only tells the adapter.
     */
    private static final int ADD = 10001;
    private static final int UPDATE = 10002;
    private static final int DEL = 10003;
    /**
     * Runs on the main thread, so adapter notifications here line up with the list edits made
     * before the message was sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case ADD:
                    /**
                     * 新创建的文件放在第一位
                     */
                    Folder folder = (Folder) message.obj;
                    if (folder == null) {
                        return;
                    }
                    listFolders.add(0, folder);
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                    // After the single-row notification, the range change rebinds every row, so
                    // any row holding its position gets the shifted index, e.g. the old row 0 now
                    // rebinds as row 1.
                    folderAdapter.notifyItemInserted(0);
                    recyclerFolders.scrollToPosition(0);
                    folderAdapter.notifyItemRangeChanged(0, listFolders.size());
                    break;
                // The sender has already moved the folder to index 0 of listFolders, so arg1 is
                // its old index; for a rename at row 3, notifyItemMoved(3, 0) animates that move.
                case UPDATE:
                    int pos = message.arg1;
                    /**
                     * 文件名称修改后排在首位，然后刷新界面
                     */
                    if (pos > 0) {
                        folderAdapter.notifyItemMoved(pos, 0);
                    }
                    recyclerFolders.scrollToPosition(0);
                    folderAdapter.notifyItemRangeChanged(0, listFolders.size());
                    break;
                // The sender removed the item from listFolders before sending, so the size check
                // below sees the new count.
                case DEL:
                    int position = message.arg1;
                    folderAdapter.notifyItemRemoved(position);
                    folderAdapter.notifyItemRangeChanged(0, listFolders.size());
                    if (listFolders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerFolders;
    private EmptyView emptyView;
    private DaoManager daoManager;
    private List<Folder> listFolders;
    private FolderAdapter folderAdapter;
    private FolderMoreView folderMoreView;
    /**
     * Index of the row whose more menu was last opened; -1 means the input dialog creates a folder
     * instead of renaming.
     */
    private int selectPos = -1;
    /**
     * Reused for each outgoing message and replaced with a new Message before each send.
     */
    private Message msg;
    public BasePopupView inputPopupView;//输入对话框

    @Override
    public void setContentView() {
        layout = R.layout.fragment_folder;
    }

    @Override
    public void initViews() {
        // Uses view, so initViews has to run after the layout set in setContentView is inflated.
        emptyView = view.findViewById(R.id.emptyView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerFolders = view.findViewById(R.id.recyclerFolders);
        folderMoreView = new FolderMoreView(getActivity());
    }

    @Override
    public void initDatas() {
        userBean = UserContants.userBean;
        // Hidden until setFolderLists knows whether the list is empty.
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_folder);
        emptyView.setEmptyTxt("没有文件");
        daoManager = DaoManager.getInstance(getActivity());
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerFolders.setLayoutManager(linearLayoutManager);
        recyclerFolders.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
        setFolderLists();
    }

    /**
     * Replaces listFolders and the adapter instead of updating them, so any position held from
     * before may point at a different folder afterwards.
     */
    private void setFolderLists() {
        listFolders = daoManager.getFolders(true);
        // A null result becomes an empty list, so the adapter and every size check get a list to
        // work on.
        if (listFolders == null) {
            listFolders = new ArrayList<>();
        }
        if (listFolders.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        folderAdapter = new FolderAdapter(listFolders, getActivity(), this, this);
        recyclerFolders.setAdapter(folderAdapter);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        /**
         * 文件操作监听
         */
        folderMoreView.setOnFolderMoreListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void ResumeDatas() {
        changeUser();
    }

    /**
     * Empties the visible list at once, so the previous user's folders are gone while the reload
     * waits 100 ms on the handler.
     */
    public void changeUser() {
        if (isChangeUser()) {
            listFolders.clear();
            folderAdapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFolderLists();
                }
            }, 100L);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads after a 500 ms delay, then stops the spinner; the reload itself is the same full
        // rebuild used on first load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFolderLists();
                swipeRefresh.setRefreshing(false);
            }
        }, 500L);
    }

    @Override
    public void OnItemClick(View view, int position) {
        /**
         * 根据目录id查询文件
         */
        if (position >= 0 && position <= listFolders.size() - 1) {
            intent = new Intent(getActivity(), FolderDocActivity.class);
            intent.putExtra("folderId", listFolders.get(position).getID());
            Jump(intent);
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void onClickMore(View view, int position) {
        // The row index is stored before the popup opens, because the rename and delete callbacks
        // read selectPos and not the row.
        if (position >= 0 && position < listFolders.size()) {
            selectPos = position;
            new XPopup.Builder(getActivity()).asCustom(folderMoreView).show();
            folderMoreView.setFolderName(listFolders.get(selectPos).getName());
        }
    }

    /**
     * 创建文件目录
     */
    public void createFolder() {
        selectPos = -1;
        addEditDialog(null);
    }

    /**
     * A null title opens an empty field for a new folder, while a name prefills it for a rename.
     * autoDismiss(false) keeps the popup open on confirm, so a rejected name leaves the dialog up
     * and it is closed by hand only once the name passes.
     */
    public void addEditDialog(String title) {
        inputPopupView = new XPopup.Builder(getActivity())
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm("文件名称", null, title, "文件名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String folderName) {
                                if (!StringUtils.isEmpty(folderName)) {
                                    Folder sameNameFolder = daoManager.getFolderByName(folderName);
                                    /**
                                     * 重命名不能使用已经存在的名称
                                     * 新增不能使用已经存在的名称
                                     */
                                    if (sameNameFolder != null) {
                                        // Folders with ids 1 and 2 are system folders, so their
                                        // names are blocked for both create and rename.
                                        if (sameNameFolder.getID() <= 2) {
                                            ToastUtils.show(getActivity(), "系统文件名称不可使用");
                                            return;
                                        }
                                        // Blocks the name when creating (selectPos below 0), or
                                        // when renaming and the name belongs to another folder.
                                        if (selectPos < 0 || (selectPos > -1 && selectPos < listFolders.size() && !sameNameFolder.getID().equals(listFolders.get(selectPos).getID()))) {
                                            ToastUtils.show(getActivity(), "文件名称已存在");
                                            return;
                                        }
                                        // Renaming a folder to its own current name is refused, so
                                        // no needless database write happens.
                                        if (selectPos > -1 && selectPos < listFolders.size() && sameNameFolder.getID().equals(listFolders.get(selectPos).getID())) {
                                            ToastUtils.show(getActivity(), "文件名称未改变");
                                            return;
                                        }
                                    }
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    msg = new Message();
                                    /**
                                     * selectPos小于0时新建，否则重命名
                                     */
                                    if (selectPos < 0) {
                                        Folder folder = daoManager.createFolder(folderName);
                                        if (folder != null) {
                                            msg.what = ADD;
                                            msg.obj = folder;
                                            handler.sendMessage(msg);
                                            ToastUtils.show(getActivity(), "创建成功");
                                        } else {
                                            ToastUtils.show(getActivity(), "创建失败");
                                        }
                                    } else {
                                        // Once renamed, the folder goes to the front. Inserting at
                                        // 0 pushes the old entry from selectPos to selectPos + 1,
                                        // e.g. from 2 to 3, so that index is removed.
                                        Folder folder = daoManager.updateFolder(listFolders.get(selectPos).getID(), folderName);
                                        if (folder != null) {
                                            listFolders.add(0, folder);
                                            listFolders.remove(selectPos + 1);
                                            msg.what = UPDATE;
                                            msg.arg1 = selectPos;
                                            handler.sendMessage(msg);
                                            ToastUtils.show(getActivity(), "保存成功");
                                        } else {
                                            ToastUtils.show(getActivity(), "保存失败");
                                        }
                                    }
                                } else {
                                    ToastUtils.show(getActivity(), "请输入文件名称");
                                }
                            }
                        }, 10)
                .setConfirmText("保存")
                .show();
    }

    @Override
    public void onFolderRename() {
        if (selectPos > -1 && selectPos < listFolders.size()) {
            /**
             * 系统文件夹不可重命名
             */
            if (listFolders.get(selectPos).getID() != 2 && listFolders.get(selectPos).getID() != 1) {
                addEditDialog(listFolders.get(selectPos).getName());
            }
        }
    }

    @Override
    public void onFolderDelete() {
        if (selectPos > -1 && selectPos < listFolders.size()) {
            // Tags the shared confirm dialog, so onDialogConfirm knows this confirmation means
            // delete.
            dialogType = 1;
            showDialog("删除提醒", "确定要删除此文件", null, "删除", R.color.color_red);
        }
    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            /**
             * 删除文件时，文件夹需要为空
             */
            if (daoManager.delFolder(listFolders.get(selectPos).getID())) {
                listFolders.remove(selectPos);
                ToastUtils.show(getActivity(), "删除成功");
                msg = new Message();
                msg.arg1 = selectPos;
                msg.what = DEL;
                handler.sendMessage(msg);
            } else {
                ToastUtils.show(getActivity(), "此文件含有内容，不可删除");
            }
        }
    }

    /**
     * Lets outside code sync one folder by id: if it is listed and still exists, it moves to the
     * top; if it is listed but gone, it is removed; if it is new, it is added at the top. If it is
     * neither listed nor stored, no message is sent.
     */
    public void updateFolders(long folderId) {
        if (folderId > 0) {
            int folderPos = getFolderPos(folderId);
            Folder folder = daoManager.getFolder(folderId);
            msg = new Message();
            if (folderPos > -1) {
                if (folder != null) {
                    // Same insert-then-remove step as the rename path, so the fresh copy sits at 0
                    // and the stale one, shifted to folderPos + 1, is dropped.
                    listFolders.add(0, folder);
                    listFolders.remove(folderPos + 1);
                    msg.what = UPDATE;
                    msg.arg1 = folderPos;
                    handler.sendMessage(msg);
                } else {
                    /**
                     * 文件夹已不存在，从列表中移除
                     */
                    listFolders.remove(folderPos);
                    msg.arg1 = folderPos;
                    msg.what = DEL;
                    handler.sendMessage(msg);
                }
            } else {
                if (folder != null) {
                    msg.what = ADD;
                    msg.obj = folder;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Linear search for the first row with this id, returning -1 when there is no match or the
     * list is not yet loaded. The Long id is unboxed for the == comparison.
     */
    private int getFolderPos(long folderId) {
        if (listFolders != null) {
            int len = listFolders.size();
            for (int i = 0; i < len; i++) {
                if (listFolders.get(i).getID() == folderId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
