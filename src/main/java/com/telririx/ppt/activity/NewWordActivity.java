package com.telririx.ppt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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
 * 新建文档：Word模板列表（缓存2小时），新建空白文档或导入doc/docx，均在云端打开
 */
public class NewWordActivity extends BaseActivity implements OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener, OnTempItemListener {

    /**
     * Bound in initViews; onRefresh and the handler both stop this spinner after a network or
     * cache load.
     */
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;
    private Button btnGoVip;

    private SelectTempAdapter tempAdapter;
    private List<TemplateBean> listTemps;
    private TemplateSelectBean templateSelectBean;

    private DaoManager daoManager;
    private long folderId, docId;
    private final static int IMPORTDOCX = 20002;
    private String filePath;
    private String importTitle;
    private int recommend = 1;
    private String order = "recommendTime";
    private int page = 1;
    private int num = 40;

    private Message msg;
    /**
     * Receives replies posted by onSuccess, so adapter and cache updates run on the looper this
     * Handler was created on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only template replies get what 1; any other reply keeps what 0 and is ignored here.
            switch (msg.what) {
                case 1:
                    templateSelectBean = (TemplateSelectBean) msg.obj;
                    // Only stateCode 0 with data replaces the list and rewrites the cache;
                    // otherwise the current list stays, but the spinner still stops.
                    if (templateSelectBean != null && templateSelectBean.getStateCode() == 0 && templateSelectBean.getData() != null) {
                        tempAdapter = new SelectTempAdapter(templateSelectBean.getData().getTemp(), templateSelectBean.getData().getBannerItem(), Config.DOCXCATEGORYID, NewWordActivity.this, NewWordActivity.this, NewWordActivity.this);
                        recyclerDocs.setAdapter(tempAdapter);
                        // listTemps mirrors the adapter's templates so OnItemClick can map a
                        // position to a template id.
                        listTemps.clear();
                        listTemps.addAll(templateSelectBean.getData().getTemp());
                        setCacheJson();
                    }
                    swipeRefresh.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Stamps the data with the current time so getTemplateLists can judge its age, then replaces
     * the whole cache file (append false).
     */
    private void setCacheJson() {
        templateSelectBean.getData().setTimestamp(TimeUtils.getCurrentTime());
        if (FileUtils.isFileExist(Config.jsonCachePath + Config.docxCacheFileName)) {
            FileUtils.deleteFile(Config.jsonCachePath + Config.docxCacheFileName);
        }
        FileUtils.writeFile(Config.jsonCachePath + Config.docxCacheFileName, new Gson().toJson(templateSelectBean.getData()), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoVip: { //开通vip
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                    return;
                }
                Jump(VipRechargeActivity.class);
                break;
            }
        }
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_pptx);
    }

    @Override
    public void initViews() {
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerDocs = findViewById(R.id.recyclerDocs);
        btnGoVip = findViewById(R.id.btnGoVip);
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.new_word));

        folderId = getIntent().getLongExtra("folderId", DaoManager.DEFALUTFOLDER);

        daoManager = DaoManager.getInstance(this);

        swipeRefresh.setProgressViewOffset(false, 0, 150);
        linearLayoutManager = new LinearLayoutManager(NewWordActivity.this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
        listTemps = new ArrayList<>();
        // The cache folder must exist before getTemplateLists reads it or setCacheJson writes into
        // it.
        if (!FileUtils.isFolderExist(Config.jsonCachePath)) {
            FileUtils.makeFolders(Config.jsonCachePath);
        }
        getTemplateLists(2);
    }

    /**
     * The cache is checked first on every load, pull-to-refresh included, so within 7200 units of
     * the stamp no request is sent. Example: stamped at 1000000, the cache is used while the
     * current time is below 1007200.
     */
    private void getTemplateLists(int type) {
        String jsonString = "";
        if (FileUtils.isFileExist(Config.jsonCachePath + Config.docxCacheFileName)) {
            jsonString = FileUtils.readFile(Config.jsonCachePath + Config.docxCacheFileName, "utf-8").toString();
        }
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                TemplateSelectBean.DataBean cacheLists = new Gson().fromJson(jsonString, TemplateSelectBean.DataBean.class);
                // 缓存7200秒内有效
                if (cacheLists != null && cacheLists.getTimestamp() + 7200L > TimeUtils.getCurrentTime()) {
                    tempAdapter = new SelectTempAdapter(cacheLists.getTemp(), cacheLists.getBannerItem(), Config.DOCXCATEGORYID, NewWordActivity.this, NewWordActivity.this, NewWordActivity.this);
                    recyclerDocs.setAdapter(tempAdapter);
                    listTemps.clear();
                    listTemps.addAll(cacheLists.getTemp());
                    // The spinner is cleared 500 ms later, after a refresh gesture has shown it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);//刷新完成更改加载状态
                        }
                    }, 500);
                    return;
                }
            } catch (Exception e) {

            }
        }
        // A malformed or expired cache falls through to here. Asks for page 1, 40 recommended
        // templates ordered by recommendTime; type and categoryId both carry the docx category.
        params = new HashMap<>();
        params.put("type", Config.DOCXCATEGORYID + "");
        params.put("categoryId", Config.DOCXCATEGORYID + "");
        params.put("recommend", recommend + "");
        params.put("order", order);
        params.put("page", page + "");
        params.put("num", num + "");
        sendParams(apiAskService.tempSelect(params), type);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        btnGoVip.setOnClickListener(this);
    }

    /**
     * Posts event type 8002 with the new or overwritten docId on the default EventBus.
     */
    private void sendUpdteUI() {
        DocEventMsg msg = new DocEventMsg();
        msg.setType(8002);
        msg.setDocId(docId);
        EventBus.getDefault().post(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_doc, menu);

        MenuItem item1 = menu.findItem(R.id.action_import);
        if (item1 != null) {
            // The two trailing spaces are included in the spans, which cover the whole title.
            SpannableString s = new SpannableString(item1.getTitle() + "  ");
            s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)), 0, s.length(), 0);
            item1.setTitle(s);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_import: {
                // Import checks login first, then VIP; only a signed-in VIP reaches the picker.
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                    return true;
                }
                if (!isVip()) {
                    showVipDialog("此功能VIP用户独享", "I");
                    return true;
                }
                importFile();
                break;
            }
        }
        return true;
    }

    public void importFile() {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        String[] mimetypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Jump(intent, IMPORTDOCX);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == IMPORTDOCX) {
            importDocx(data);
        }
    }

    private void importDocx(Intent data) {
        if (data == null) {
            ToastUtils.show(this, "选择文件错误！");
            return;
        }
        try {
            Uri uri = data.getData();
            String fileName = UriUtils.getFileAbsolutePath(this, uri);
            if (TextUtils.isEmpty(fileName) || !FileUtils.isFileExist(fileName)) {
                ToastUtils.show(this, "选择文件不存在");
                return;
            }
            // 限制9.5MB以内
            if (new File(fileName).length() > 9.5 * 1024 * 1024) {
                // 9.5 * 1024 * 1024 = 9961472 bytes; a larger file only gets a notice and is not
                // imported.
                new XPopup.Builder(this).asConfirm("操作提醒", "选择文档限制9.5MB以内",
                        "", "确定", new OnConfirmListener() {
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
            createDocx(fileName);
        } catch (Exception e) {
            ToastUtils.show(this, "导入失败！");
        }
    }

    /**
     * A null path makes a blank document with an empty title, which skips the duplicate check and
     * the copy. For an import the title is the file name up to its last dot: "report.v2.docx"
     * gives "report.v2".
     */
    private void createDocx(String path) {
        this.filePath = path;
        importTitle = "";
        if (!StringUtils.isEmpty(path)) {
            importTitle = new File(path).getName();
            if (!StringUtils.isEmpty(importTitle) && importTitle.lastIndexOf(".") > -1) {
                importTitle = importTitle.substring(0, importTitle.lastIndexOf("."));
            }
        }
        // 导入时同名文档已存在，提示覆盖
        if (!StringUtils.isEmpty(importTitle)) {
            Docs importDocx = daoManager.getDocByTitle(importTitle, KeyUtils.getDocTypes(Config.DOCXCLOUDTYPE));
            if (importDocx != null) {
                // docId is set to the existing document so the dialog's confirm overwrites that
                // one.
                docId = importDocx.getID();
                showImportDialog(importDocx);
                return;
            }
        }
        // copyFile reads the document row for docId, so it has to follow createDoc.
        docId = daoManager.createDoc(importTitle, folderId, Config.DOCXCLOUDTYPE);
        if (!StringUtils.isEmpty(path)) {
            copyFile();
            addHandle("docx_import");
        } else {
            addHandle("docx_create");
        }
        goEdit(0);
    }

    /**
     * Type is 0 for a new document and 30001 for an overwritten import; this screen finishes after
     * the editor is started.
     */
    private void goEdit(int Type) {
        intent = new Intent(this, KdocsActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("type", Type);
        Jump(intent);
        sendUpdteUI();
        finish();
    }

    private void copyFile() {
        Docs docs = daoManager.getDoc(docId);
        // Target is <base>/user_<userId>/<title><suffix>; an existing file there is replaced and
        // the source at filePath is removed once copied.
        String newpath = docs.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
        if (!FileUtils.isFolderExist(newpath)) {
            FileUtils.makeFolders(newpath);
        }
        newpath += docs.getTitle() + KeyUtils.getDocSuffix(docs.getType());
        if (FileUtils.isFileExist(newpath)) {
            FileUtils.deleteFile(newpath);
        }
        FileUtils.copyFile(filePath, newpath);
        FileUtils.deleteFile(filePath);
    }

    private void showImportDialog(Docs importDocx) {
        StringBuilder content = new StringBuilder();
        content.append(KeyUtils.getDocPrefix(Config.DOCXCLOUDTYPE));
        // The folder name is shown only when the existing document is in another folder that is
        // not the recycle bin.
        if (folderId == importDocx.getFolderId() || importDocx.getFolderId() == DaoManager.RECYCLEFOLDER) {
            content.append("已存在，是否覆盖？");
        } else {
            content.append("已存在“").append(importDocx.getFolder().getName()).append("”文件下，是否覆盖？");
        }
        new XPopup.Builder(this).asConfirm("操作提醒", content.toString(),
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 回收站中的文档移回当前文件夹
                        if (importDocx.getFolderId() == DaoManager.RECYCLEFOLDER) {
                            daoManager.updateDocFolder(docId, folderId);
                        }
                        // Folder, status and title are stored before copyFile, which builds the
                        // target path from the stored title.
                        daoManager.updateDocStatus(docId, 0);
                        daoManager.saveDocTitle(docId, importTitle);
                        addHandle("docx_import");
                        copyFile();
                        goEdit(30001);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Declining the overwrite deletes the picked file only when it is a copy
                        // in the app's cache; the user's own file stays.
                        if (FileUtils.isFileExist(filePath) && UriUtils.isCacheCopy(NewWordActivity.this, filePath)) {
                            FileUtils.deleteFile(filePath);
                        }
                    }
                }).show();
    }

    @Override
    public void OnItemClick(View view, int position) {
        try {
            intent = new Intent(this, TempDetailsActivity.class);
            // An exception, such as a position outside listTemps, opens nothing.
            intent.putExtra("id", listTemps.get(position).getId());
            intent.putExtra("folderId", folderId);
            intent.putExtra("docType", Config.DOCXCLOUDTYPE);
            Jump(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void onSuccess(Response response, int type) {
        super.onSuccess(response, type);
        msg = new Message();
        if (response.body() instanceof TemplateSelectBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onRefresh() {
        // Reloads after 500 ms with request type 0; the initial load in initDatas uses 2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTemplateLists(0);
            }
        }, 500);
    }

    @Override
    public void onSearch() {
        intent = new Intent(this, SearchTempActivity.class);
        intent.putExtra("categoryId", Config.DOCXCATEGORYID);
        intent.putExtra("searchType", Config.DOCXCLOUDTYPE);
        intent.putExtra("folderId", folderId);
        Jump(intent);
    }

    @Override
    public void onTempMore() {
        intent = new Intent(this, SearchTempListsActivity.class);
        intent.putExtra("name", Config.DOCXNAME);
        intent.putExtra("categoryId", Config.DOCXCATEGORYID);
        intent.putExtra("docType", Config.DOCXCLOUDTYPE);
        intent.putExtra("folderId", folderId);
        Jump(intent);
    }

    @Override
    public void onTempBanner(BannerItemBean bannerItem) {
        // Only banner type 6 acts, going to VIP recharge after login; other types do nothing.
        if (bannerItem != null && bannerItem.getType() == 6) {
            setLoginUser();
            if (UserContants.userBean == null) {
                login(LoginActivity.class);
                return;
            }
            Jump(VipRechargeActivity.class);
        }
    }

    @Override
    public void onCreateDoc() {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        // A blank document still needs a signed-in user.
        createDocx(null);
    }

}
