/*
 * Lets the user start a new spreadsheet, from a template list, from a blank sheet or from an
 * imported xls/xlsx file. Templates come from a JSON cache file while it is under two hours old,
 * otherwise from the template service. In that case onSuccess posts the response to the handler,
 * which builds the adapter and rewrites the cache. createXlsx and the overwrite dialog create or
 * reuse a Docs record, set its type from the file extension, and copy non-xlsx files into the
 * user's folder. goEdit then opens the matching editor, posts an update event and finishes this
 * screen.
 */
package com.telririx.ppt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.BannerItemBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.bean.TemplateSelectBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.doclib.utils.UriUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.SelectTempAdapter;
import com.telririx.ppt.listener.OnTempItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Acts as its own listener for template row clicks, pull-to-refresh and the adapter's template
 * callbacks (search, more, banner, create), so the adapter is always built with this activity
 * passed in three times.
 */
public class NewXlsxActivity extends BaseActivity implements
                OnRecyclerViewItemClickListener,SwipeRefreshLayout.OnRefreshListener,OnTempItemListener{



        private SwipeRefreshLayout swipeRefresh;
        private RecyclerView recyclerDocs;
        private SelectTempAdapter tempAdapter;
        private Button btnGoVip;
        private long folderId;


        /**
         * Blocks a second createXlsx call: it is set just before the record is created and cleared
         * by the CREATEXLSX message sent 500 ms later.
         */
        private boolean isCreate = false;

        /**
         * Query values sent with every template request; the constructor fixes them to
         * recommendation order, page 1, 40 items.
         */
        private String order;
        private int page;
        private int num;



        private DaoManager daoManager;
        /**
         * filePath, filePrefix and importTitle carry state from createXlsx into the dialog
         * callbacks, copyFile and goEdit; filePrefix keeps the dot, e.g. ".xls".
         */
        private String filePath,filePrefix;
        private String importTitle;
        /**
         * Id of the record being created or overwritten; goEdit, copyFile and sendUpdteUI all read
         * it rather than taking a parameter.
         */
        private long docId;

        /**
         * Kept in step with the adapter's template list so OnItemClick can turn a row position
         * into a template id.
         */
        private List<TemplateBean> listTemps;
        private TemplateSelectBean templateSelectBean;
        /**
         * Both constants are 3, so the "type" and "categoryId" request fields carry the same
         * value.
         */
        private static final int XLSXCATEGORYID = 3;
        private static final int XLSXTYPE = 3;

        /**
         * CREATEXLSX is used as a handler message code and IMPORTXLSX as the file picker's request
         * code.
         */
        private static final int CREATEXLSX = 20001;
        private static final int IMPORTXLSX = 20002;

        public NewXlsxActivity(){
            order = "recommendTime";
            page = 1 ;
            num = 40;

        }


        private Message msg;
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        templateSelectBean = (TemplateSelectBean) msg.obj;
                        // Only a state code of 0 with data replaces the list and the cache; any
                        // other reply leaves the current list, but the spinner below still stops.
                        if(templateSelectBean != null && templateSelectBean.getStateCode() == 0 && templateSelectBean.getData() != null) {
                            tempAdapter = new SelectTempAdapter(templateSelectBean.getData().getTemp(),templateSelectBean.getData().getBannerItem(),XLSXTYPE, NewXlsxActivity.this,NewXlsxActivity.this,NewXlsxActivity.this);
                            recyclerDocs.setAdapter(tempAdapter);

                            // listTemps is refilled from the same list the adapter got, so click
                            // positions match the new rows.
                            listTemps.clear();
                            listTemps.addAll(templateSelectBean.getData().getTemp());


                            setCacheJson();
                        }
                        swipeRefresh.setRefreshing(false);
                        break;
                    case NewXlsxActivity.CREATEXLSX:
                        isCreate = false;
                        break;
                    default:
                        break;
                }
            }
        };

    /**
     * Stamps the data with the current time before writing it. getTemplateLists later compares
     * that timestamp with the clock to decide if the file is still fresh. The old file is deleted
     * and the new JSON written with append set to false.
     */
    private void setCacheJson(){
        templateSelectBean.getData().setTimestamp(TimeUtils.getCurrentTime());
        if(FileUtils.isFileExist(Config.jsonCachePath + "xlsx_lists.json")){
            FileUtils.deleteFile(Config.jsonCachePath + "xlsx_lists.json");
        }
        FileUtils.writeFile(Config.jsonCachePath + "xlsx_lists.json",new Gson().toJson(templateSelectBean.getData()),false);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnGoVip:
                setLoginUser();
                if(UserContants.userBean == null){
                    login(LoginActivity.class);
                    return;
                }

                Jump(VipRechargeActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * A null or empty filepath creates a blank sheet with an empty title; otherwise the file is
     * imported under its name without extension.
     */
    private void createXlsx(String filepath){

        if(isCreate) return;

        filePath = filepath;
        importTitle = "";
        filePrefix = "";

        // Splits the file name at its last dot, so "report.v2.xls" gives the title "report.v2" and
        // the prefix ".xls". A name with no dot keeps the whole name as the title and has no
        // prefix.
        if(!StringUtils.isEmpty(filepath)){//导入excel
            importTitle = new File(filepath).getName();
            if(!StringUtils.isEmpty(importTitle)){
                if(importTitle.lastIndexOf(".") > -1){
                    filePrefix =importTitle.substring(importTitle.lastIndexOf("."));
                    importTitle =importTitle.substring(0,importTitle.lastIndexOf("."));
                }

            }
        }




        // When a record of the same title exists among the types KeyUtils.getDocTypes returns,
        // nothing is created here and isCreate stays false; the dialog decides.
        if(!StringUtils.isEmpty(importTitle)){//导入，判断相同文件名是否存在xlsx
            Docs doc = daoManager.getDocByTitle(importTitle, KeyUtils.getDocTypes(Config.XLSXCLOUDTYPE));
            if(doc != null){//同名文档已存在
                docId = doc.getID();
                showImportDialog(doc);
                return;
            }
        }



        int type = Config.XLSXTYPE;
        isCreate = true;
        // "data.XLSX" lowercases to ".xlsx" and keeps XLSXTYPE. "data.xls" gets XLSXCLOUDTYPE. A
        // blank sheet, or a file with no extension, has no prefix and keeps XLSXTYPE.
        if(!StringUtils.isEmpty(filePrefix) && !filePrefix.toLowerCase().equals(".xlsx")){
            type = Config.XLSXCLOUDTYPE;
        }

        docId = daoManager.createDoc(importTitle,folderId,type);

        if(!StringUtils.isEmpty(filepath)){//导入excel
            // Only the cloud type is copied into the user folder; an .xlsx path is instead handed
            // to the editor through the filePath extra in goEdit.
            if(type == Config.XLSXCLOUDTYPE){
                copyFile();//xls导入到本地

            }

            addHandle("xlsx_import");
        }else{//新建xlsx
            addHandle("xlsx_create");
        }

        // goEdit finishes the activity, after which the CREATEXLSX message only clears the flag.
        goEdit(0);
        handler.sendEmptyMessageDelayed(NewXlsxActivity.CREATEXLSX,500);
    }

    private void showImportDialog(Docs doc){
        String msg = KeyUtils.getDocPrefix(Config.XLSXCLOUDTYPE);
        // Folder id 2 is handled like the current folder in the message, and on confirm a record
        // in folder 2 is moved into folderId; a record elsewhere stays in its folder.
        if(folderId == doc.getFolderId() || doc.getFolderId() == 2){
            msg += "已存在，是否覆盖？";
        }else{
            msg += "已存在“" + doc.getFolder().getName() +"”文件下，是否覆盖？";
        }

        new XPopup.Builder(this)
                .asConfirm("操作提醒", msg, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if(doc.getFolderId() == 2){
                            daoManager.updateDocFolder(docId,folderId);
                        }

                        // Resetting status to 0 and saving the title reuse the existing record in
                        // place of a new one, so docId keeps pointing at it.
                        daoManager.updateDocStatus(docId,0);//导入后，重置状态状态为0

                        daoManager.saveDocTitle(docId,importTitle);//取得doc更新文件名

                        addHandle("xlsx_import");

                        // The dialog only opens for imports that produced a title.
                        if(filePrefix.toLowerCase().equals(".xlsx")){
                            // Re-typing the reused record decides which editor goEdit opens; the
                            // non-xlsx branch also copies the file over the record's stored copy.
                            daoManager.updateDocType(docId,Config.XLSXTYPE);

                        }else{

                            daoManager.updateDocType(docId,Config.XLSXCLOUDTYPE);
                            copyFile();

                        }
                        // 30001 reaches only KdocsActivity, as its "type" extra; the xlsx editor
                        // branch does not pass it on.
                        goEdit(30001);

                    }

                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Declining the overwrite deletes the file at filePath only when it is a copy
                        // in the app's cache; the user's own picked file stays.
                        if(FileUtils.isFileExist(filePath) && UriUtils.isCacheCopy(NewXlsxActivity.this, filePath)){
                            FileUtils.deleteFile(filePath);
                        }
                    }
                })
                .show();
    }



    /**
     * If the record cannot be read back, the method returns without posting the event or closing
     * this screen.
     */
    private void goEdit(int from){
        Docs doc = daoManager.getDoc(docId);
        if(doc == null) return;
        // The xlsx editor gets the sheet theme colour parts and, for imports, the source path;
        // every other type goes to KdocsActivity with the caller's code.
        if(doc.getType() == Config.XLSXTYPE) {
                intent = new Intent(this, XlsxEditorActivity.class);
                intent.putExtra("themeR",Config.SHEETR);
                intent.putExtra("themeG",Config.SHEETG);
                intent.putExtra("themeB",Config.SHEETB);
                intent.putExtra("themeA",Config.SHEETA);

                if(!StringUtils.isEmpty(filePath)){

                    intent.putExtra("filePath",filePath);
                }
        }else{
            intent = new Intent(this, KdocsActivity.class);
            intent.putExtra("type",from);
        }
        intent.putExtra("docId",docId);

        sendUpdteUI();

        Jump(intent);
        finish();
    }


    /**
     * Posts event type 8002 with the record id on the default EventBus, so subscribers can refresh
     * for the new or changed document.
     */
    private void sendUpdteUI(){
        DocEventMsg docEventMsg = new DocEventMsg();
        docEventMsg.setType(8002);
        docEventMsg.setDocId(docId);
        EventBus.getDefault().post(docEventMsg);
    }


    /**
     * Builds the target as base path + "/user_" + userId + "/" + title + suffix, e.g. title
     * "report" becomes ".../user_7/report" followed by the type's suffix. It expects getDoc to
     * find docId.
     */
    private void copyFile(){
        Docs doc = daoManager.getDoc(docId);
        //把文件copy到目录
        String dirPath = doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
        if(!FileUtils.isFolderExist(dirPath)){
            FileUtils.makeFolders(dirPath);
        }

        String fileNamePath = dirPath + doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());

        // An older file at the target is removed first, so the copy replaces it.
        if(FileUtils.isFileExist(fileNamePath)){//文件已存在先删除
            //删除目标文件
            FileUtils.deleteFile(fileNamePath);
        }

        // After copying, the source at filePath is deleted, whichever folder it came from.
        FileUtils.copyFile(filePath,fileNamePath);

        //删除源文件
        FileUtils.deleteFile(filePath);

    }




        @Override
        public void setContentView() {
            setContentView(R.layout.activity_new_xlsx);
        }

        @Override
        public void initViews() {
            swipeRefresh = findViewById(R.id.swipeRefresh);
            recyclerDocs = findViewById(R.id.recyclerDocs);
            btnGoVip = findViewById(R.id.btnGoVip);

        }

        /**
         * folderId defaults to 1 when the caller gives none; the cache folder is made before the
         * first read, and request id 2 is used for the start-up load.
         */
        @Override
        public void initDatas() {
            setTitle(getString(R.string.new_excel));
            folderId = getIntent().getLongExtra("folderId",1);
            daoManager = DaoManager.getInstance(this);


            swipeRefresh.setProgressViewOffset(false,0,150);
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerDocs.setLayoutManager(linearLayoutManager);



            listTemps = new ArrayList<>();


            if(!FileUtils.isFolderExist(Config.jsonCachePath)){
                FileUtils.makeFolders(Config.jsonCachePath);

            }

            getTemplateLists(2);

        }

        /**
         * id is passed to sendParams as the request id for the network call. A fresh, parseable
         * cache fills the list and returns without any request. A stale, empty or unparseable
         * cache falls through to the network.
         */
        private void getTemplateLists(int id){

            String json = "";
            if(FileUtils.isFileExist(Config.jsonCachePath + "xlsx_lists.json")){
                json = FileUtils.readFile(Config.jsonCachePath + "xlsx_lists.json","utf-8").toString();
            }


            if(!StringUtils.isEmpty(json)){
                try{

                    TemplateSelectBean.DataBean dataBean = new Gson().fromJson(json, TemplateSelectBean.DataBean.class);
                    if(dataBean != null) {

                        // With a timestamp of 1000, a clock of 8000 gives 8200 > 8000 and the
                        // cache is used; a clock of 8300 makes it stale.
                        if(dataBean.getTimestamp() + 7200 > TimeUtils.getCurrentTime()){//缓存时间小于2h
                            tempAdapter = new SelectTempAdapter(dataBean.getTemp(),dataBean.getBannerItem(),XLSXTYPE, NewXlsxActivity.this,NewXlsxActivity.this,NewXlsxActivity.this);
                            recyclerDocs.setAdapter(tempAdapter);
                            listTemps.clear();
                            listTemps.addAll(dataBean.getTemp());

                            // The 500 ms delay lets a pull-to-refresh spinner appear before it is
                            // stopped, even though no request was made.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefresh.setRefreshing(false);
                                }
                            },500);
                            return;
                        }



                    }



                }catch (Exception ex){

                }
            }


            params = new HashMap<>();
            params.put("type","" + XLSXCATEGORYID);
            params.put("categoryId","" + XLSXTYPE);
            params.put("order",order);
            params.put("page","" + page);
            params.put("num","" + num);
            sendParams(apiAskService.tempSelect(params),id);

        }

        @Override
        public void setDatas() {

        }



        @Override
        public void setListener() {
            swipeRefresh.setOnRefreshListener(this);
            btnGoVip.setOnClickListener(this);
        }


        /**
         * After 500 ms it reloads with request id 0; while the cache is fresh this redraws from
         * the file rather than the service.
         */
        @Override
        public void onRefresh() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    getTemplateLists(0);

                }
            },500);
        }



        @Override
        public void onSearch() {
            // Search opens with the spreadsheet category and the cloud type as search type, and
            // passes on the target folder.
            intent = new Intent(this,SearchTempActivity.class);
            intent.putExtra("categoryId",XLSXTYPE);
            intent.putExtra("searchType",Config.XLSXCLOUDTYPE);
            intent.putExtra("folderId",folderId);
            Jump(intent);

        }

        @Override
        public void onTempMore() {
            intent = new Intent(this,SearchTempListsActivity.class);
            intent.putExtra("name","Excel|模板");
            intent.putExtra("categoryId",XLSXTYPE);
            intent.putExtra("docType",Config.XLSXCLOUDTYPE);
            Jump(intent);
        }

        /**
         * Only banner type 6 does anything, and like the VIP button it requires a logged-in user
         * first.
         */
        @Override
        public void onTempBanner(BannerItemBean bean) {
            if(bean != null && bean.getType() == 6){//跳转到vip充值
                setLoginUser();
                if(UserContants.userBean == null){
                    login(LoginActivity.class);
                    return;
                }

                Jump(VipRechargeActivity.class);
            }


        }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_doc,menu);

        MenuItem menuItemImport = menu.findItem(R.id.action_import);
        if(menuItemImport != null){
            // Two spaces are added to the import title, and the size and colour spans cover them
            // too.
            SpannableString s = new SpannableString(menuItemImport.getTitle() + "  ");
            s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)), 0, s.length(), 0);
            menuItemImport.setTitle(s);
        }





        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // Import first checks for a logged-in user, then VIP status, and only then opens the
            // picker.
            case R.id.action_import:

                setLoginUser();
                if(UserContants.userBean == null){
                    login(LoginActivity.class);
                }else if(!isVip()){
                    showVipDialog("此功能VIP用户独享","I");
                }else{
                    importFile();
                }

                break;
            default:
                break;

        }


        return true;
    }



    /**
     * The picker is limited to the legacy and OOXML spreadsheet MIME types; its result returns
     * through onActivityResult under IMPORTXLSX.
     */
    public void importFile() {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        });
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Jump(intent, IMPORTXLSX);
    }

    @Override
    public void onCreateDoc() {
        createXlsx(null);

    }







    @Override
        public void OnItemClick(View view, int position) {
            // A position outside listTemps throws inside the try and the click is dropped.
            try{
                intent = new Intent(this,TempDetailsActivity.class);
                intent.putExtra("id",listTemps.get(position).getId());
                intent.putExtra("folderId",folderId);
                intent.putExtra("docType",Config.XLSXCLOUDTYPE);
                Jump(intent);
            }catch (Exception ex){

            }
        }

        @Override
        public void OnItemLongClick(View view, int position) {

        }


        /**
         * A body that is not a TemplateSelectBean leaves what at 0, so the handler's default case
         * ignores it.
         */
        @Override
        public void onSuccess(Response response, int id) {
            super.onSuccess(response, id);
            msg = new Message();

            if(response.body() instanceof TemplateSelectBean){ msg.what = 1; }


            msg.obj = response.body();
            handler.sendMessage(msg);
        }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void Refresh() {
        getTemplateLists(2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if(resultCode == RESULT_OK && requestCode == IMPORTXLSX){
            importXlsx(data);
        }


    }
    /**
     * Resolves the picked content Uri to a local path and hands it to createXlsx only if the file
     * exists and is within the size limit. Any exception during resolution ends with the import
     * failure toast.
     */
    private void importXlsx(Intent data){
        // A null result Intent means no file was picked, so the user gets an error toast and
        // nothing is created.
        if (data == null) {
            ToastUtils.show(this,"选择文件错误！");
            return;
        }
        try {
            String filePath = UriUtils.getFileAbsolutePath(this,data.getData());
            if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExist(filePath)) {
                File file = new File(filePath);
                // 9.5 × 1024 × 1024 gives 9,961,472 bytes; since only larger files are refused, a
                // file of exactly that size is accepted.
                long limitSize = (long) (9.5 * 1024 * 1024); //9.5MB
                long fileSize = file.length();

                if(fileSize > limitSize){
                    // The size dialog has empty confirm and cancel actions, so the import just
                    // ends there.
                    new XPopup.Builder(this)
                            .asConfirm("操作提醒", "选择文档限制9.5MB以内", "", "确定",
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {


                                        }
                                    }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    }, true)
                            .show();
                    return;
                }

                createXlsx(filePath);
            }else{
                ToastUtils.show(this,"选择文件不存在");
            }
        }catch (Exception ex){
            ToastUtils.show(this,"导入失败！");
        }


    }


}
