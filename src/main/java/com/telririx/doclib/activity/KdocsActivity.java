/*
 * Opens a locally stored document in an online editor shown in a web view, then brings the edited
 * file back to local storage on save. Startup reads the document record, sets the session cookie,
 * and checks the stored refresh token and session id in parallel; if either fails, the
 * authorization page loads and its returned code is exchanged for tokens. Once logged in, the file
 * opens through a link for its stored cloud id, or is uploaded or created first. Saving asks the
 * page to save, then downloads the cloud copy over the local path. Network responses and
 * background threads report back through one handler that reads and changes the shared flags and
 * saveType.
 */
package com.telririx.doclib.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.telririx.doclib.R;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.bean.WpsAccessTokenBean;
import com.telririx.doclib.bean.WpsAppDownloadUrlBean;
import com.telririx.doclib.bean.WpsAppFileLinkBean;
import com.telririx.doclib.bean.WpsCreateFileBean;
import com.telririx.doclib.bean.WpsRefreshAccessTokenBean;
import com.telririx.doclib.bean.WpsUploadCommitBean;
import com.telririx.doclib.bean.WpsUploadRequestBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.flyn.Eyes;
import com.telririx.doclib.listener.OnOPenFileListener;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.CookieUtils;
import com.telririx.doclib.utils.FileDocUtils;
import com.telririx.doclib.utils.GlideEngine;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.PictureSelectorEngineImp;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.OpenFileView;
import com.telririx.doclib.web.kdoc.KdocWebView;
import com.telririx.doclib.web.kdoc.callback.JsKdocCallbackReceiver;
import com.telririx.doclib.web.kdoc.callback.OnKdocCallbackListener;
import com.telririx.doclib.web.kdoc.callback.OnKdocListener;
import com.telririx.doclib.web.kdoc.data.FileInfoData;
import com.telririx.doclib.web.kdoc.data.KdocSaveData;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.wps.requset.UploadCommitData;
import com.telririx.doclib.wps.requset.WpsHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 金山文档
 */
public class KdocsActivity extends BaseSecureActivity implements OnKdocListener, OnKdocCallbackListener, OnOPenFileListener, IApp {
    private KdocWebView webKdoc;//在线编辑
    /**
     * Read from the intent extra; a missing extra gives 0, which setDoc rejects by closing the
     * screen.
     */
    private long docId;//传入的文档数据
    /**
     * Starts true; set to false whenever a token or session check fails, and setLoadUrl picks
     * between the authorization page and the editor from it.
     */
    private boolean isLogin = true;//是否登录
    /**
     * Set by the page callback; save and setKdocStatus do nothing useful until it is true, and a
     * back press before then just closes.
     */
    private boolean isKdocLoad = false;//是否文档加载完成
    private boolean isSaveDoc = false;//是否保存过数据到本地
    /**
     * Lets through one status-6 report at a time; cleared when one arrives and set again 100 ms
     * later by UPDATEDOC.
     */
    private boolean isUpdateDoc = true;//是否是更新状态
    /**
     * Keeps a second download-URL request from starting while one is in flight; ISDOWNLOAD clears
     * it 1.5 s after the request.
     */
    private boolean isDownUrl = false;//是否是获取文件下载地址
    private OpenFileView openFileView;//选择文件弹窗页面
    private java.io.File uploadFile;//上传的文件
    private DaoManager daoManager;//数据库操作
    /**
     * -1 means no save is running, 0 a save from back (the screen closes afterwards), 2 a silent
     * save when the app leaves the foreground; SAVETYPEMSG puts it back to -1.
     */
    private int saveType = -1;//保存类型
    /**
     * Target path for downloads, built by save and downAuthFile; goDownWpsFile writes here, so one
     * of them must run first.
     */
    private String outPath;//保存的文件地址
    private Docs doc;//文档表
    /**
     * Handler codes for internal steps, distinct from the response codes 1 to 8 that onSuccess
     * assigns.
     */
    private static final int SWITBACTIONBAR = 20001;//隐藏actionbar
    private static final int SAVETYPEMSG = 20002;//重置消息
    private static final int SAVEFAIL = 20003;//保存失败消息
    private static final int SAVEDAOMSG = 20004;//保存失败修改文档状态
    private static final int UPDATEDOC = 20005;//更新文档状态
    private static final int TESTINGAUTH = 20006;//授权检验
    private static final int DOCDAMAGE = 20007;//文件数据已损坏
    private static final int ISDOWNLOAD = 20008;//是否是获取文件下载地址
    /**
     * The file id and "/metadata" are appended to this prefix in getWpsMetadata.
     */
    private static final String WPS_API_METADATA = "https://drive.kdocs.cn/api/v5/files/";
    /**
     * When the stored login-check URL contains this host, testingWpsSid uses it as is; otherwise
     * it appends the app id.
     */
    private static final String WPS_SID_URL_ACCOUNT = "account.kdocs.cn";
    private File file;//文件夹
    public BasePopupView inputPopupView;//文档名称输入弹窗
    private UploadCommitData uploadCommitData;//上传文件返回的数据
    private ValueCallback uploadValueCallback;//选择的回调
    private WpsAppDownloadUrlBean wpsAppDownloadUrlBean;//获取文件下载信息
    private WpsAccessTokenBean wpsAccessTokenBean;//获取授权方式数据
    private WpsRefreshAccessTokenBean wpsRefreshAccessTokenBean;//获取授权方式数据
    private WpsCreateFileBean wpsCreateFileBean;//新建文件返回数据
    private WpsAppFileLinkBean wpsAppFileLinkBean;//获取文件链接
    private WpsUploadRequestBean wpsUploadRequestBean;//上传请求
    private WpsUploadCommitBean wpsUploadCommitBean;//提交上传信息
    private CommonBean commonBean;
    private FileInfoData fileInfoData;//文件的ID和组ID
    private KdocSaveData kdocSaveData;//保存返回的数据
    private String wps_sid;//cookie
    private String kauthorizeUrl;//授权地址
    private String code;//授权返回Code
    private String xlsxTempPath;//xlsx临时文件地址
    private String pptxTempPath;//pttx临时文件地址
    private String docxTempPath;//docx临时文件地址
    private String docPath;//文件本地地址
    private String docTempPath;//临时文件地址，如果文档已损坏，则使用临时文件中的文件上传
    private String docDownFileUrl;//文档下载地址
    /**
     * CLOUDDELETE makes the editor delete the stored cloud copy and clear its id before opening,
     * so the file is uploaded afresh.
     */
    private int type;//是否是从云端文档内退后进入
    /**
     * Each flag is set by its own asynchronous check; TESTINGAUTH loads the editor only once both
     * are true.
     */
    private boolean isRefreshToken = false;//授权检验
    private boolean isWpsSid = false;//授权检验
    public final static int CLOUDNO = 0;//云端文档不处理
    public final static int CLOUDDELETE = 30001;//云端文档删除
    /**
     * 1 while a link is requested for an existing cloud id, so a failed link falls back to
     * getWpsFile; any other value makes a failed link end the screen. Reset after each link
     * response and on any failure.
     */
    private int linkType = -1;//链接类型
    private PictureSelectorUIStyle uiStyle;
    /**
     * Set before the picture picker opens, so that closing the chooser popup does not cancel the
     * page's file request.
     */
    private boolean isPhoto = false;//是否是打开图片选择器
    private List<LocalMedia> selectList = new ArrayList<>();//图片Image列表
    /**
     * Set only by refreshToken; onFailure compares against it to tell a failed refresh apart from
     * other failed requests.
     */
    private String apiName = "";//接口名称

