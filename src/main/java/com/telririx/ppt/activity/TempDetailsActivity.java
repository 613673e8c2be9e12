/*
 * Shows a template's details and turns the template into a local document that opens in an editor.
 * initDatas reads the intent extras, sizes the video card and requests the details. onSuccess
 * wraps each response body in a Message, and the handler either fills the header (what 1) or acts
 * on the download-link reply (what 2). A usable link leads through goDownTemplate, which downloads
 * or reuses the file, then creatDoc (new record or overwrite prompt), copyFile and goEdit.
 * Download progress also travels as handler messages to the dialog. creatDoc sets the shared
 * docId, filePath and importTitle that copyFile and goEdit read, and copyFile sets destPath, so
 * that order is required.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;
import cn.jzvd.OnVideoListener;

import com.bumptech.glide.Glide;
import com.lihang.ShadowLayout;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.TemplateDetailsBean;
import com.telririx.doclib.bean.TemplateDownUrlBean;
import com.telririx.doclib.bean.UserVipBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.DisplayUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.adapter.TempDetailsAdapter;
import com.telririx.ppt.dialog.DownProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * @description: 模版详情
 */
public class TempDetailsActivity extends BaseActivity implements OnVideoListener {
    private static final int PAGELOAD = 20001;//页面加载完成，关闭加载框
    private static final int PROGRESSSHOW = 20002;//显示文件下载进度条
    private static final int PROGRESSVAL = 20003;//刷新文件下载进度值
    private static final int PROGRESSDISS = 20004;//关闭文件下载进度条
    private static final int MB = 9;
    /**
     * 9 * 1024 * 1024 = 9437184 bytes, which fits in an int before widening; creatDoc applies it
     * only to cloud templates.
     */
    private static final long MAX_SIZE = MB * 1024 * 1024;

