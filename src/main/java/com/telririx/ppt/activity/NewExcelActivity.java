/*
 * Lists spreadsheet templates, with a blank entry fixed at position 0 and server templates
 * appended after it, and creates a new spreadsheet document either from a tapped entry or from a
 * file the user picks. Both paths go through createNewXlsx. It records or finds a document in
 * DaoManager, stores type, selectPos, filePath and xlsxId in fields, and then requests storage
 * permissions. onPermission reads those fields to start XlsxEditorActivity and finish, so they
 * must be set before initPermissions is called. permissionType chooses between opening the editor
 * (1) and opening the file picker (2). isCreate blocks further item taps until a delayed
 * CREATEXLSX message clears it.
 */
package com.telririx.ppt.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.bean.TemplateListsBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UriUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.ExcelModelAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class NewExcelActivity extends BaseActivity implements OnRecyclerViewItemClickListener  {

    /*操作消息 */
    private static final int CREATEXLSX = 10001;
    /**
     * Request code passed to Jump with the picker intent and matched again in onActivityResult.
     */
    private static final int IMPORTXLSX = 10002;
    /**
     * Handles template-list results (what 1) and the delayed CREATEXLSX reset; the network
     * callback hands data over through it instead of touching the adapter directly.
     */
    private Handler handler;
    private Message msg;
    private long folderId;             //文件夹Id
    /**
     * True while a creation is in progress; OnItemClick returns early while it is set. It is
     * cleared 200 or 500 ms later by CREATEXLSX, or at once if the import throws.
     */
    private boolean isCreate = false;
    private TextView tvLocation;
    private RelativeLayout rlLocation;
    private View headerView;
    private ListView lvNewExcels;

    /**
     * Document types searched when checking whether an imported file's title already exists.
     */
    private List<Integer> listXlsxTypes;
    /**
     * Positions from OnItemClick and selectPos index into this list, so the blank entry must stay
     * at index 0.
     */
    private List<TemplateBean> listTemplates;
    private TemplateBean emptyTemp;
    private ExcelModelAdapter excelModelAdapter;
    private DaoManager daoManager;
    /**
     * Id of the newly created document, or of the existing one being overwritten; sent to the
     * editor as "docId" and in the update event.
     */
    private long xlsxId;
    private String filePath;
    /**
     * type 0 means created from the list and 1 means imported; selectPos is -1 for imports.
     */
    private int type,selectPos;
    private String importTitle;

    //分页列表
    private int page = 1;
    /**
     * Sent as strings in the template request; page is not advanced in this class, so Refresh asks
     * for the same page again.
     */
    private int num = 19;
    private int recommend = 1;
    private TemplateListsBean templateListsBean;

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.rlLocation:
                 ToastUtils.show(this,"暂不支持更改目录");
                 break;
         }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_excel);
    }

    @Override
    public void initViews() {
        lvNewExcels = (ListView)findViewById(R.id.lvNewExcels);
        headerView = LayoutInflater.from(this).inflate(R.layout.new_excel_header,null);
        tvLocation = (TextView)headerView.findViewById(R.id.tvLocation);
        rlLocation = (RelativeLayout)headerView.findViewById(R.id.rlLocation);
        // The header goes above all template rows, so it scrolls with the list.
        lvNewExcels.addHeaderView(headerView);

    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.new_excel));
        // Falls back to DaoManager.DEFALUTFOLDER when the caller passes no folder.
        folderId = getIntent().getLongExtra("folderId",DaoManager.DEFALUTFOLDER);
        daoManager = DaoManager.getInstance(this);
        listTemplates = new ArrayList<>();
        // Added before the adapter is built so the blank sheet is always the first row.
        addEmptyXlsx();
        excelModelAdapter = new ExcelModelAdapter(listTemplates,this);
        lvNewExcels.setAdapter(excelModelAdapter);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        templateListsBean = (TemplateListsBean) msg.obj;
                        // Entries are appended only for a non-null bean with state code 0 and
                        // non-empty data; the adapter is refreshed in every case.
                        if (templateListsBean != null){
                            if (templateListsBean.getStateCode() == 0){
                                if (templateListsBean.getData() != null && templateListsBean.getData().size()>0){
                                   listTemplates.addAll(templateListsBean.getData());
                                }
                            }
                        }
                        excelModelAdapter.notifyDataSetChanged();
                        break;
                    case CREATEXLSX:
                        isCreate = false;
                        break;
                }
            }
        };
    }

    /**
     * 空白工作表在列表第一个
     */
    private void addEmptyXlsx(){
        emptyTemp = new TemplateBean();
        emptyTemp.setName("空白工作表");
        emptyTemp.setDescription("空白工作表");
        // Id 0 marks the blank sheet. Only ids above 0 trigger the VIP check and a "templateId"
        // extra.
        emptyTemp.setId(0);
        listTemplates.add(emptyTemp);
    }

    @Override
    public void setDatas() {
        listXlsxTypes = new ArrayList<>();
        listXlsxTypes.add(Config.XLSXTYPE);
        listXlsxTypes.add(Config.XLSXCLOUDTYPE);
        getTemplateLists();
    }

    private void getTemplateLists() {
        params = new HashMap<>();
        params.put("order","recommendTime");
        params.put("page",""+page);
        params.put("num",""+num);
        params.put("recommend",""+recommend);
        // The body type, not the request code 2, is what onSuccess uses to route the response.
        sendParams(apiAskService.templateLists(params),2);
    }

    @Override
    public void setListener() {
         rlLocation.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int reCode) {
        super.onSuccess(response, reCode);
        msg = new Message();
        // Any other body leaves what at 0, which the handler ignores.
        if (response.body() instanceof TemplateListsBean){
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void OnItemClick(View view, int possition) {
        if (isCreate) return;
        if (possition >=0 && possition < listTemplates.size()){
            // When UserContants.userBean is null, the VIP check is skipped and creation goes
            // ahead.
            if (listTemplates.get(possition).getId() > 0){
                if (!isVip() && UserContants.userBean != null){//判断VIP
                    showVipDialog("此模板VIP用户独享","TP");
                    return;
                }
            }
            // Passes filePath null, so importTitle stays empty and no duplicate-title lookup
            // happens.
            createNewXlsx(0,possition,null);
        }
    }

    private void createNewXlsx(int type,int selectPos,String filePath) {
        isCreate = true;
        this.type = type;
        this.filePath = filePath;
        importTitle = "";
        if (!StringUtils.isEmpty(filePath)){
            importTitle = new File(filePath).getName();
            // Only the last extension is removed: "report.final.xlsx" gives "report.final". A name
            // like ".xlsx" becomes empty and is then treated as having no title.
            if (!StringUtils.isEmpty(importTitle) && importTitle.lastIndexOf(".") > -1){
                importTitle = importTitle.substring(0,importTitle.lastIndexOf("."));
            }
        }

        if (!StringUtils.isEmpty(importTitle)){
            Docs excelDoc = daoManager.getDocByTitle(importTitle,listXlsxTypes);
            // A document with the same title among both spreadsheet types triggers the overwrite
            // prompt instead of a new record. isCreate is reset after 200 ms whatever the user
            // answers.
            if (excelDoc != null){
                xlsxId = excelDoc.getID();
                showImportDialog(excelDoc);
                handler.sendEmptyMessageDelayed(CREATEXLSX,200);
                return;
            }
        }

        //第一次创建或是创建新文件
        xlsxId = daoManager.createDoc(importTitle,folderId,Config.XLSXTYPE);
        this.selectPos = selectPos;
        // A non-positive id counts as failure: nothing opens, and only the busy flag is reset.
        if (xlsxId <= 0){
            handler.sendEmptyMessageDelayed(CREATEXLSX,200);
            return;
        }

        if (!StringUtils.isEmpty(filePath)){
            addHandle("xlsx_import");
        }else {
            addHandle("xlsx_create");
        }
        // Tells onPermission to open the editor with the fields set above once permissions are
        // handled.
        permissionType = 1;
        initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
        handler.sendEmptyMessageDelayed(CREATEXLSX,500);
    }

    @Override
    protected void onCompletePermission() {
        // Resets the mode, so a later onPermission does nothing until a path sets it again.
        permissionType = 0;
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1){
            intent = new Intent(this,XlsxEditorActivity.class);
            intent.putExtra("themeR",Config.SHEETR);
            intent.putExtra("themeG",Config.SHEETG);
            intent.putExtra("themeB",Config.SHEETB);
            intent.putExtra("themeA",Config.SHEETA);
            intent.putExtra("docId",xlsxId);
            // Only a real template (id above 0) adds "templateId"; the blank entry opens with just
            // the document id. The selectPos check guards against the -1 used by imports.
            if (type == 0){//创建
                if (selectPos >= 0 && listTemplates.get(selectPos).getId() > 0){
                    intent.putExtra("templateId", listTemplates.get(selectPos).getId());
                }
            }else if (type == 1){
                if (!StringUtils.isEmpty(filePath)){
                    intent.putExtra("filePath",filePath);
                }
            }
            // Starts the editor, announces the new document and closes this screen, in that order.
            Jump(intent);
            sendUpdteUI();
            finish();
        }else if (permissionType == 2){
            importFile();
        }
    }

    private void sendUpdteUI(){
        DocEventMsg eventMsg = new DocEventMsg();
        // Posts type 8002 with xlsxId on the default EventBus; the pdf screen posts the same type
        // after creating its document.
        eventMsg.setType(8002);
        eventMsg.setDocId(xlsxId);
        EventBus.getDefault().post(eventMsg);
    }

    @Override
    public void OnItemLongClick(View view, int possition) {

    }

    @Override
    public void Refresh() {
        getTemplateLists();
    }

    @Override
    public void ResumeDatas() {

    }

    /******导入******/


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_doc, menu);
        //修改导航栏导入的颜色、排版
        MenuItem item = menu.findItem(R.id.action_import);
        if(item!=null){
            // Two trailing spaces are appended before styling, and both spans cover the whole
            // padded title.
            SpannableString itemTitle = new SpannableString(item.getTitle()+"  ");
            itemTitle.setSpan(new RelativeSizeSpan(1.1f),0,itemTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color363636)),0,itemTitle.length(),0);
            item.setTitle(itemTitle);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_import:
                //导入excel文件
                setLoginUser();
                // setLoginUser runs first so userBean reflects the stored login before the checks.
                // The order is: no user opens login, a non-VIP user sees the dialog, and only a
                // VIP reaches the picker.
                if (UserContants.userBean == null) {//若本地没有用户数据，则先登录
                    login(LoginActivity.class);
                }else if  (!isVip()){//判断VIP
                    showVipDialog("此功能VIP用户独享","I");
                } else {
                    // Mode 2 makes onPermission open the file picker instead of the editor.
                    permissionType = 2;
                    initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
        }
        return true;
    }

    public void importFile() {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The broad application type is narrowed to xls and xlsx by EXTRA_MIME_TYPES.
        // CATEGORY_OPENABLE limits results to URIs whose content can be opened.
        intent.setType("application/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES,new String[]{
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Jump(intent, IMPORTXLSX);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Cancelled or failed picks are ignored silently.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case IMPORTXLSX:
                    importXlsx(data);
                    break;
            }
        }
    }

    private void importXlsx(Intent data) {
        if (data == null) {
            ToastUtils.show(this,"选择文件错误！");
            return;
        }
        try {
            // The returned URI is turned into a file path. An empty path or a missing file is
            // rejected before any size check.
            String filePath = UriUtils.getFileAbsolutePath(this,data.getData());
            if (TextUtils.isEmpty(filePath) || !FileUtils.isFileExist(filePath)){
                ToastUtils.show(this,"选择文件不存在");
                return;
            }
            // The limit is 9.5 × 1024 × 1024 = 9,961,472 bytes, matching the dialog's 9.5MB; a
            // 10,000,000-byte file is rejected. Both dialog listeners do nothing, so it only
            // informs.
            if (new File(filePath).length() > 9.961472E06){
                new XPopup.Builder(this).asConfirm("操作提醒", "选择文档限制9.5MB以内", "",
                        "确定", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, true).show();
                return;
            }
            // Import mode with no list position; the title and duplicate check come from the path.
            createNewXlsx(1,-1,filePath);
        }catch (Exception e){
            // Clears the busy flag in case createNewXlsx had set it before throwing.
            isCreate = false;
            ToastUtils.show(this,"导入失败！");
        }
    }

    /**
     * 展示导入对话框
     */
    private void showImportDialog(Docs docs){
        // Called only from the import path, so type is 1 here. The folder name is shown only when
        // the existing document sits in another folder that is not the recycle folder.
        String showStr = KeyUtils.getDocPrefix(type);
        if (folderId != docs.getFolderId() && docs.getFolderId() != DaoManager.RECYCLEFOLDER){
            showStr += "已存在“"+docs.getFolder().getName()+"”文件下，是否覆盖？";
        }else {
            showStr += "已存在，是否覆盖？";
        }

        new XPopup.Builder(this).asConfirm("操作提醒", showStr,
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming reuses the existing id: a recycled document is moved into the
                        // current folder, its status is set to 0, its title is rewritten, and then
                        // the editor opens through the normal permission path.
                        if (docs.getFolderId() == DaoManager.RECYCLEFOLDER){
                            daoManager.updateDocFolder(xlsxId,folderId);
                        }
                        daoManager.updateDocStatus(xlsxId,0);
                        daoManager.saveDocTitle(xlsxId,importTitle);
                        addHandle("xlsx_import");
                        permissionType = 1;
                        initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling deletes only a copy of the picked file in the app's cache; the
                        // user's own file and the existing doc are left as they were.
                        if (FileUtils.isFileExist(filePath) && UriUtils.isCacheCopy(NewExcelActivity.this, filePath)){
                            FileUtils.deleteFile(filePath);
                        }
                    }
                }).show();
    }
}
