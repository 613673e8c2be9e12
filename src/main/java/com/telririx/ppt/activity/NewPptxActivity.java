/*
 * Lets the user start a presentation from a template list, a blank document or an imported
 * PowerPoint file. The template list comes from a JSON cache file while it is fresh, and otherwise
 * from the template service, whose reply reaches the main-thread handler through onSuccess and is
 * cached again. Creating or importing adds a record through DaoManager into the current folder. An
 * import whose title matches an existing record asks before overwriting. Each path ends by opening
 * KdocsActivity with the document id, posting an update event and finishing this screen.
 */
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
 * Acts as its own listener for list items, pull-to-refresh and template-header callbacks, so the
 * adapter receives this activity three times.
 */
public class NewPptxActivity extends BaseActivity implements OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener, OnTempItemListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;
    private Button btnGoVip;

    private SelectTempAdapter tempAdapter;
    private List<TemplateBean> listTemps;
    private TemplateSelectBean templateSelectBean;

    private DaoManager daoManager;
    /**
     * folderId is the target folder from the launching intent; docId is set by createPptx, either
     * to the new record or to the existing one with the same title, and is read later by copyFile,
     * goEdit and the event.
     */
    private long folderId, docId;
    private final static int PPTXTYPE = 1;
    private final static int PPTXCATEGORYID = 1;
    /**
     * Request code for the file picker; onActivityResult only acts on this code with RESULT_OK.
     */
    private final static int IMPORTPPTX = 20002;
    /**
     * Also reused as a handler message code that clears isCreate after a create.
     */
    private final static int CREATEPPTX = 20001;
    private boolean isCreate = false;
    private String filePath;
    private String importTitle;
    /**
     * Fixed query values for the template service; nothing here changes page, so every request
     * asks for the first page of 40.
     */
    private int recommend = 1;
    private String order = "recommendTime";
    private int page = 1;
    private int num = 40;

    private Message msg;
    /**
     * Runs on the main thread, so network replies handed over in onSuccess can touch the views
     * here. What 1 carries a template reply; CREATEPPTX only resets isCreate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    templateSelectBean = (TemplateSelectBean) msg.obj;
                    // A reply is shown and cached only when it is non-null, its state code is 0
                    // and it has data; otherwise the old list stays but the spinner still stops.
                    if (templateSelectBean != null && templateSelectBean.getStateCode() == 0 && templateSelectBean.getData() != null) {
                        tempAdapter = new SelectTempAdapter(templateSelectBean.getData().getTemp(), templateSelectBean.getData().getBannerItem(), PPTXTYPE, NewPptxActivity.this, NewPptxActivity.this, NewPptxActivity.this);
                        recyclerDocs.setAdapter(tempAdapter);
                        // listTemps mirrors the adapter's items so OnItemClick can map a position
                        // to a template id.
                        listTemps.clear();
                        listTemps.addAll(templateSelectBean.getData().getTemp());
                        setCacheJson();
                    }
                    swipeRefresh.setRefreshing(false);
                    break;
                case CREATEPPTX:
                    isCreate = false;
                    break;
            }
        }
    };

    /**
     * Stamps the data with the current time before writing, which is what the freshness check in
     * getTemplateLists later compares against. The old file is deleted and the new JSON written
     * with append set to false, so the file only ever holds one snapshot.
     */
    private void setCacheJson() {
        templateSelectBean.getData().setTimestamp(TimeUtils.getCurrentTime());
        if (FileUtils.isFileExist(Config.jsonCachePath + "pptx_lists.json")) {
            FileUtils.deleteFile(Config.jsonCachePath + "pptx_lists.json");
        }
        FileUtils.writeFile(Config.jsonCachePath + "pptx_lists.json", new Gson().toJson(templateSelectBean.getData()), false);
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
        setTitle(getString(R.string.new_pptx));

        folderId = getIntent().getLongExtra("folderId", DaoManager.DEFALUTFOLDER);

        daoManager = DaoManager.getInstance(this);

        // Second argument is the start offset and third the end offset of the refresh spinner, so
        // it slides down to 150 pixels.
        swipeRefresh.setProgressViewOffset(false, 0, 150); //设置下拉刷新框的初始位置在高度为150的地方
        linearLayoutManager = new LinearLayoutManager(NewPptxActivity.this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
        listTemps = new ArrayList<>();
        // The cache folder must exist before setCacheJson can write into it.
        if (!FileUtils.isFolderExist(Config.jsonCachePath)) {
            FileUtils.makeFolders(Config.jsonCachePath);
        }
        // The type value is handed to sendParams and comes back in onSuccess; only the network
        // path uses it.
        getTemplateLists(2);
    }

    /**
     * Serves the list from pptx_lists.json when it is fresh, else asks the service. For example, a
     * cache stamped at T is used for any current time below T + 7200; at T + 7200 or later a
     * request is sent.
     */
    private void getTemplateLists(int type) {
        String jsonString = "";
        if (FileUtils.isFileExist(Config.jsonCachePath + "pptx_lists.json")) {
            jsonString = FileUtils.readFile(Config.jsonCachePath + "pptx_lists.json", "utf-8").toString();
        }
        // Any parse error is swallowed and falls through to the network request, so a damaged
        // cache file just acts like a missing one.
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                Gson gson = new Gson();
                TemplateSelectBean.DataBean cacheLists = gson.fromJson(jsonString, TemplateSelectBean.DataBean.class);
                // 缓存7200秒内有效
                if (cacheLists != null && cacheLists.getTimestamp() + 7200L > TimeUtils.getCurrentTime()) {
                    tempAdapter = new SelectTempAdapter(cacheLists.getTemp(), cacheLists.getBannerItem(), PPTXTYPE, NewPptxActivity.this, NewPptxActivity.this, NewPptxActivity.this);
                    recyclerDocs.setAdapter(tempAdapter);
                    listTemps.clear();
                    listTemps.addAll(cacheLists.getTemp());
                    // The spinner is stopped after a short delay even on a cache hit, since a
                    // pull-to-refresh may have started it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);//刷新完成更改加载状态
                        }
                    }, 500);

                    // Skips the request entirely, so a refresh within the cache window reloads the
                    // cached list rather than the server's.
                    return;
                }
            } catch (Exception e) {

            }
        }
        params = new HashMap<>();
        params.put("type", PPTXTYPE + "");
        params.put("categoryId", PPTXCATEGORYID + "");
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
     * Tells other screens, through EventBus with type 8002, that the document with docId was
     * created or changed.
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
            // Two spaces are appended to the import item's title, then the whole text is drawn 1.1
            // times larger in a fixed colour.
            SpannableString s = new SpannableString(item1.getTitle() + "  ");
            s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//SPAN_EXCLUSIVE_EXCLUSIVE
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)), 0, s.length(), 0);
            item1.setTitle(s);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
            // Import needs a logged-in user who is also a VIP; otherwise the login screen or the
            // VIP dialog is shown and the picker never opens.
            case R.id.action_import: {
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                    return true;
                } else {
                    if (!isVip()) {
                        showVipDialog("此功能VIP用户独享", "I");
                        return true;
                    }
                    importFile();
                }
                break;
            }
        }
        return true;
    }

    public void importFile() {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        String[] mimetypes = {"application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Jump(intent, IMPORTPPTX);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case IMPORTPPTX:
                        importPptx(data);
                        break;
                }
                break;
        }
    }

    /**
     * Turns the picked Uri into a file path, checks it exists and its size, then hands it to
     * createPptx. Any exception on the way ends in a failure toast.
     */
    private void importPptx(Intent data) {
        if (data == null) {
            ToastUtils.show(this, "选择文件错误！");
            return;
        }
        String fileName = null;
        try {
            Uri uri = data.getData();

            fileName = UriUtils.getFileAbsolutePath(this, uri);
            if (TextUtils.isEmpty(fileName) || !FileUtils.isFileExist(fileName)) {
                ToastUtils.show(this, "选择文件不存在");
                return;
            }
            File file = new File(fileName);
            // 限制9.5MB以内
            if (file.length() > 9.5 * 1024 * 1024) {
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
            createPptx(fileName);

        } catch (Exception e) {
            ToastUtils.show(this, "导入失败！");
        }
    }

    /**
     * Handles both blank creation (path null) and import (a file path). The title is the file name
     * without its last extension: a path ending in Deck.v2.pptx gives Deck.v2. A null path leaves
     * the title empty, which skips the duplicate check and creates an untitled record.
     */
    private void createPptx(String path) {
        this.filePath = path;
        importTitle = "";
        if (!StringUtils.isEmpty(path)) {
            importTitle = new File(path).getName();
            if (!StringUtils.isEmpty(importTitle)) {
                if (importTitle.lastIndexOf(".") > -1) {
                    importTitle = importTitle.substring(0, importTitle.lastIndexOf("."));
                }
            }
        }
        if (!StringUtils.isEmpty(importTitle)) {
            // An existing presentation with the same title stops the create; docId points at that
            // record and the overwrite dialog takes over.
            Docs importPptx = daoManager.getDocByTitle(importTitle, KeyUtils.getDocTypes(Config.PPTXCLOUDTYPE));
            if (importPptx != null) {
                docId = importPptx.getID();
                showImportDialog(importPptx);
                return;
            }
        }
        isCreate = true;
        // The record must exist before copyFile, which looks the document up by docId to build its
        // storage path.
        docId = daoManager.createDoc(importTitle, folderId, Config.PPTXCLOUDTYPE);
        if (!StringUtils.isEmpty(path)) {
            copyFile();
            // The event name sent to addHandle tells import and blank creation apart.
            addHandle("pptx_import");
        } else {
            addHandle("pptx_create");
        }
        goEdit(0);
        // Clears isCreate after 500 ms through the handler.
        handler.sendEmptyMessageDelayed(CREATEPPTX, 500);
    }

    /**
     * The type extra tells the editor how the document was reached: 0 after a fresh create and
     * 30001 after an overwrite. Finishing here removes this screen from the back stack.
     */
    private void goEdit(int Type) {
        intent = new Intent(this, KdocsActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("type", Type);
        Jump(intent);
        sendUpdteUI();
        finish();
    }

    /**
     * Builds the target as the root base path, then user_<userId>/, then the title plus the suffix
     * for the document type, and creates the folder if needed. An older file at that path is
     * deleted before copying, and the source at filePath is deleted after the copy.
     */
    private void copyFile() {
        Docs docs = daoManager.getDoc(docId);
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

    private void showImportDialog(Docs importPptx) {
        StringBuilder content = new StringBuilder();
        content.append(KeyUtils.getDocPrefix(Config.PPTXCLOUDTYPE));
        // The short message is used when the match is in the current folder or in the recycle
        // folder; otherwise the message names the folder that holds it.
        if (folderId == importPptx.getFolderId() || importPptx.getFolderId() == DaoManager.RECYCLEFOLDER) {
            content.append("已存在，是否覆盖？");
        } else {
            content.append("已存在“").append(importPptx.getFolder().getName()).append("”文件下，是否覆盖？");
        }
        new XPopup.Builder(this).asConfirm("操作提醒", content.toString(),
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 文件夹2中的文档移回当前文件夹
                        if (importPptx.getFolderId() == DaoManager.RECYCLEFOLDER) {
                            daoManager.updateDocFolder(docId, folderId);
                        }
                        // Status 0 and the saved title bring the existing record back into use
                        // before its file is replaced by copyFile.
                        daoManager.updateDocStatus(docId, 0);
                        daoManager.saveDocTitle(docId, importTitle);
                        addHandle("pptx_import");
                        copyFile();
                        goEdit(30001);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Declining the overwrite deletes the picked file only when it is a copy
                        // in the app's cache; the user's own file stays.
                        if (FileUtils.isFileExist(filePath) && UriUtils.isCacheCopy(NewPptxActivity.this, filePath)) {
                            FileUtils.deleteFile(filePath);
                        }
                    }
                }).show();
    }

    @Override
    public void OnItemClick(View view, int position) {
        try {
            intent = new Intent(this, TempDetailsActivity.class);
            intent.putExtra("id", listTemps.get(position).getId());
            intent.putExtra("folderId", folderId);
            intent.putExtra("docType", Config.PPTXCLOUDTYPE);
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
        intent.putExtra("categoryId", PPTXCATEGORYID);
        intent.putExtra("searchType", Config.PPTXCLOUDTYPE);
        intent.putExtra("folderId", folderId);
        Jump(intent);
    }

    @Override
    public void onTempMore() {
        intent = new Intent(this, SearchTempListsActivity.class);
        intent.putExtra("name", "PPT|模板");
        intent.putExtra("categoryId", PPTXCATEGORYID);
        Jump(intent);
    }

    @Override
    public void onTempBanner(BannerItemBean bannerItem) {
        // Only banners of type 6 react, and they lead to the VIP page after the same login check
        // as the button.
        if (bannerItem != null && bannerItem.getType() == 6) {
            setLoginUser();
            if (UserContants.userBean == null) {
                login(LoginActivity.class);
                return;
            }
            Jump(VipRechargeActivity.class);
        }
    }

    /**
     * Blank creation needs a login but, unlike import, no VIP check.
     */
    @Override
    public void onCreateDoc() {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        createPptx(null);
    }

}