    /**
     * Template id from the intent; it defaults to 0, and getDetails sends no request unless it is
     * positive.
     */
    private int id;
    private long folderId;
    /**
     * Stored unchanged for cloud templates and as docType - 1 otherwise, so an incoming 5 is saved
     * as 4 for a non-cloud template.
     */
    private int docType;
    private ListView lvDetails;
    private View headerView;
    private JzvdStd jzvdStd;
    private ShadowLayout slVideo;
    private TextView tvTitle, tvFreeVip, tvFreeUse, tvPrice, tvBrowse, tvDown, tvCollect;
    private ImageView ivCover;
    private float dp1px;
    private Button btnUse;
    /**
     * Shared by onSuccess and the progress callback, which each assign a fresh Message before
     * sending, because a queued Message must not be refilled.
     */
    private Message msg;
    private final static int CLOUD = 1;
    private TemplateDetailsBean templateDetailsBean;
    /**
     * The what values 1 and 2 come from onSuccess and the larger constants come from the download
     * listener, so every dialog change goes through this handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    templateDetailsBean = (TemplateDetailsBean) msg.obj;
                    // The delayed PAGELOAD that hides the loading view, 600 ms later, is queued
                    // only when the details arrive with state code 0 and data.
                    if (templateDetailsBean != null && templateDetailsBean.getStateCode() == 0 && templateDetailsBean.getData() != null) {
                        setDetails();
                        sendEmptyMessageDelayed(PAGELOAD, 600);
                    }
                    break;
                case 2:
                    templateDownUrlBean = (TemplateDownUrlBean) msg.obj;
                    if (templateDownUrlBean != null) {
                        // Any non-zero state code opens the membership prompt instead of
                        // downloading; a zero code without a file URL does nothing.
                        if (templateDownUrlBean.getStateCode() == 0) {
                            if (templateDownUrlBean.getData() != null && templateDownUrlBean.getData().getTemplate() != null && !StringUtils.isEmpty(templateDownUrlBean.getData().getTemplate().getTempFileUrl())) {
                                goDownTemplate();
                            }
                        } else {
                            vipTips();
                        }
                    }
                    break;
                case PAGELOAD:
                    disMissLoading();
                    break;
                case PROGRESSSHOW:
                    if (downProgressDialog != null && !downProgressDialog.isShowing()) {
                        downProgressDialog.show();
                    }
                    break;
                case PROGRESSVAL:
                    try {
                        // The max only grows: with max 0 and total 2048 it becomes 2048, and a
                        // later smaller total leaves it unchanged.
                        Map<String, Integer> map = (Map<String, Integer>) msg.obj;
                        if (map.containsKey("total") && downProgressDialog.getMax() < map.get("total")) {
                            downProgressDialog.setMax(map.get("total"));
                        }
                        if (map.containsKey("progress")) {
                            downProgressDialog.setProgress(map.get("progress"));
                        }
                    } catch (Exception e) {

                    }
                    break;
                case PROGRESSDISS:
                    if (downProgressDialog != null && downProgressDialog.isShowing()) {
                        downProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Records a usage event when docType maps to a use type, makes sure the temp folder exists,
     * then downloads the file there unless it is already cached, and passes it to creatDoc.
     */
    private void goDownTemplate(){
        String type = KeyUtils.getTempUseType(docType);
        if (!StringUtils.isEmpty(type)) {
            addHandle(type);
        }
        // 必须先存在此目录
        if (!FileUtils.isFolderExist(Config.docTempPath)) {
            FileUtils.makeFolders(Config.docTempPath);
        }
        // The file name is the text after the last slash, so ".../t/report.pptx" gives
        // "report.pptx"; with no slash, lastIndexOf gives -1 + 1 = 0 and the whole URL is used.
        int index = templateDownUrlBean.getData().getTemplate().getTempFileUrl().lastIndexOf("/") + 1;
        String name = templateDownUrlBean.getData().getTemplate().getTempFileUrl().substring(index);
        final String path = Config.docTempPath + name;
        // A file already at the temp path is reused without a new download, which is why the error
        // and cancel paths delete it.
        if (!FileUtils.isFileExist(path)) {
            FileDownloader.getImpl().create(templateDownUrlBean.getData().getTemplate().getTempFileUrl())
                    .addHeader("Accept-Encoding", "identity").setPath(path).setListener(
                    new FileDownloadListener() {
                        @Override
                        protected void pending(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void started(BaseDownloadTask task) {
                            handler.sendEmptyMessage(PROGRESSSHOW);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes,
                                                int totalBytes) {
                            Map<String, Integer> map = new HashMap<>();
                            map.put("total", totalBytes);
                            map.put("progress", soFarBytes);
                            msg = new Message();
                            msg.what = PROGRESSVAL;
                            msg.obj = map;
                            handler.sendMessage(msg);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // The dialog closes after 200 ms, while creatDoc runs at once on the
                            // listener's callback.
                            handler.sendEmptyMessageDelayed(PROGRESSDISS, 200);
                            if (FileUtils.isFileExist(path)) {
                                creatDoc(path, templateDownUrlBean.getData().getTemplate().getName());
                            }
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // A partial file is removed on error, so the cache check above does
                            // not later treat it as a finished download. The progress dialog is
                            // closed and the user told.
                            FileUtils.deleteFile(path);
                            handler.sendEmptyMessage(PROGRESSDISS);
                            ToastUtils.show(TempDetailsActivity.this, "下载失败");
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    }).start();
        } else {
            creatDoc(path, templateDownUrlBean.getData().getTemplate().getName());
        }
    }
    /**
     * Chooses the prompt text from membership state: a missing VIP record, or an end time in
     * seconds at or before now, counts as non-member; otherwise the user's plan is matched by
     * vipId, and tempType 0 gives the monthly wording and any other value the daily wording.
     */
    private void vipTips() {
        String title = "会员提醒";
        String msg = "";
        String btnT = "升级VIP";
        // The end time is compared with currentTimeMillis / 1000, so both sides are in seconds.
        if (UserContants.userBean.getUser_vip() == null || UserContants.userBean.getUser_vip().getVipEndTime() <= System.currentTimeMillis() / 1000) {
            title = "非会员提醒";
            msg = "此模板会员用户可免费使用";
            btnT = "充值VIP";
        } else {
            if (UserContants.listVips != null && UserContants.listVips.size() > 0) {
                boolean isSame = false;
                for (int i = 0, size = UserContants.listVips.size(); i < size; i++) {
                    if (UserContants.listVips.get(i).getId() == UserContants.userBean.getUser_vip().getVipId()) {
                        msg = UserContants.listVips.get(i).getTempType() == 0 ? ("当月会员" + UserContants.listVips.get(i).getTempNum() + "次已使用完毕") : ("今天会员" + UserContants.listVips.get(i).getTempNum() + "次已使用完毕");
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    msg = "您的会员次数已使用完毕";
                }
            } else {
                msg = "您的会员次数已使用完毕";
            }
        }
        // Confirm opens the recharge screen tagged "TP". The cancel button, labelled as buying the
        // template, opens an order of type 2 for a priced template, or the VIP reminder screen
        // when the price is 0 or less.
        new XPopup.Builder(this)
                .asConfirm(title, msg, "购买模板", btnT, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        intent = new Intent(TempDetailsActivity.this, VipRechargeActivity.class);
                        intent.putExtra("source", "TP");
                        Jump(intent);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        if (templateDetailsBean != null && templateDetailsBean.getData() != null) {
                            if (templateDetailsBean.getData().getPrice() > 0) {
                                intent = new Intent(TempDetailsActivity.this, OrderActivity.class);
                                intent.putExtra("template", templateDetailsBean.getData());
                                intent.putExtra("type", 2);
                                Jump(intent);
                            }else {
                                Jump(VipRemindActivity.class);
                            }
                        }

                    }

                },false).show();
    }
    private long docId;
    private String filePath;
    private String importTitle;
    private String destPath;
    private DaoManager daoManager;
    /**
     * Stops with a notice when a cloud template file is over MAX_SIZE. If a document with the same
     * title and type group exists, it asks whether to overwrite; otherwise it creates a record,
     * copies the file, logs the create event and opens the editor with request type 0.
     */
    private void creatDoc(String path, String title) {
        if (new File(path).length() > MAX_SIZE && templateDetailsBean.getData().getIsCloud() == CLOUD) {
            new XPopup.Builder(this)
                    .asConfirm("操作提醒", "文件最多不能超过" + MB + "MB" , new OnConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    }).show();
            return;
        }
        filePath = path;
        importTitle = title;
        if (!StringUtils.isEmpty(importTitle)) {
            // importTitle must be set before this lookup, and showImportDialog later reuses it for
            // the overwrite path.
            Docs existDocs = daoManager.getDocByTitle(importTitle, KeyUtils.getDocTypes(docType));
            if (existDocs != null) {
                docId = existDocs.getID();
                showImportDialog(existDocs);
                return;
            }
        }
        // docId has to be assigned here before copyFile, which loads the record by this id.
        docId = daoManager.createDoc(importTitle, folderId, templateDetailsBean.getData().getIsCloud() == CLOUD  ? docType:(docType - 1));
        copyFile();
        String createType = KeyUtils.getCreateType(docType);
        if (!StringUtils.isEmpty(createType)) {
            addHandle(createType);
        }
        goEdit(0);
    }
    /**
     * requestType reaches only the cloud editor, as 0 for a new document and 30001 after an
     * overwrite. The cloud flag here comes from the download-link template, not the details bean.
     * The offline branch opens only when the stored document is of XLSXTYPE, and otherwise leaves
     * the screen open.
     */
    private void goEdit(int requestType) {
        if (templateDownUrlBean.getData().getTemplate().getIsCloud() == CLOUD) {//文档在线打开
            // A stored cloud setting of 0 shows the no-cloud prompt and stops before any editor
            // opens.
            if (SharedUtils.getCould(this) == 0) {
                noCloud();
                return;
            }
            intent = new Intent(this, KdocsActivity.class);
            intent.putExtra("docId", docId);
            intent.putExtra("type", requestType);
            Jump(intent);
            sendUpdteUI();
            finish();
        } else {//文档离线打开
            Docs docs = daoManager.getDoc(docId);
            if (docs != null && docs.getType() == Config.XLSXTYPE) {
                intent = new Intent(this, XlsxEditorActivity.class);
                intent.putExtra("themeR", Config.SHEETR);
                intent.putExtra("themeG", Config.SHEETG);
                intent.putExtra("themeB", Config.SHEETB);
                intent.putExtra("themeA", Config.SHEETA);
                // The copied path is passed only when copyFile has run and set destPath.
                if (!StringUtils.isEmpty(filePath) && !StringUtils.isEmpty(destPath)) {
                    intent.putExtra("filePath", destPath);
                }
                intent.putExtra("docId", docId);
                Jump(intent);
                sendUpdteUI();
                finish();
            }
        }
    }
    /**
     * @description: 数据变化需要UI更新
     */
    private void sendUpdteUI() {
        // Subscribers receive event type 8002 with the affected docId so that document lists can
        // refresh.
        DocEventMsg docEventMsg = new DocEventMsg();
        docEventMsg.setType(8002);
        docEventMsg.setDocId(docId);
        EventBus.getDefault().post(docEventMsg);
    }
    /**
     * @description: 文件重名，文件已存在，是否覆盖弹窗提醒
     */
    private void showImportDialog(Docs docs) {
        // Names the other folder only when the existing document lies outside the current folder
        // and its folder id is not 2; otherwise the short prompt is used.
        String tips = KeyUtils.getDocPrefix(docs.getType()) + (folderId != docs.getFolderId() && docs.getFolderId() != 2 ? ("已存在“" + docs.getFolder().getName() + "”文件下，是否覆盖？") : "已存在，是否覆盖？");
        new XPopup.Builder(this)
                .asConfirm("操作提醒", tips, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // A document in folder 2 is moved into the current folder as part of the
                        // overwrite.
                        if (docs.getFolderId() == 2) {
                            daoManager.updateDocFolder(docId, folderId);
                        }
                        // Overwrite reuses the existing record: status goes to 0, the type is set
                        // with the same cloud rule as creatDoc, the file and title are replaced,
                        // and the editor opens with request type 30001.
                        daoManager.updateDocStatus(docId, 0);
                        if (templateDetailsBean.getData().getIsCloud() == CLOUD) {
                            daoManager.updateDocType(docId, docType);
                        } else {
                            daoManager.updateDocType(docId, docType - 1);
                        }
                        copyFile();
                        daoManager.saveDocTitle(docId, importTitle);
                        String createType = KeyUtils.getCreateType(docs.getType());
                        if (!StringUtils.isEmpty(createType)) {
                            addHandle(createType);
                        }
                        goEdit(30001);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Declining deletes the downloaded temp file, so the next tap on the use
                        // button downloads it again.
                        if (FileUtils.isFileExist(filePath)) {
                            FileUtils.deleteFile(filePath);
                        }
                    }
                }).show();
    }

    private void setDetails() {
        if (!StringUtils.isEmpty(templateDetailsBean.getData().getName())) {
            setTitle(templateDetailsBean.getData().getName());
            tvTitle.setText(templateDetailsBean.getData().getName());
        }
        if (!StringUtils.isEmpty(templateDetailsBean.getData().getVideoAddr())) {
            // When the template has a video, the player starts and the static cover is hidden;
            // otherwise the player is hidden and the cover stays.
            jzvdStd.setUp(templateDetailsBean.getData().getVideoAddr(), "");
            jzvdStd.startVideo();
            ivCover.setVisibility(View.GONE);
        }else {
            jzvdStd.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(templateDetailsBean.getData().getImgUrl())) {
            // The player thumbnail and the cover load the same URL with the same thumbnail and
            // crop query appended.
            Glide.with(this).load(templateDetailsBean.getData().getImgUrl() + "?imageMogr2/thumbnail/800x/crop/x450").into(jzvdStd.thumbImageView);
            Glide.with(this).load(templateDetailsBean.getData().getImgUrl() + "?imageMogr2/thumbnail/800x/crop/x450").into(ivCover);
            tempDetailsAdapter = new TempDetailsAdapter(templateDetailsBean.getData().getImgUrl());
            lvDetails.setAdapter(tempDetailsAdapter);
        }
        try {
            if (templateDetailsBean.getData().getPrice() > 0) {
                tvPrice.setText("¥" + templateDetailsBean.getData().getPrice());
            }else {
                tvPrice.setText("会员专享");
            }
            // The counts are turned into text with "" + so that setText receives a string, not a
            // resource id.
            tvBrowse.setText("" + templateDetailsBean.getData().getBroNum());
            tvDown.setText("" + templateDetailsBean.getData().getUseNum());
            tvCollect.setText("" + templateDetailsBean.getData().getColNum());
        } catch (Exception e) {

        }
    }

    /**
     * @description: 文件拷贝
     */
    private void copyFile() {
        Docs docs = daoManager.getDoc(docId);
        // The target path is the root file's base path plus "/user_<userId>/"; the folder is
        // created if it is missing.
        destPath = docs.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
        if (!FileUtils.isFolderExist(destPath)) {
            FileUtils.makeFolders(destPath);
        }
        // The title and type suffix complete destPath, and an existing file there is deleted
        // before the copy, so overwrites replace it.
        destPath = destPath + docs.getTitle() + KeyUtils.getDocSuffix(docs.getType());
        if (FileUtils.isFileExist(destPath)) {
            FileUtils.deleteFile(destPath);
        }
        FileUtils.copyFile(filePath, destPath);
    }


    private TempDetailsAdapter tempDetailsAdapter;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // setLoginUser runs first so that userBean reflects the current login before the null
            // check sends the user to log in.
            case R.id.btnUse:
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    getTemplateUrl();
                }
                break;
        }
    }

    private void getTemplateUrl() {
        // The reply is routed in onSuccess by its body class, not by the flag 1.
        sendParams(apiAskService.templateDownUrl(id), 1);
    }
    private TemplateDownUrlBean templateDownUrlBean;
    private DownProgressDialog downProgressDialog;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_temp_details);
    }

    @Override
    public void initViews() {
        lvDetails = findViewById(R.id.lvDetails);
        // The header is inflated without a parent and added to the list as a header row, so the
        // video and info scroll with the detail images.
        headerView = LayoutInflater.from(this).inflate(R.layout.temp_details_header, null);
        jzvdStd = headerView.findViewById(R.id.jz_video);
        slVideo = headerView.findViewById(R.id.slVideo);
        tvTitle = headerView.findViewById(R.id.tvTitle);
        tvFreeVip = headerView.findViewById(R.id.tvFreeVip);
        tvFreeUse = headerView.findViewById(R.id.tvFreeUse);
        tvPrice = headerView.findViewById(R.id.tvPrice);
        tvBrowse = headerView.findViewById(R.id.tvBrowse);
        tvDown = headerView.findViewById(R.id.tvDown);
        tvCollect = headerView.findViewById(R.id.tvCollect);
        ivCover = headerView.findViewById(R.id.ivCover);
        lvDetails.addHeaderView(headerView);
        btnUse = findViewById(R.id.btnUse);
        downProgressDialog = new DownProgressDialog(this);
    }

    @Override
    public void initDatas() {
        id = getIntent().getIntExtra("id", 0);
        // Defaults apply when the extras are missing: folder 1 and the cloud PPTX type.
        folderId = getIntent().getLongExtra("folderId", 1);
        docType = getIntent().getIntExtra("docType", Config.PPTXCLOUDTYPE);
        dp1px = DisplayUtils.dp2px(this, 1);
        jzvdStd.setShare(false);
        daoManager = DaoManager.getInstance(this);
        setLatoutParams();
        getDetails();
    }
    private void setLatoutParams() {
        // The card spans the screen width minus 16dp, matching the 8dp side margins, with a 16:9
        // height plus 7dp; at 1080 px width and 3 px per dp, width 1032 gives height 580 + 21 =
        // 601.
        int width = BaseApplication.width - (int) (dp1px * 16);
        int height = width * 9 / 16 + (int) (dp1px * 7);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins((int) (dp1px * 8), (int) (dp1px * 15), (int) (dp1px * 8), 0);
        slVideo.setLayoutParams(layoutParams);
    }

    @Override
    public void setDatas() {
    }

    public void getDetails() {
        if (id > 0) {
            sendParams(apiAskService.templateSuimiDetails(id), 0);
        }
    }

    @Override
    public void setListener() {
        jzvdStd.setOnVideoListener(this);
        btnUse.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        // Resumes or pauses the shared video player together with the activity's lifecycle.
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    public void onSuccess(Response response, int flag) {
        super.onSuccess(response, flag);
        msg = new Message();
        // Any other body type leaves what at 0, which the handler's switch ignores.
        if (response.body() instanceof TemplateDetailsBean) {
            msg.what = 1;
        } else if (response.body() instanceof TemplateDownUrlBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void Refresh() {
        // A refresh only asks for the details again; any earlier download state stays in its
        // fields.
        getDetails();
    }

    @Override
    public void onShare() {

    }

}
