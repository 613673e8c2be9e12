/*
 * Lets the user pick a folder for the document given by the docId extra. The tag extra sets the
 * wording (default 移动), and 恢复 adds a recovery step. Folders come from DaoManager and are shown
 * through FolderAdapter. A valid item click opens a confirm dialog, and onDialogConfirm then
 * updates the document's folder, posts a DocEventMsg and closes. The menu's new-folder action
 * opens an input popup; an unused name becomes a folder that is added to the top of the list
 * through the handler, and a FolderEventMsg is posted.
 */
package com.telririx.ppt.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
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
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.event.FolderEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.view.EmptyView;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.FolderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件夹列表
 */
public class FolderListsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,OnRecyclerViewItemClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerFolders;
    private EmptyView emptyView;

    private DaoManager daoManager;
    private List<Folder> listFolders;
    private FolderAdapter folderAdapter;

    /**
     * Loaded only when docId is above 0. While it is null, item clicks do nothing and the recovery
     * step is skipped.
     */
    private Docs doc;
    private long docId;
    /**
     * Stores the clicked index between OnItemClick and onDialogConfirm; it stays -1 until a folder
     * is picked.
     */
    private int selectPos=-1;
    private String tag="移动";
    /**
     * The document-type prefix is shown in the 'already in this folder' toast.
     */
    private String name; // 文档类型前缀

    private Message msg;
    private static final int ADD=10001;

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==ADD){
                Folder folder=(Folder) msg.obj;
                if(folder==null){
                    return;
                }
                // New folders go to index 0. Every later item shifts by one, so the range change
                // rebinds them all; with 3 folders, the new size is 4 and positions 0 to 3 are
                // refreshed.
                listFolders.add(0,folder);
                // The first folder created from an empty list has to hide the empty view, or it
                // would cover the new row.
                if(emptyView.getVisibility()==View.VISIBLE){
                    emptyView.setVisibility(View.GONE);
                }
                folderAdapter.notifyItemInserted(0);
                recyclerFolders.scrollToPosition(0);
                folderAdapter.notifyItemRangeChanged(0,listFolders.size());
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_folder_lists);
    }

    @Override
    public void initViews() {
        emptyView=(EmptyView)findViewById(R.id.emptyView);
        swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        recyclerFolders=(RecyclerView)findViewById(R.id.recyclerFolders);
    }

    @Override
    public void initDatas() {
        tag=getIntent().getStringExtra("tag");
        // The default of 0 means no document is loaded, so every item click is ignored.
        docId=getIntent().getLongExtra("docId",0);
        if(!StringUtils.isEmpty(tag)){
            setTitle(tag+"到文件");
        }else{
            tag="移动";
            setTitle(getString(R.string.move_folder));
        }
        // Hidden here; setFolderLists shows it once it knows whether the list is empty.
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.mipmap.icon_empty_folder);
        emptyView.setEmptyTxt("没有文件");
        daoManager = DaoManager.getInstance(this);
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        linearLayoutManager=new LinearLayoutManager(this);
        recyclerFolders.setLayoutManager(linearLayoutManager);
        recyclerFolders.setItemAnimator(new DefaultItemAnimator());
        // The prefix is taken from the document type, so it is set only when the document exists.
        if(docId>0){
            doc=daoManager.getDoc(docId);
            if (doc != null) {
                name=KeyUtils.getDocPrefix(doc.getType());
            }
        }
    }

    @Override
    public void setDatas() {
        setFolderLists();
    }

    private void setFolderLists() {
        listFolders=daoManager.getFolders(false);
        // A null result is replaced with an empty list, so size checks and the adapter always have
        // a list to use.
        if(listFolders==null){
            listFolders=new ArrayList<>();
        }
        if(listFolders.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        // Each call builds a new list and adapter. After a refresh, the handler and click code use
        // the reloaded list through the field.
        folderAdapter=new FolderAdapter(listFolders,this,this,null);
        recyclerFolders.setAdapter(folderAdapter);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_new_folder: //新建文件夹
                addEditDialog();
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The reload runs on the handler after 500 ms, and the refresh spinner is stopped once the
        // new adapter is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFolderLists();
                swipeRefresh.setRefreshing(false);
            }
        },500);
    }

    @Override
    public void OnItemClick(View view, int i) {
        // Clicks outside the list range, or with no document loaded, are ignored.
        if(i<0||i>listFolders.size()-1||doc==null){
            return;
        }
        // If the document is already in the picked folder, the user gets a toast and no dialog.
        if(doc.getFolderId()==listFolders.get(i).getID()){
            ToastUtils.show(this,name+"已位于当前文件下");
            return;
        }
        selectPos=i;
        // dialogType 1 tells onDialogConfirm that this dialog belongs to the move/restore flow.
        dialogType=1;
        showDialog(tag+"提醒","确定要"+tag+"到‘"+listFolders.get(selectPos).getName()+"’文件下",null,null,0);
    }

    @Override
    protected void onDialogConfirm() {
        if(dialogType==1){
            // selectPos still indexes the same list, because the dialog came from a click on it.
            daoManager.updateDocFolder(docId,listFolders.get(selectPos).getID());
            ToastUtils.show(this,tag+"成功");
            DocEventMsg docEventMsg=new DocEventMsg();
            // Type 8004 is posted after the database update, so a subscriber that reads the
            // document finds its new folder.
            docEventMsg.setType(8004);
            docEventMsg.setDocId(docId);
            EventBus.getDefault().post(docEventMsg);
            // Only the 恢复 tag with a loaded document runs addHandle, and only when the document
            // type has a non-empty recovery type.
            if(tag.equals("恢复")&&doc!=null){
                String recoveryType=KeyUtils.getRecoveryType(doc.getType());
                if(!StringUtils.isEmpty(recoveryType)){
                    addHandle(recoveryType);
                }
            }
            finish();
        }
    }

    @Override
    public void OnItemLongClick(View view, int i) {

    }

    public BasePopupView inputPopupView;

    public void addEditDialog() {
        // Confirm does not close the popup, so an empty or taken name leaves it open for another
        // try; the back key also does not close it.
        inputPopupView=new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm("文件名称",null, null, "文件名称", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        if(!StringUtils.isEmpty(text)){
                            // A name matching an existing folder is rejected, with a separate
                            // message for system folders.
                            Folder sameNameFolder=daoManager.getFolderByName(text);
                            if(sameNameFolder!=null){
                                // ID 不大于 2 的是系统文件夹
                                if(sameNameFolder.getID()<=2L){
                                    ToastUtils.show(FolderListsActivity.this,"系统文件名称不可使用");
                                }else{
                                    ToastUtils.show(FolderListsActivity.this,"文件名称已存在");
                                }
                            }else{
                                // The popup is closed before creation, so it is already gone even
                                // if createFolder fails.
                                if(inputPopupView!=null){
                                    inputPopupView.dismiss();
                                }

                                msg=new Message();
                                // A null folder means creation failed; the message is then not
                                // sent and no event is posted.
                                Folder folder=daoManager.createFolder(text);
                                if(folder!=null){
                                    msg.what=ADD;
                                    msg.obj=folder;
                                    handler.sendMessage(msg);
                                    FolderEventMsg folderEventMsg=new FolderEventMsg();
                                    // Type 9001 carries the new folder's id to any subscriber.
                                    folderEventMsg.setType(9001);
                                    folderEventMsg.setFolderId(folder.getID());
                                    EventBus.getDefault().post(folderEventMsg);
                                    ToastUtils.show(FolderListsActivity.this,"创建成功");
                                }else{
                                    ToastUtils.show(FolderListsActivity.this,"创建失败");
                                }
                            }
                        }else{
                            ToastUtils.show(FolderListsActivity.this,"请输入文件名称");
                        }
                    }
                },10)
                .setConfirmText("保存")
                .show();
    }
}