    /**
     * Ends the screen; each failed step of the open chain (create, upload request, upload, commit,
     * link) finishes here.
     */
    private void loadFail() {
        ToastUtils.show(this, "加载数据失败！");
        finish();
    }

    /**
     * 授权数据处理
     */
    private void setAccessToken() {
        // The full-grant bean wins whenever it is set: its non-empty token, refresh token and app
        // id are stored, the user is marked logged in and the editor loads. The refresh bean only
        // stores values, and TESTINGAUTH decides when to load. Any exception, such as a bean
        // without data, is swallowed.
        try {
            if (wpsAccessTokenBean != null) {
                //授权成功，保存授权数据
                if (!StringUtils.isEmpty(wpsAccessTokenBean.getData().getAccess_token()))
                    SharedUtils.setWpsAccessToken(this, wpsAccessTokenBean.getData().getAccess_token());
                if (!StringUtils.isEmpty(wpsAccessTokenBean.getData().getRefresh_token()))
                    SharedUtils.setWpsRefreshToken(this, wpsAccessTokenBean.getData().getRefresh_token());
                if (!StringUtils.isEmpty(wpsAccessTokenBean.getData().getAppid()))
                    SharedUtils.setWpsAppId(this, wpsAccessTokenBean.getData().getAppid());

                isLogin = true;
                setLoadUrl();

                // The success toast goes through the handler 300 ms later rather than being shown
                // directly.
                msg = new Message();
                msg.what = TOAST;
                msg.obj = "授权成功";
                handler.sendMessageDelayed(msg, 300);
            } else if (wpsRefreshAccessTokenBean != null) {
                //授权成功，保存授权数据
                if (!StringUtils.isEmpty(wpsRefreshAccessTokenBean.getData().getAccess_token()))
                    SharedUtils.setWpsAccessToken(this, wpsRefreshAccessTokenBean.getData().getAccess_token());
                if (!StringUtils.isEmpty(wpsRefreshAccessTokenBean.getData().getRefresh_token()))
                    SharedUtils.setWpsRefreshToken(this, wpsRefreshAccessTokenBean.getData().getRefresh_token());
                if (!StringUtils.isEmpty(wpsRefreshAccessTokenBean.getData().getAppid()))
                    SharedUtils.setWpsAppId(this, wpsRefreshAccessTokenBean.getData().getAppid());
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void setContentView() {
        // Registered before the layout, so the stop callback that triggers the silent save is in
        // place from the start.
        initBackgroundCallBack();
        setContentView(R.layout.activity_kdocs);
    }

    @Override
    public void initViews() {
        webKdoc = (KdocWebView) findViewById(R.id.webKdoc);
        // One popup view is built here and reused for every file-chooser request from the page.
        openFileView = new OpenFileView(this);
    }

    /**
     * docData is reset before anything else reads it. Order matters: setDoc must find the document
     * before setTempPath reads its type, and testingAuth starts the load that uses both; when setDoc
     * finds none, the screen is already closing and nothing more is set up.
     */
    @Override
    public void initDatas() {
        // A document id of 0 is treated by setDoc as bad data.
        docId = getIntent().getLongExtra("docId", 0);
        // Defaults to CLOUDNO, which leaves any cloud copy untouched.
        type = getIntent().getIntExtra("type", CLOUDNO);
        daoManager = DaoManager.getInstance(this);
        DaoManager.docData = "";
        setDoc();
        if (isFinishing())
            return;
        setCookie();
        setTempPath();
        testingAuth();
        intPicture();
    }

    /**
     * 初始化图片选择器
     */
    private void intPicture() {
        // Registers this activity with the picture library, which then takes its engine and
        // context from getPictureSelectorEngine and getAppContext.
        PictureAppMaster.getInstance().setApp(this);
        uiStyle = PictureSelectorUIStyle.ofSelectTotalStyle();
        uiStyle.picture_top_titleArrowUpDrawable = R.mipmap.picture_icon_black_arrow_up;
        uiStyle.picture_top_titleArrowDownDrawable = R.mipmap.picture_icon_black_arrow_down;
        uiStyle.picture_album_checkDotStyle = R.drawable.picture_oval;
    }

    /**
     * 查找文档，给文档地址赋值
     */
    private void setDoc() {
        // Each of the three lookups (id, document record, folder record) ends the screen with a
        // toast when it fails, and initDatas checks isFinishing to stop there.
        if (docId == 0){
            ToastUtils.show(this,"数据错误！");
            finish();
            return;
        }
        doc = daoManager.getDoc(docId);
        if (doc == null){
            ToastUtils.show(this,"数据错误！");
            finish();
            return;
        }
        file = daoManager.getFile(doc.getFileId());
        if (file == null){
            ToastUtils.show(this,"数据错误!");
            finish();
            return;
        }
        // For example, with base path "/data/docs", user id 7, title "Plan" and a type whose
        // suffix is ".docx", the path is "/data/docs/user_7/Plan.docx"; save and downAuthFile
        // build the same path, so downloads overwrite this file.
        docPath = file.getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());
    }

    /**
     * 给文档临时地址赋值
     */
    private void setTempPath() {
        // Each temp path is set only when a name is stored for that kind; a type other than the
        // three cloud types leaves docTempPath null, which makes loadWpsFile skip the temp-file
        // fallback.
        if (!StringUtils.isEmpty(SharedUtils.getWpsPptxName(this)))
            pptxTempPath = Config.docTempPath + SharedUtils.getWpsPptxName(this);
        if (!StringUtils.isEmpty(SharedUtils.getWpsDocxName(this)))
            docxTempPath = Config.docTempPath + SharedUtils.getWpsDocxName(this);
        if (!StringUtils.isEmpty(SharedUtils.getWpsXlsxName(this)))
            xlsxTempPath = Config.docTempPath + SharedUtils.getWpsXlsxName(this);
        if (doc.getType() == Config.PPTXCLOUDTYPE)
            docTempPath = pptxTempPath;
        else if (doc.getType() == Config.DOCXCLOUDTYPE)
            docTempPath = docxTempPath;
        else if (doc.getType() == Config.XLSXCLOUDTYPE)
            docTempPath = xlsxTempPath;
    }

    /**
     * 加载网页
     */
    private void setLoadUrl() {
        // With saveType at -1, this TITLEDISMISS only hides the loading title and resets saveType;
        // it does not send an event or finish.
        handler.sendEmptyMessageDelayed(TITLEDISMISS,150);
        if (!isLogin) {
            setTitle(getString(R.string.wps_login_name));
            // Built from the stored app id and redirect address; switch_account=disabled is added
            // unless account switching is enabled in settings. onAuth later reads the code from
            // the page's redirect.
            kauthorizeUrl = new StringBuilder()
                    .append("https://openapi.wps.cn/oauthapi/v2/authorize")
                    .append("?response_type=code")
                    .append("&appid=")
                    .append(SharedUtils.getWpsAppId(this))
                    .append("&autologin=false")
                    .append("&scope=user_info,cloud_file,file_selector")
                    .append("&state=STATE")
                    .append("&login_type=1")
                    .append("&redirect_uri=")
                    .append(SharedUtils.getWpsRedirectUrl(this))
                    .append(SharedUtils.getWpsSwitchAccount(this) ? "" : "&switch_account=disabled")
                    .toString();
            webKdoc.loadWebUrl(kauthorizeUrl, null);
        } else {
            // Logged-in path: hide the action bar, load the editor shell, handle a cloud delete
            // request, then open the file. handleCloud must run before loadWpsFile, which re-reads
            // the record and so sees the cleared cloud id.
            handler.sendEmptyMessage(SWITBACTIONBAR);
            loadUrl();
            handleCloud();
            loadWpsFile();
        }
    }

    /**
     * cookie赋值
     */
    private void setCookie() {
        // The same session id is set as a cookie on each domain the editor pages and APIs use;
        // with no stored id nothing is set, and testingAuth then sends the user to the
        // authorization page.
        wps_sid = SharedUtils.getWpsSid(this);
        if (!TextUtils.isEmpty(wps_sid)) {
            CookieUtils.setCookies(this, "ksord.com", "wps_sid=" + wps_sid, true);
            CookieUtils.setCookies(this, "openapi.wps.cn", "wps_sid=" + wps_sid, false);
            CookieUtils.setCookies(this, "kdocs.cn", "wps_sid=" + wps_sid, false);
            CookieUtils.setCookies(this, "www.kdocs.cn", "wps_sid=" + wps_sid, false);
            CookieUtils.setCookies(this, "wps.cn", "wps_sid=" + wps_sid, false);
            CookieUtils.setCookies(this, "www.wps.cn", "wps_sid=" + wps_sid, false);
            CookieUtils.setCookies(this, "wpscdn.cn", "wps_sid=" + wps_sid, false);
        }
    }

    /**
     * 加载网页
     */
    private void loadUrl() {
        webKdoc.loadWebUrl(null, null);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        // From here on, page callbacks such as load, file info, save result, status and auth
        // redirects arrive at this activity.
        JsKdocCallbackReceiver.create().setOnKdocCallbackListener(this);
        openFileView.setOnOPenFileListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void loadKdocUrl(String kdocUrl) {
        webKdoc.loadKdocUrl(kdocUrl);
    }

    @Override
    public void saveKdoc() {
        webKdoc.saveKdoc();
    }

    @Override
    public void onAuth(String url) {
        // The redirect prefix is removed and the rest split on "&"; each part holding "code="
        // yields the text after it. For example, with redirect R and url "R?code=abc&state=STATE",
        // the parts are "?code=abc" and "state=STATE", and code becomes "abc". Every such part
        // starts an exchange.
        if (!StringUtils.isEmpty(url)){
            url = url.replace(SharedUtils.getWpsRedirectUrl(this),"");
            if (!StringUtils.isEmpty(url)){
                String[] arr = url.split("&");
                for (int i = 0, length = arr.length; i < length; i++) {
                    if (!StringUtils.isEmpty(arr[i])){
                        if (arr[i].indexOf("code=") > -1) {
                            code = arr[i].substring(arr[i].indexOf("code=") + "code=".length());
                            if (!StringUtils.isEmpty(code))
                                goAuthLogin();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBack(String json) {
        // The page's own back button saves the same way the hardware back key does, then closes.
        saveType = 0;
        save();
    }

    @Override
    public void onLogin(String json) {
        // Cookies are cleared before the authorization page loads, so the page starts without the
        // old session.
        CookieUtils.clearCookies(this);
        isLogin = false;
        setLoadUrl();
    }

    @Override
    public void onReport(String json) {
        // Page callbacks may arrive off the main thread, so the toast is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(KdocsActivity.this, "自己文档不可举报");
            }
        });
    }

    @Override
    public void onMeeting(String json) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msg = new Message();
                msg.what = TOAST;
                msg.obj = "内测功能，暂不开放";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void setKdocLoad(boolean isLoad) {
        isKdocLoad = isLoad;
        Log.e("time",System.currentTimeMillis() + "");
    }

    @Override
    public void setKdocFile(String fileinfo) {
        // The page's file info is parsed, then the metadata fetch is started from the UI thread;
        // that fetch replaces fileInfoData with the server's version.
        if (!StringUtils.isEmpty(fileinfo)) {
            fileInfoData = new Gson().fromJson(fileinfo, FileInfoData.class);
            if (fileInfoData != null) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWpsMetadata();
                    }
                });
            }
        }
    }

    /**
     * 获取文件元数据，保存文件ID和组ID
     */
    private void getWpsMetadata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, a page file id of "f1" gives the metadata prefix followed by
                    // "f1/metadata".
                    String urlPath = WPS_API_METADATA + fileInfoData.getId() + "/metadata";
                    Map<String, String> params = new HashMap<>();
                    // The session id goes in a "cookie" header entry instead of the cookie store.
                    params.put("cookie", "wps_sid=" + SharedUtils.getWpsSid(KdocsActivity.this));
                    String json = WpsHttp.get(urlPath, params);
                    if (!StringUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only a "result" equal to "ok", in any letter case, is accepted; any
                        // other reply or exception leaves the record unchanged.
                        if (jsonObject.has("result") && jsonObject.getString("result").toLowerCase().equals("ok")) {
                            String fileinfo = "";
                            if (jsonObject.has("fileinfo"))
                                fileinfo = jsonObject.getString("fileinfo");
                            if (!StringUtils.isEmpty(fileinfo)) {
                                fileInfoData = new Gson().fromJson(fileinfo, FileInfoData.class);
                                // The file id and group id are stored on the document record;
                                // getWpsFile later uses them to fetch a document that was never
                                // saved locally.
                                if (fileInfoData != null)
                                    daoManager.updateKdocIdAndKgroupId(docId, fileInfoData.getFileid(), fileInfoData.getGroupid());
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取下载地址
     */
    private void getWpsMetadataUrl() {
        // Fallback after the download-URL response gave no URL. Without a file id or group id, the
        // save fails: SAVETYPEMSG is queued first, so the TITLEDISMISS 10 ms later sees saveType
        // -1 and neither finishes nor sends an event; the record status goes to 0 and a toast
        // follows at 500 ms.
        if (fileInfoData == null || StringUtils.isEmpty(fileInfoData.getFileid()) || StringUtils.isEmpty(fileInfoData.getGroupid())) {
            //没有文件ID或组ID时，保存失败
            handler.sendEmptyMessage(SAVETYPEMSG);
            msg = new Message();
            msg.what = TOAST;
            msg.obj = "保存失败";
            handler.sendEmptyMessage(SAVEDAOMSG);//修改文档状态
            handler.sendEmptyMessageDelayed(TITLEDISMISS, 10);
            handler.sendMessageDelayed(msg, 500);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isGo = false;
                    try {
                        // Both placeholders in the template are replaced with the ids, and
                        // checksum support is requested as a query string.
                        String urlPath = "https://drive.kdocs.cn/api/v5/groups/groupid/files/fileid/download".replace("groupid", fileInfoData.getGroupid()).replace("fileid", fileInfoData.getFileid())
                                + "?support_checksums=md5,sha1,sha224,sha256,sha384,sha512";
                        Map<String, String> params = new HashMap<>();
                        params.put("cookie", "wps_sid=" + SharedUtils.getWpsSid(KdocsActivity.this));
                        String json = WpsHttp.get(urlPath, params);
                        if (!StringUtils.isEmpty(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject dataJson = jsonObject.has("fileinfo") ? jsonObject.getJSONObject("fileinfo") : null;
                            if (!(dataJson == null)) {
                                // url and static_url are copied from the reply; a non-empty url is
                                // downloaded into outPath, which the save that led here has
                                // already set.
                                fileInfoData.setUrl(dataJson.has("url") ? dataJson.getString("url") : null);
                                fileInfoData.setStatic_url(dataJson.has("static_url") ? dataJson.getString("static_url") : null);
                                if (fileInfoData != null && !StringUtils.isEmpty(fileInfoData.getUrl())) {
                                    docDownFileUrl = fileInfoData.getUrl();
                                    isGo = true;
                                    goDownWpsFile();
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // Any path that did not start a download, including an exception, ends in the
                    // same failure sequence; it builds its own Message instead of reusing the msg
                    // field.
                    if (!isGo) {
                        handler.sendEmptyMessage(SAVETYPEMSG);
                        Message msg = new Message();
                        msg.what = TOAST;
                        msg.obj = "保存失败";
                        handler.sendEmptyMessage(SAVEDAOMSG);//修改文档状态
                        handler.sendEmptyMessageDelayed(TITLEDISMISS, 10);
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
            }).start();
        }
    }

    /**
     * 获取文件下载地址 文件ID和文件组ID
     *
     * @param fileid
     * @param groupId
     */
    private void getFileDownUrl(String fileid, String groupId) {
        // Same download endpoint, but the ids come from the record; a URL starts downAuthFile, and
        // anything else closes the screen as damaged data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isUrl = false;
                try {
                    String urlPath = "https://drive.kdocs.cn/api/v5/groups/groupid/files/fileid/download".replace("groupid", groupId).replace("fileid", fileid)
                            + "?support_checksums=md5,sha1,sha224,sha256,sha384,sha512";
                    Map<String, String> params = new HashMap<>();
                    params.put("cookie", "wps_sid=" + SharedUtils.getWpsSid(KdocsActivity.this));
                    String json = WpsHttp.get(urlPath, params);
                    if (!StringUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject dataJson = jsonObject.has("fileinfo") ? jsonObject.getJSONObject("fileinfo") : null;
                        if (!(dataJson == null) && dataJson.has("url")) {
                            isUrl = true;
                            downAuthFile(dataJson.getString("url"));
                        }
                    }
                } catch (Exception ex) {

                }
                if (!isUrl) {
                    handler.sendEmptyMessage(DOCDAMAGE);
                }
            }
        }).start();
    }

    /**
     * 下载授权文件
     *
     * @param url
     */
    private void downAuthFile(String url) {
        //保存路径
        outPath = file.getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
        if (!FileUtils.isFolderExist(outPath))
            FileUtils.makeFolders(outPath);
        outPath += doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());
        if (FileUtils.isFileExist(outPath))
            FileUtils.deleteFile(outPath);
        // "identity" encoding asks the server for the body as stored, so the saved bytes are the
        // document itself.
        FileDownloader.getImpl().create(url)
                .addHeader("Accept-Encoding", "identity")
                .setPath(outPath).setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask baseDownloadTask) {
                        // Once the file is on disk, the record is marked saved (status 1) and the
                        // file is uploaded to start a fresh editing session; if the file is
                        // missing, nothing further happens.
                        if (FileUtils.isFileExist(outPath)) {
                            daoManager.updateDocStatus(docId, 1);
                            loadWpsUploadFile(outPath);//上传本地文档到WPS
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {

                    }

                    @Override
                    protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                        // Partial output is deleted and the screen closes as damaged data.
                        FileUtils.deleteFile(outPath);
                        handler.sendEmptyMessage(DOCDAMAGE);
                    }

                    @Override
                    protected void warn(BaseDownloadTask baseDownloadTask) {

                    }
                }).start();
    }

    @Override
    public void setKdocSave(String saveResult) {
        // A "nochange" result skips everything; any other result sends event 8001 and asks for the
        // download URL, which isDownUrl lets through at most once per 1.5 s.
        if (!StringUtils.isEmpty(saveResult)) {
            kdocSaveData = new Gson().fromJson(saveResult, KdocSaveData.class);
            if (kdocSaveData != null && !kdocSaveData.getResult().toLowerCase().equals("nochange")) {
                sendDocMsg(8001);
                getWpsFileDownloadUrl();
            }
        }
        Log.e("setKdocSave",System.currentTimeMillis() + "");
    }

    @Override
    public void setKdocStatus(String status) {
        // Only status "6" counts, and only after the page has loaded. The event goes out on its
        // own thread, and further status-6 reports are ignored until UPDATEDOC 100 ms later.
        if (!isKdocLoad)
            return;
        if (!isUpdateDoc)
            return;
        if (!StringUtils.isEmpty(status) && Integer.valueOf(status) == 6) {
            isUpdateDoc = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendDocMsg(8001);
                }
            }).start();
            handler.sendEmptyMessageDelayed(UPDATEDOC, 100);
        }
    }

    /**
     * The page's callback is kept and the chooser popup shown. On dismiss, unless the picture
     * picker was opened, the callback gets null so the web view can open a chooser again; a null
     * callback shows nothing.
     */
    @Override
    public void onFileChooser(ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams) {
        if (filePathCallback != null) {
            uploadValueCallback = filePathCallback;
            new XPopup.Builder(this).setPopupCallback(new XPopupCallback() {
                @Override
                public void onCreated(BasePopupView popupView) {

                }

                @Override
                public void beforeShow(BasePopupView popupView) {

                }

                @Override
                public void onShow(BasePopupView popupView) {

                }

                @Override
                public void onDismiss(BasePopupView popupView) {
                    if (!isPhoto) {
                        onUplaodReceiveValue(null);
                    }
                    isPhoto = false;
                }

                @Override
                public void beforeDismiss(BasePopupView popupView) {

                }

                @Override
                public boolean onBackPressed(BasePopupView popupView) {
                    return false;
                }

                @Override
                public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {

                }

                @Override
                public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

                }
            }).asCustom(openFileView).show();
        }
    }

    /**
     * 授权登录
     */
    private void goAuthLogin() {
        // The code is exchanged for tokens; the response arrives as code 1 and goes to
        // setAccessToken.
        if (StringUtils.isEmpty(code))
            return;
        handler.sendEmptyMessageDelayed(SWITBACTIONBAR, 100);
        showLoadingTitle("授权中...");
        sendParams(apiAskService.wpsAccessToken("YOUR_APP_KEY", code), 0);
    }

    /**
     * 处理云端文档
     */
    private void handleCloud() {
        // The delete request reads the cloud id before the record's id is cleared; the response,
        // code 6, is only stored.
        if (type == CLOUDDELETE) {
            goDeleWpsFile();
            daoManager.updateKopenfileid(docId, "");
        }
    }

    /**
     * 加载WPS文件
     */
    private void loadWpsFile() {
        // Re-reads the record so that an id cleared by handleCloud is seen. Without a local file
        // or cloud id, a stored temp file is uploaded, else a new cloud file is created. A cloud
        // id opens by link with linkType 1. Otherwise the local file is uploaded, or the screen
        // closes as damaged.
        doc = daoManager.getDoc(docId);
        if (!FileUtils.isFileExist(docPath) && StringUtils.isEmpty(doc.getKopenfileid())) {
            //如果本地文件被删除，并且也没有文档ID时
            if (!StringUtils.isEmpty(docTempPath) && FileUtils.isFileExist(docTempPath)) {
                //本地临时文档存在时，使用临时文档
                loadWpsUploadFile(docTempPath);
            } else {
                createNewWpsFile();
            }
            sendDocMsg(8001);
        } else {
            if (!StringUtils.isEmpty(doc.getKopenfileid())) {
                linkType = 1;
                getFileLink(doc.getKopenfileid());
            } else {
                if (FileUtils.isFileExist(docPath))
                    loadWpsUploadFile(docPath);
                else
                    handler.sendEmptyMessage(DOCDAMAGE);
                sendDocMsg(8001);
            }
        }
    }

    /**
     * 获取WPS文档数据，优先使用在线，其次用本地
     */
    private void getWpsFile() {
        // Fallback when the link for a stored cloud id fails. A document still marked NOTSAVE is
        // downloaded from the cloud with its stored ids; any other document is uploaded again from
        // the local file.
        if (doc.getStatus() == DaoManager.NOTSAVE) {
            if (StringUtils.isEmpty(doc.getKdocId()) || StringUtils.isEmpty(doc.getKgroupId())) {
                handler.sendEmptyMessage(DOCDAMAGE);
            } else {
                getFileDownUrl(doc.getKdocId(), doc.getKgroupId());
            }
        } else {
            if (FileUtils.isFileExist(docPath))
                loadWpsUploadFile(docPath);
            else
                handler.sendEmptyMessage(DOCDAMAGE);
        }
    }

    /**
     * 授权检测
     */
    private void testingAuth() {
        // Both a refresh token and a session id are needed; without either, the authorization page
        // loads. Otherwise the two checks run at once, and each posts TESTINGAUTH when it
        // succeeds, so only the later one finds both flags set and loads the editor.
        String refreshToken = SharedUtils.getWpsRefreshToken(this);
        String wps_sid = SharedUtils.getWpsSid(this);
        if (StringUtils.isEmpty(refreshToken) || StringUtils.isEmpty(wps_sid)) {
            isLogin = false;
            setLoadUrl();
        } else {
            showLoadingTitle("授权检测中...");
            refreshToken(refreshToken);
            testingWpsSid(wps_sid);
        }
    }

    /**
     * 刷新Token
     *
     * @param refreshToken
     */
    private void refreshToken(String refreshToken) {
        // Marks this request so that onFailure can tell a failed refresh from other failures.
        apiName = WpsRefreshAccessTokenBean.class.getName();
        sendParams(apiAskService.wpsRefreshToken("YOUR_APP_KEY", refreshToken), 0);
    }

    /**
     * WPS_SID检测
     *
     * @param wps_sid
     */
    private void testingWpsSid(String wps_sid) {
        String wps_sid_url = SharedUtils.getWpsIsLoginUrl(this);
        // A login-check URL without the account host gets "?appid=" plus the stored app id
        // appended; one that contains it is used unchanged.
        String finalWps_sid_url = wps_sid_url.toLowerCase().indexOf(WPS_SID_URL_ACCOUNT) < 0 ? wps_sid_url + "?appid=" + SharedUtils.getWpsAppId(this) : wps_sid_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("cookie", "wps_sid=" + wps_sid);
                    Log.e("wps_sid_url",finalWps_sid_url + "");
                    String json = WpsHttp.get(finalWps_sid_url, params);
                    if (!StringUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        // Accepted when result is "ok" or any value other than the two listed
                        // codes; a reply without "result", an empty reply or an exception counts
                        // as failure.
                        if ((jsonObject.has("result") && jsonObject.getString("result").toLowerCase().equals("ok"))
                                || (jsonObject.has("result") && !jsonObject.getString("result").equals("100102") && !jsonObject.getString("result").equals("130043"))) {
                            isWpsSid = true;
                            handler.sendEmptyMessageDelayed(TESTINGAUTH, 100);
                        }
                    }
                } catch (Exception ex) {
                }
                // Failure is found on the background thread, so loadAuth moves the page load to
                // the UI thread.
                if (!isWpsSid) {
                    CookieUtils.clearCookies(KdocsActivity.this);
                    isLogin = false;
                    loadAuth();
                }
            }
        }).start();
    }

    /**
     * 执行授权跳转
     */
    private void loadAuth() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadUrl();
            }
        });
    }

    /**
     * 上传WPS文件
     * 上传步骤：1.上传请求 2.上传文件 3.上传获取加载数据 4.获取加载链接
     *
     * @param filePath
     */
    private void loadWpsUploadFile(String filePath) {
        // Step 1 of the upload chain: request an upload slot with the file's size, name and SHA-1.
        // A missing file returns silently, and the response arrives as code 4, which runs
        // uploadDoc.
        uploadFile = new java.io.File(filePath);
        if (uploadFile == null || !uploadFile.exists())
            return;
        params = new HashMap<>();
        params.put("access_token", SharedUtils.getWpsAccessToken(this));//授权码
        params.put("open_parentid", "0");//上传的目录ID
        params.put("size", uploadFile.length() + "");//文件大小
        params.put("name", doc.getTitle() + KeyUtils.getDocSuffix(doc.getType()));//要上传的文件名
        params.put("sha1", FileDocUtils.getFileSHA1(uploadFile));
        sendParams(apiAskService.wpsUploadRequest("YOUR_APP_KEY", params), 0);
    }

    /**
     * 上传文件
     */
    private void uploadDoc() {
        // Step 2: the headers from the slot reply are turned into a flat map through a
        // Gson-to-JSON round trip, then the file is sent to the slot's upload URL with them. Any
        // exception leaves uploadCommitData null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadCommitData = null;
                if (wpsUploadRequestBean != null && wpsUploadRequestBean.getData() != null && wpsUploadRequestBean.getData().getUploadinfo() != null) {
                    try {
                        Map<String, String> params = new HashMap<>();
                        if (wpsUploadRequestBean.getData().getUploadinfo().getHeaders() != null) {
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(wpsUploadRequestBean.getData().getUploadinfo().getHeaders()));
                            Iterator<String> it = jsonObject.keys();
                            while (it.hasNext()) {
                                String next = it.next();
                                params.put(next, jsonObject.getString(next));
                            }
                        }
                        uploadCommitData = WpsHttp.uploadFile(wpsUploadRequestBean.getData().getUploadinfo().getPut_auth().getUpload_url(), params, uploadFile);
                    } catch (Exception ex) {
                    }
                }
                // The commit goes on on the main thread; an upload that gave nothing ends as a
                // failed load does.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadCommitData != null)
                            uploadCommit();
                        else
                            loadFail();
                    }
                });
            }
        }).start();
    }

    /**
     * 上传提交
     */
    private void uploadCommit() {
        // Step 3: commits with the same size and name, but with the SHA-1 and etag from the upload
        // result; the response, code 5, leads to getFileLink.
        if (uploadFile == null || uploadCommitData == null)
            return;
        params = new HashMap<>();
        params.put("access_token", SharedUtils.getWpsAccessToken(this));//授权码
        params.put("open_parentid", "0");//上传的目录ID
        params.put("size", uploadFile.length() + "");//文件大小
        params.put("name", doc.getTitle() + KeyUtils.getDocSuffix(doc.getType()));//要上传的文件名
        params.put("sha1", uploadCommitData.fsha1);
        params.put("etag", uploadCommitData.etag);
        Log.e("params",params.keySet().toString());
        sendParams(apiAskService.wpsUploadCommit("YOUR_APP_KEY", params), 0);
    }

    /**
     * 创建金山文档新文档
     */
    private void createNewWpsFile() {
        // Creates an empty cloud file named from the record's title and type suffix; the response,
        // code 2, passes the new id to getFileLink.
        params = new HashMap<>();
        params.put("access_token", SharedUtils.getWpsAccessToken(this));
        params.put("open_parentid", "0");
        params.put("file_name", doc.getTitle() + KeyUtils.getDocSuffix(doc.getType()));
        params.put("add_name_index", "true");
        sendParams(apiAskService.wpsCreateFile("YOUR_APP_KEY", params), 0);
    }

    /**
     * 获取文件加载链接数据
     *
     * @param docFileId
     */
    private void getFileLink(String docFileId) {
        // Step 4: the id is stored on the record first, so later saves, deletes and reopens use
        // it; the link is asked for with write permission, and code 3 loads it into the editor.
        Log.e("time",System.currentTimeMillis() + "");
        if (StringUtils.isEmpty(docFileId))
            return;
        if (doc != null)
            daoManager.updateKopenfileid(docId, docFileId);
        params = new HashMap<>();
        params.put("access_token", SharedUtils.getWpsAccessToken(this));
        params.put("open_fileid", docFileId);//要查询的文件id
        params.put("permission", "write");
        params.put("period", "0");
        sendParams(apiAskService.wpsFileLink("YOUR_APP_KEY", params), 0);
    }

    /**
     * 获取文档下载地址
     */
    private void getWpsFileDownloadUrl() {
        // Both save and setKdocSave call this. For example, if save asks at 100 ms and the page's
        // save result arrives 600 ms later, the second call returns at once; ISDOWNLOAD clears the
        // guard 1.5 s after the first request.
        if (isDownUrl)
            return;
        isDownUrl = true;
        doc = daoManager.getDoc(docId);
        if (doc == null)
            return;
        params = new HashMap<>();
        params.put("access_token", SharedUtils.getWpsAccessToken(this));
        params.put("open_fileid", doc.getKopenfileid());
        sendParams(apiAskService.wpsFileDownload("YOUR_APP_KEY", params), 0);
        handler.sendEmptyMessageDelayed(ISDOWNLOAD, 1500);
    }

    /**
     * 删除金山文档文件
     */
    private void goDeleWpsFile() {
        doc = daoManager.getDoc(docId);
        if (doc != null && !StringUtils.isEmpty(doc.getKopenfileid())) {
            params = new HashMap<>();
            params.put("access_token", SharedUtils.getWpsAccessToken(this));
            params.put("open_fileids", doc.getKopenfileid());
            sendParams(apiAskService.wpsFileDelete("YOUR_APP_KEY", params), 0);
        }
    }

    /**
     * 下载金山文档文件
     */
    private void goDownWpsFile() {
        // isSaveDoc is cleared before downloading, so the 15 s SAVEFAIL timer stays quiet even if
        // this download then fails; the error listener reports that case itself.
        isSaveDoc = false;
        if (!StringUtils.isEmpty(docDownFileUrl)) {
            if (FileUtils.isFileExist(outPath))
                FileUtils.deleteFile(outPath);
            FileDownloader.getImpl().create(docDownFileUrl).addHeader("Accept-Encoding", "identity").setPath(outPath).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void completed(BaseDownloadTask baseDownloadTask) {
                    // When the file exists, the record is marked saved, and TITLEDISMISS 300 ms
                    // later sends event 8002, finishes a back-press save and resets saveType.
                    if (FileUtils.isFileExist(outPath)) {
                        daoManager.updateDocStatus(docId, 1);
                        handler.sendEmptyMessageDelayed(TITLEDISMISS, 300);
                        Log.e("time",System.currentTimeMillis() + "");
                    }
                }

                @Override
                protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                    // The partial file is removed, saveType reset, the failure toasted after 500
                    // ms, and the record status set to 0 after 100 ms.
                    FileUtils.deleteFile(outPath);
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    msg = new Message();
                    msg.what = TOAST;
                    msg.obj = "保存失败";
                    handler.sendMessageDelayed(msg, 500);
                    handler.sendEmptyMessageDelayed(SAVEDAOMSG, 100);
                }

                @Override
                protected void warn(BaseDownloadTask baseDownloadTask) {

                }
            }).start();
        }
    }

    /**
     * 文件保存定义
     */
    private void save() {
        // Checks in order: a logged-in user, then a loaded document, then a chosen title. Each
        // early exit resets saveType, and dialogs are skipped for the silent save (type 2).
        setLoginUser();
        if (UserContants.userBean == null) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            if (saveType != 2)
                login();
            return;
        }
        doc = daoManager.getDoc(docId);
        if (doc == null || (!isKdocLoad)) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            // Nothing was loaded to save, so back still closes the editor.
            if (saveType == 0)
                finish();
            return;
        }
        if (doc.getIsTitle() == 0) {
            if (saveType != 2)
                addEditDialog(doc.getTitle());
            else
                handler.sendEmptyMessage(SAVETYPEMSG);
        } else {
            Log.e("savetime",System.currentTimeMillis() + "");
            //保存路径
            outPath = file.getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
            if (!FileUtils.isFolderExist(outPath))
                FileUtils.makeFolders(outPath);
            outPath += doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());
            // The page's save result later arrives in setKdocSave, which may also ask for the
            // download URL; isDownUrl keeps the two requests from both running.
            saveKdoc();
            // A record not marked NOTSAVE whose file exists is treated as current, so no download
            // is needed.
            if (doc.getStatus() != DaoManager.NOTSAVE && FileUtils.isFileExist(outPath)) {
                if (saveType == 0)
                    finish();
                else
                    handler.sendEmptyMessage(SAVETYPEMSG);
            } else {
                // Otherwise the cloud copy is downloaded. isSaveDoc stays true until goDownWpsFile
                // starts, and if it is still true after 15 s, SAVEFAIL reports failure.
                isSaveDoc = true;
                if (saveType != 2)
                    showLoadingTitle("保存中...");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWpsFileDownloadUrl();
                    }
                }, 100);
                //15秒后还没返回值，默认保存失败
                handler.sendEmptyMessageDelayed(SAVEFAIL, 15000);
            }
        }
    }

    /**
     * 文件名弹窗
     *
     * @param title
     */
    public void addEditDialog(String title) {
        // The name must be non-empty and not used by another document of the same type group;
        // renaming to its own current title is allowed. The popup stays open on a rejected name
        // and closes itself on success, then save runs again. Cancel gives up the document only
        // for a back-press save.
        String docPrefix = KeyUtils.getDocPrefix(doc.getType());
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(docPrefix + "名称", null, title, docPrefix + "名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    Docs docs = daoManager.getDocByTitle(text, KeyUtils.getDocTypes(doc.getType()));
                                    if (docs != null && docs.getID() != docId) {
                                        ToastUtils.show(KdocsActivity.this, docPrefix + "名称已存在");
                                    } else {
                                        if(inputPopupView != null){
                                            inputPopupView.dismiss();
                                        }
                                        daoManager.saveDocTitle(docId, text);
                                        save();
                                    }
                                } else
                                    ToastUtils.show(KdocsActivity.this, "请输入" + docPrefix + "名称");
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                if (saveType == 0)
                                    giveUp();
                            }
                        }, 0, 20)
                .setConfirmText("保存")
                .setCancelText(saveType == 0 ? "放弃" : "取消")
                .show();
    }

    /**
     * 弹出登录提示
     */
    private void login() {
        // Confirming opens the login screen. Cancelling during a back-press save discards the
        // document; otherwise the prompt just closes.
        String cancel = saveType == 0 ? "放弃" : "取消";
        new XPopup.Builder(this).asConfirm("登录提醒", "您未登录，请先进行登录", cancel, "去登录", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Jump(CommonUtils.lcls);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                if (cancel.equals("放弃"))
                    giveUp();
            }
        }, false).show();
    }

    /**
     * Shared message slot written by several callers, each of which sends it to the handler right
     * after filling it.
     */
    private Message msg;
    @Override
    public void onSuccess(Response response, int hadlertType) {
        super.onSuccess(response, hadlertType);
        // The body type picks the handler code: 1 token, 2 create, 3 link, 4 upload request, 5
        // commit, 6 delete, 7 download URL, 8 refresh. Any other body leaves what at 0.
        msg = new Message();
        if (response.body() instanceof WpsAccessTokenBean)
            msg.what = 1;
        else if (response.body() instanceof WpsCreateFileBean)
            msg.what = 2;
        else if (response.body() instanceof WpsAppFileLinkBean)
            msg.what = 3;
        else if (response.body() instanceof WpsUploadRequestBean)
            msg.what = 4;
        else if (response.body() instanceof WpsUploadCommitBean)
            msg.what = 5;
        else if (response.body() instanceof CommonBean)//删除
            msg.what = 6;
        else if (response.body() instanceof WpsAppDownloadUrlBean)
            msg.what = 7;
        else if (response.body() instanceof WpsRefreshAccessTokenBean)
            msg.what = 8;
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String info, int hadlertType) {
        super.onFailure(info, hadlertType);
        // Only a failed refresh clears cookies and loads the authorization page. linkType is reset
        // on every failure, so a later failed link ends the screen rather than falling back.
        if (apiName.equals(WpsRefreshAccessTokenBean.class.getName())) {
            CookieUtils.clearCookies(this);
            isLogin = false;
            loadAuth();
        }
        linkType = -1;
    }

    /**
     * 放弃修改
     */
    private void giveUp() {
        // The document is recycled and event 8003 sent before the screen closes; saveType is reset
        // so nothing pending treats this as a save.
        handler.sendEmptyMessage(SAVETYPEMSG);
        daoManager.recycleDoc(docId);
        sendDocMsg(8003);
        finish();
    }

    private DocEventMsg docEventMsg;//发送的事件

    //发送文档事件
    private void sendDocMsg(int type) {
        // Reads the title from doc, so it must only run after setDoc has found the record; the
        // event always carries save=false.
        DocData docData = new DocData();
        docData.setTitle(doc.getTitle());
        docEventMsg = new DocEventMsg();
        docEventMsg.setType(type);
        docEventMsg.setDocId(docId);
        docEventMsg.setSave(false);
        docEventMsg.setDocData(docData);
        EventBus.getDefault().post(docEventMsg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event saves; repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //按下的如果是BACK，同时没有重复
            saveType = 0;
            save();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initBackgroundCallBack() {
        // On Q and later, this activity's stop callback triggers the silent save as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // 此处确保在 Android Q 版本后，APP 处于后台或者关闭状态，保存草稿
                    onUserLeaveHint();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With neither a local file nor a cloud id, nothing is worth keeping, so the document is
        // given up; otherwise the screen closes without saving.
        if (item.getItemId() == android.R.id.home) {
            //本地文件和云端文档都不存在时放弃该文档
            if (!FileUtils.isFileExist(docPath) && StringUtils.isEmpty(doc.getKopenfileid()))
                giveUp();
            else
                finish();
        }
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        saveType = 2;
        save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        linkType = -1;
        saveType = -1;
    }

    //图片选择
    @Override
    public void onTakePhoto() {
        // isPhoto is set before the popup closes, so its dismiss handler leaves the page's
        // callback for addPicture to answer.
        isPhoto = true;
        goPictureSelector(true, PictureConfig.REQUEST_CAMERA, 1);
    }

    @Override
    public void onSelectPhoto() {
        isPhoto = true;
        goPictureSelector(false, PictureConfig.CHOOSE_REQUEST, 1);
    }

    /**
     * 跳转图片选择器
     *
     * @param isCamera
     * @param requestCode
     * @param count
     */
    private void goPictureSelector(boolean isCamera, int requestCode, int count) {
        // The compress folder is created first because compressed and copied pictures are written
        // there. The camera opens only when both the flag and the request code ask for it. The
        // result comes back to onActivityResult under requestCode.
        if (!FileUtils.isFolderExist(Config.picCompressPath))
            FileUtils.makeFolders(Config.picCompressPath);
        PictureSelector pictureSelector = PictureSelector.create(this);
        PictureSelectionModel pictureSelectionModel;
        if (isCamera && requestCode == PictureConfig.REQUEST_CAMERA) {
            //启动相机
            pictureSelectionModel = pictureSelector.openCamera(PictureMimeType.ofImage());
        } else {
            //启动图片选择
            pictureSelectionModel = pictureSelector.openGallery(PictureMimeType.ofImage());
        }
        pictureSelectionModel
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureUIStyle(uiStyle)
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle())
                .isUseCustomCamera(false)//是否使用自定义相机
                .compressSavePath(Config.picCompressPath)//压缩图片保存地址
                .isPageStrategy(true)//分页模式
                .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)//列表动画效果
                .maxSelectNum(5)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1)
                .imageSpanCount(3)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalImageControl(false)
                .selectionMode(count)//单选或多选
                .isSingleDirectReturn(true)//单选
                .isPreviewImage(true)//是否可预览图片
                .isPreviewVideo(true)//是否可预览视频
                .isEnablePreviewAudio(true) //是否可播放音频
                .isCamera(isCamera)//是否显示拍照按钮
                .isZoomAnim(true)
                .isEnableCrop(true)// 是否裁剪
                .isCompress(true)
                .synOrAsy(false)
                .hideBottomControls(true)
                .isGif(false)
                .isWebp(false)
                .isBmp(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)
                .showCropGrid(true)
                .isOpenClickSound(false)
                .cutOutQuality(90)
                .minimumCompressSize(60)
                .forResult(requestCode);
    }

    /**
     * 检测照片归属，放置到相应的文件夹内
     */
    private void addPicture() {
        // For each picture the path is chosen in order: the compressed path, then the Android Q
        // copy on Q and later, else the original path. Entries with no path are skipped.
        String picPath = null;//添加的图片路径
        boolean isPictrue = false;//是否带有图片
        String compressPath = null;//压缩文件地址
        String newPath = null;//新地址
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia localMedia : selectList) {
                compressPath = localMedia.getCompressPath();
                if (StringUtils.isEmpty(compressPath)) {
                    if (SdkVersionUtils.checkedAndroid_Q()) {
                        //兼容AndroidQ
                        if (!StringUtils.isEmpty(localMedia.getAndroidQToPath()))
                            compressPath = localMedia.getAndroidQToPath();
                    } else {
                        if (!StringUtils.isEmpty(localMedia.getPath()))
                            compressPath = localMedia.getPath();
                    }
                }
                if (StringUtils.isEmpty(compressPath))
                    continue;
                // A file outside the compress folder is copied in under its own name. For example,
                // ".../DCIM/a.jpg" becomes the compress folder plus "a.jpg", replacing any file of
                // that name.
                if (!compressPath.startsWith(Config.picCompressPath)) {
                    newPath = Config.picCompressPath + compressPath.substring(compressPath.lastIndexOf("/") + 1);// 插入新的路径
                    if (FileUtils.isFileExist(newPath))
                        FileUtils.deleteFile(newPath);
                    FileUtils.copyFile(compressPath, newPath);
                    picPath = newPath;
                } else {
                    picPath = compressPath;
                }
                if (!StringUtils.isEmpty(picPath) && FileUtils.isFileExist(picPath)) {
                    isPictrue = true;
                    onUplaodReceiveValue(new Uri[]{Uri.fromFile(new java.io.File(picPath))});
                    picPath = null;
                }
            }
        }
        // When no picture could be delivered, the callback gets null, so the page's request still
        // ends.
        if (!isPictrue)
            onUplaodReceiveValue(null);
    }

    /**
     * 传递结果
     *
     * @param uris
     */
    private void onUplaodReceiveValue(Uri[] uris) {
        // Before any chooser request the callback is null and nothing is sent; exceptions thrown
        // by the callback are swallowed.
        try {
            if (uploadValueCallback != null)
                uploadValueCallback.onReceiveValue(uris);
        } catch (Exception ex) {
        }
    }

    //获取图片选择器引擎
    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        return new PictureSelectorEngineImp();
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    /**
     * 图片选择操作
     *
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results go through addPicture too, so the page's pending file request still
        // gets an answer.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            // 图片选择结果回调
            switch (requestCode) {
                case PictureConfig.REQUEST_CAMERA:
                    //拍照
                    selectList = PictureSelector.obtainMultipleResult(data);
                    addPicture();
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    //选择照片
                    selectList = PictureSelector.obtainMultipleResult(data);
                    addPicture();//单图直接返回
                    break;
            }
        }
    }

    // 使用Handler分发消息
    private Handler handler = new Handler() {
        // Created on the main thread, so every case runs there even when a background thread
        // posted it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TITLEDISMISS:
                    titleDisMiss();
                    // Event 8002 goes out only while a save is running (saveType 0 or 2); only a
                    // back-press save finishes, and saveType is reset afterwards.
                    if (saveType >= 0)
                        sendDocMsg(8002);
                    if (saveType == 0)
                        finish();
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    break;
                case TOAST:
                    ToastUtils.show(KdocsActivity.this, msg.obj.toString());
                    break;
                case SWITBACTIONBAR:
                    Eyes.setStatusBarLightMode(KdocsActivity.this, ContextCompat.getColor(KdocsActivity.this, R.color.white));
                    if (actionBar != null)
                        actionBar.hide();
                    break;
                case TESTINGAUTH:
                    // Both flags are cleared after use, so a later TESTINGAUTH does nothing unless
                    // both checks succeed again.
                    if (isRefreshToken && isWpsSid) {
                        isLogin = true;
                        setLoadUrl();
                        isRefreshToken = false;
                        isWpsSid = false;
                    }
                    break;
                case 7://文件下载地址
                    wpsAppDownloadUrlBean = (WpsAppDownloadUrlBean) msg.obj;
                    boolean hand = false;
                    // A usable URL with state 0 downloads directly; anything else falls back to
                    // the metadata endpoint in getWpsMetadataUrl.
                    if (wpsAppDownloadUrlBean != null && wpsAppDownloadUrlBean.getStateCode() == 0
                            && wpsAppDownloadUrlBean.getData() != null && !StringUtils.isEmpty(wpsAppDownloadUrlBean.getData().getUrl())) {
                        hand = true;
                        docDownFileUrl = wpsAppDownloadUrlBean.getData().getUrl();
                        goDownWpsFile();
                    }
                    if (!hand)
                        getWpsMetadataUrl();
                    break;
                case SAVETYPEMSG:
                    saveType = -1;
                    break;
                case SAVEFAIL://保存失败
                    // Reports failure only if no download began in the 15 s since save started
                    // one; either way the flag is cleared.
                    if (isSaveDoc) {
                        titleDisMiss();
                        ToastUtils.show(KdocsActivity.this, "保存失败");
                        handler.sendEmptyMessage(SAVETYPEMSG);
                        handler.sendEmptyMessage(SAVEDAOMSG);//修改文档状态
                    }
                    isSaveDoc = false;
                    break;
                case SAVEDAOMSG:
                    // Status 0 marks the record as not saved.
                    daoManager.updateDocStatus(docId, 0);
                    break;
                case UPDATEDOC:
                    isUpdateDoc = true;
                    break;
                case DOCDAMAGE:
                    ToastUtils.show(KdocsActivity.this, "文件数据已损坏！");
                    finish();
                    break;
                case ISDOWNLOAD:
                    isDownUrl = false;
                    break;
                case 1://授权
                    // A missing bean, a non-zero state or no data all close the screen with an
                    // authorization failure.
                    wpsAccessTokenBean = (WpsAccessTokenBean) msg.obj;
                    if (wpsAccessTokenBean != null) {
                        if (wpsAccessTokenBean.getStateCode() == 0 && wpsAccessTokenBean.getData() != null)
                            setAccessToken();
                        else {
                            finish();
                            ToastUtils.show(KdocsActivity.this,"授权失败！");
                        }
                    } else {
                        finish();
                        ToastUtils.show(KdocsActivity.this,"授权失败！");
                    }
                    break;
                case 8://刷新授权
                    wpsRefreshAccessTokenBean = (WpsRefreshAccessTokenBean) msg.obj;
                    // A good refresh stores the tokens and posts TESTINGAUTH; any other reply
                    // clears cookies and shows the authorization page.
                    if (wpsRefreshAccessTokenBean != null && wpsRefreshAccessTokenBean.getStateCode() == 0
                            && wpsRefreshAccessTokenBean.getData() != null) {
                        isRefreshToken = true;
                        setAccessToken();
                        handler.sendEmptyMessageDelayed(TESTINGAUTH, 100);
                    }
                    if (!isRefreshToken) {
                        CookieUtils.clearCookies(KdocsActivity.this);
                        isLogin = false;
                        setLoadUrl();
                    }
                    break;
                case 2://新建文件
                    // Success passes the new cloud id to getFileLink; any failure ends the screen.
                    wpsCreateFileBean = (WpsCreateFileBean) msg.obj;
                    if (wpsCreateFileBean != null) {
                        if (wpsCreateFileBean.getStateCode() == 0
                                && wpsCreateFileBean.getData() != null) {
                            getFileLink(wpsCreateFileBean.getData().getOpen_fileid());
                        } else {
                            loadFail();
                        }
                    } else {
                        loadFail();
                    }
                    break;
                case 3://文件链接
                    // A usable link opens in the editor. A failed link for an existing cloud id
                    // (linkType 1) falls back to getWpsFile; any other failed link closes the
                    // screen.
                    boolean isLoad = false;
                    wpsAppFileLinkBean = (WpsAppFileLinkBean) msg.obj;
                    if (wpsAppFileLinkBean != null && wpsAppFileLinkBean.getStateCode() == 0
                            && wpsAppFileLinkBean.getData() != null) {
                        isLoad = true;
                        loadKdocUrl(wpsAppFileLinkBean.getData().getLink_url());
                    }
                    if (!isLoad) {
                        if (linkType == 1) {
                            getWpsFile();
                        } else {
                            loadFail();
                        }
                    }
                    linkType = -1;
                    break;
                case 4://上传文件
                    // Only a reply with state 0 and data continues to the background upload;
                    // otherwise the screen closes.
                    wpsUploadRequestBean = (WpsUploadRequestBean) msg.obj;
                    if (wpsUploadRequestBean != null) {
                        if (wpsUploadRequestBean.getStateCode() == 0
                                && wpsUploadRequestBean.getData() != null)
                            uploadDoc();
                        else {
                            loadFail();
                        }
                    } else {
                        loadFail();
                    }
                    break;
                case 5://提交文件
                    // The committed file's id goes to getFileLink, completing the upload chain.
                    wpsUploadCommitBean = (WpsUploadCommitBean) msg.obj;
                    if (wpsUploadCommitBean != null) {
                        if (wpsUploadCommitBean.getStateCode() == 0
                                && wpsUploadCommitBean.getData() != null) {
                            getFileLink(wpsUploadCommitBean.getData().getOpen_fileid());
                        } else {
                            loadFail();
                        }
                    } else {
                        loadFail();
                    }
                    break;
                case 6://删除文件
                    // The delete result is only stored; nothing else depends on it.
                    commonBean = (CommonBean) msg.obj;
                    break;
            }
        }
    };
}
