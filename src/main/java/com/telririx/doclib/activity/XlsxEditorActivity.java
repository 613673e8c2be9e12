/*
 * Runs a spreadsheet editor whose grid lives inside a web page. Actions from the footer, the tab
 * strip and the toolbar are passed to XlsxWebView as calls, and the page answers through the JS
 * callback methods, which report selection, styles, the sheet list, zoom and the saved Base64
 * bytes. setXlsx chooses one of three load paths: a network template (either JSON or a downloaded
 * workbook), a local file imported as Base64, or JSON stored for the document by DaoManager. One
 * Handler runs the timed state changes. isSheetHandle blocks sheet work until the page shows it is
 * ready, isCreateErr is set when that has not happened five seconds after create, and saveType
 * carries the pending kind of save from save() through the page's Base64 reply to the TITLEDISMISS
 * step. Saving needs a logged-in user and a titled document, and it writes the page's output to a
 * per-user folder on a worker thread.
 */
package com.telririx.doclib.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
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
import com.telririx.doclib.R;
import com.telririx.doclib.adapter.SheetAdapter;
import com.telririx.doclib.bean.SheetDataBean;
import com.telririx.doclib.bean.TemplateDetailsBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnItemSheetListener;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.listener.OnSheetListener;
import com.telririx.doclib.utils.ColorUtils;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.GlideEngine;
import com.telririx.doclib.utils.ImgUtils;
import com.telririx.doclib.utils.PictureSelectorEngineImp;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.SheetMoreView;
import com.telririx.doclib.view.XlsxSheetMoreView;
import com.telririx.doclib.web.xlsx.XlsxWebView;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;
import com.telririx.doclib.web.xlsx.callback.OnJsXlsxCallbackListener;
import com.telririx.doclib.web.xlsx.callback.OnXlsxListener;
import com.telririx.doclib.web.xlsx.data.BorderData;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.web.xlsx.data.RangeWHData;
import com.telririx.doclib.web.xlsx.data.StylesData;
import com.telririx.doclib.web.xlsx.view.XlsxFooterView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Excel编辑界面
 */
public class XlsxEditorActivity extends BaseSecureActivity implements OnRecyclerViewItemClickListener, OnXlsxListener, OnJsXlsxCallbackListener, OnItemSheetListener, OnSheetListener, IApp {

    private RecyclerView recyclerSheets;
    private LinearLayout layoutWeb;
    private XlsxFooterView xlsxFooter;
    private XlsxWebView webXlsx;

    private RelativeLayout rlAddSheet;
    private RelativeLayout rlUndo;
    private RelativeLayout rlRedo;
    private ImageView ivUndo;
    private ImageView ivRedo;
    private TextView tvScale;
    private RelativeLayout rlSave;
    private RelativeLayout rlClose;
    private SheetAdapter sheetAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Bottom gap measured while the keyboard is closed; it is subtracted from the gap measured
     * with the keyboard open before the keyboard height is stored.
     */
    private int bottomHeight = 0;
    /**
     * Upper limit checked before a sheet is added. The page can replace it through setSheetMaxNum,
     * and a non-numeric value there restores 15.
     */
    private int sheetMaxNum = 15;
    /**
     * Index of the tab last tapped or long-pressed. The rename and delete dialogs act on this
     * index, which can differ from the active sheet.
     */
    private int sheetSelectPos = 0;
    /**
     * True while the layout listener sees more than 250 px missing from the bottom of the window.
     * onDbclickCell opens the keyboard only while this is false.
     */
    private boolean isSoftStatus = false;
    /**
     * The border type, style and colour are always sent to the page together, so all three are
     * kept here; setSelectCell resets them to these defaults on every selection.
     */
    private String borderType = "border-all";   //setBorder
    private int borderStyle = 1;
    private String borderColor = "#41464b";
    /**
     * Gate for sheet operations. Adding a sheet clears it and CREATESHEETTIME sets it again, so
     * taps made during the wait are ignored; save() also does nothing while it is false.
     */
    private boolean isSheetHandle = false;
    /**
     * Throttle for setXlsxData. While it is false, incoming data snapshots are dropped;
     * UPDATESHEET sets it again 100 ms after a snapshot is accepted.
     */
    private boolean isUpdateSheet = true;
    /**
     * Active sheet index as last reported by the page through setSelectSheet. Tapping the tab at
     * this index opens the sheet menu instead of switching sheets.
     */
    private int selectTabSheetIndex = 0;

    /**
     * Theme parts read from the intent; themeA is used only as the alpha of the rgba string sent
     * to the page.
     */
    private float themeA;
    private int themeR;
    private int themeG;
    private int themeB;
    private PictureSelectorUIStyle uiStyle;
    private String themeColor = "#0188fb";

    private DocEventMsg docEventMsg;
    private SheetMoreView sheetMoreView;
    private XlsxSheetMoreView xlsxSheetMoreView;
    /**
     * Database id of the document. It is 0 when the intent lacks it, and then setXlsx finds no doc
     * and finishes.
     */
    private long docId;
    private int templateId; //模板ID

    /**
     * Size of the selected range as last reported by the page, used as the crop ratio for a picked
     * photo; null until the first report.
     */
    private RangeWHData rangeWHData;
    private BorderData borderData;
    /**
     * Styles of the current selection; they also carry whether undo and redo are available, which
     * drives the toolbar icons.
     */
    private StylesData stylesData;

    private Docs doc;
    private File file;
    /**
     * Holds the import path from the intent at first; loadXlsxFile later reuses it for the copied
     * template file.
     */
    private String filePath;
    /**
     * True only while a template load is running. loadFail closes the screen only in that state.
     */
    private boolean isLoaing = false;
    private SheetDataBean sheetDataBean;
    private TemplateDetailsBean templateDetailsBean;

    /**
     * Tab titles shown by sheetAdapter. The adapter holds this same list, so the list is cleared
     * and refilled but never replaced, and each change needs an adapter notify before it shows.
     */
    private List<String> listSheets;
    /**
     * Sheet names taken from the page's data snapshot. A rename or delete clears this list so that
     * the next snapshot fills it again.
     */
    private List<String> listSheetNames;
    /**
     * Per-sheet flags from setSheetActive; tabs are built from the entries before the first zero.
     */
    private List<Integer> listActives;  //激活的list
    /**
     * Document types searched when a new title is checked for duplicates.
     */
    private List<Integer> listXlsxTypes;
    /**
     * Shared Message slot. Every use assigns a new instance before sending, because a Message
     * belongs to the queue once it is sent.
     */
    private Message msg;

    private int saveType = -1;  //保存类型 -1:不保存，0:关闭保存，1:保存，2:后台保存
    private DaoManager daoManager;
    /**
     * Wait in ms before unLockHeight gives the web view its weight back; save() sets it to 0 for
     * 500 ms.
     */
    private int delay = 300;
    /**
     * Target .xlsx path computed by save() and read later by the writer thread in
     * setSheetXlsxSave, so save() must run before the page replies.
     */
    private String outPath;
    /**
     * True while a save is waiting for the page's Base64 reply. SAVEFAIL reports a failure only if
     * the reply has still not come after 10 s.
     */
    private boolean isSaveXlsx = false;
    /**
     * Set when the page showed no sign of readiness within 5 s of create. Save and close then skip
     * the save path.
     */
    private boolean isCreateErr = false;

    /**
     * Handler message codes. Codes 1 and 2 are also used, for the two kinds of network reply
     * routed by onSuccess.
     */
    private static final int CREATESHEET = 10001;   //增加新工作表
    private static final int SELECTSHEET = 10002;   //选择工作表
    private static final int SHEETZOOM = 10003;     //缩放
    private static final int UPDATESHEET = 10004;   //更新工作表
    private static final int CREATESHEETTIME = 10005;
    private static final int CREATEERR = 10010;
    private static final int SAVETYPEMSG = 10006;   //保存操作Msg
    private static final int SAVEDAOMSG = 10007;    //保存状态Msg
    private static final int SAVEFAIL = 10008;     //保存失败状态Msg
    private static final int UPDATESHEETTAB = 10009; //更新sheetTab
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * The Handler is created with the activity on the main thread, so its looper is the main one
     * and every flag it changes is changed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message me) {
            switch (me.what) {
                // Template details reply. Only a zero state code with data goes on to fetch the
                // template's file; every other case goes to loadFail.
                case 1:
                    templateDetailsBean = (TemplateDetailsBean) me.obj;
                    boolean isTure = false;
                    if (templateDetailsBean != null) {
                        if (templateDetailsBean.getStateCode() == 0 && templateDetailsBean.getData() != null) {
                            getTempData();
                            isTure = true;
                        }
                    }
                    if (!isTure) {
                        loadFail();
                    }
                    break;
                // Template JSON reply. The sheet data goes to the page as sheet 1 under the doc
                // title, and an empty field is sent as an empty string. A null body shows a toast
                // and closes.
                case 2:
                    sheetDataBean = (SheetDataBean) me.obj;
                    if (sheetDataBean != null) {
                        String docData = "";
                        if (!StringUtils.isEmpty(sheetDataBean.getSheetData())) {
                            docData = sheetDataBean.getSheetData();
                        }
                        create(1, doc.getTitle(), docData);
                    } else {
                        ToastUtils.show(XlsxEditorActivity.this, "模板数据错误");
                        finish();
                    }
                    // The load is over, so failures after this point no longer close the screen.
                    isLoaing = false;
                    titleDisMiss();
                    break;
                // The page reported an index past the known tabs, so a tab is appended. It uses
                // the cached page name for that index if there is one, else a generated name; for
                // example, index 2 with no cached name gives Sheet3.
                case CREATESHEET:  //增加新工作表
                    String name = "";
                    if (listSheetNames.size() > selectTabSheetIndex) {
                        name = listSheetNames.get(selectTabSheetIndex);
                    } else {
                        name = "Sheet" + (selectTabSheetIndex + 1);
                    }
                    listSheets.add(name);
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    recyclerSheets.scrollToPosition(selectTabSheetIndex);
                    // Sheet handling is opened again after 300 ms, once the new tab is in place.
                    handler.sendEmptyMessageDelayed(CREATESHEETTIME, 300);
                    break;
                // Sheet work is done. The gate opens, and the pending five-second create check is
                // cancelled so isCreateErr stays false.
                case CREATESHEETTIME:   //工作表操作完成，可再次操作
                    isSheetHandle = true;
                    handler.removeMessages(CREATEERR);
                    isCreateErr = false;
                    break;
                // The index already has a tab, so only the highlight moves.
                case SELECTSHEET:   //选择工作表
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    handler.sendEmptyMessageDelayed(CREATESHEETTIME, 300);
                    break;
                case UPDATESHEETTAB:
                    sheetAdapter.notifyDataSetChanged();
                    break;
                // Fired 500 ms after a pinch ends, to hide the zoom label.
                case SHEETZOOM:
                    tvScale.setVisibility(View.GONE);
                    break;
                case UPDATESHEET:
                    isUpdateSheet = true;
                    break;
                case TOAST:
                    String tip = me.obj.toString();
                    if (!StringUtils.isEmpty(tip)) {
                        ToastUtils.show(XlsxEditorActivity.this, tip);
                    }
                    break;
                // End of a load or a save. If a save was running, the page data is announced with
                // code 8002, and a close-save then finishes the screen.
                case TITLEDISMISS:
                    titleDisMiss();
                    if (saveType >= 0) {
                        sendXlsxMsg(8002, null);
                    }
                    if (saveType == 0) {
                        finish();
                    }
                    // The reset is queued last so that the checks above still see the save type.
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    break;
                case SAVETYPEMSG:
                    saveType = -1;
                    break;
                // Writes status 0 to the doc's database row.
                case SAVEDAOMSG:
                    daoManager.updateDocStatus(docId, 0);
                    break;
                // Runs 10 s after a save request. If the page still has not replied, the loader is
                // hidden, a toast is shown and the status is written; isSaveXlsx is cleared in
                // every case.
                case SAVEFAIL:
                    if (isSaveXlsx) {
                        titleDisMiss();
                        ToastUtils.show(XlsxEditorActivity.this,"保存失败");
                        handler.sendEmptyMessage(SAVEDAOMSG);
                    }
                    isSaveXlsx = false;
                    break;
                // Runs 5 s after create. If sheet handling was never opened again, the page is
                // treated as not loaded.
                case CREATEERR:
                    if (!isSheetHandle) {
                        isCreateErr = true;
                    }
                    break;
            }
        }
    };

    /**
     * Handles two template formats. A JSON fileUrl is fetched through a second API whose base URL
     * is everything up to the last slash. A tempFileUrl workbook is downloaded into docTempPath
     * and loaded from there.
     */
    private void getTempData() {
        if (!StringUtils.isEmpty(templateDetailsBean.getData().getFileUrl())) {
            String fileUrl = templateDetailsBean.getData().getFileUrl();
            // The URL is split at the last slash into a base URL and a file name, e.g.
            // "a/b/c.json" gives base "a/b/" and name "c.json".
            int sIndex = fileUrl.lastIndexOf("/");
            String baseUrl = fileUrl.substring(0, sIndex + 1);
            String fileName = fileUrl.substring(sIndex + 1, templateDetailsBean.getData().getFileUrl().length());
            initOtherApi(baseUrl);
            // A SheetDataBean reply is routed by onSuccess to handler case 2.
            sendParams(otherApiService.getFileJson(fileName, System.currentTimeMillis()), 0);
        } else if (!StringUtils.isEmpty(templateDetailsBean.getData().getTempFileUrl())) {
            int sIndex = templateDetailsBean.getData().getTempFileUrl().lastIndexOf("/");
            String fileName = templateDetailsBean.getData().getTempFileUrl().substring(sIndex + 1, templateDetailsBean.getData().getTempFileUrl().length());
            // The local copy is keyed only by the last segment of the URL; if that file already
            // exists, the download is skipped.
            String downXlsxPath = Config.docTempPath + fileName;
            if (!FileUtils.isFileExist(downXlsxPath)) {
                // The identity encoding asks the server for the bytes without compression, so the
                // saved file is the workbook itself.
                FileDownloader.getImpl().create(templateDetailsBean.getData().getTempFileUrl()).addHeader("Accept-Encoding", "identity").setPath(downXlsxPath).setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // A missing file at this point counts as a failure even though the task
                        // reported completion.
                        if (FileUtils.isFileExist(downXlsxPath)) {
                            loadXlsxFile(downXlsxPath);
                        } else {
                            loadFail();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // A partial file is removed so that the next attempt downloads again
                        // instead of treating it as cached.
                        FileUtils.deleteFile(downXlsxPath);
                        loadFail();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
            } else {
                loadXlsxFile(downXlsxPath);
            }
        } else {
            loadFail();
        }
    }

    /**
     * Copies the downloaded template into the doc's root folder under the doc title, reads it
     * whole, hands it to the page as Base64, then deletes the copy; the cached download stays.
     */
    private void loadXlsxFile(String downXlsxPath) {
        filePath = file.getRootFile().getBasePath() + "/" + doc.getTitle() + ".xlsx";
        try {
            if (FileUtils.isFileExist(filePath)) {
                FileUtils.deleteFile(filePath);
            }
            FileUtils.copyFile(downXlsxPath, filePath);
            if (FileUtils.isFileExist(filePath)) {
                java.io.File myFile = new java.io.File(filePath);
                FileInputStream inputStream = new FileInputStream(myFile);
                // The buffer is sized from available(), and only the byte count returned by read
                // is encoded.
                byte[] buffer = new byte[inputStream.available()];
                int length = inputStream.read(buffer);
                inputStream.close();
                String base64 = Base64.encodeToString(buffer, 0, length, Base64.NO_WRAP);
                importData(base64, doc.getTitle());
                FileUtils.deleteFile(filePath);
                isLoaing = false;
                handler.sendEmptyMessageDelayed(TITLEDISMISS, 1000L);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            // Any I/O error, including a failed copy, goes to loadFail.
            loadFail();
        }
    }

    /**
     * Add and close use the same isSheetHandle and isCreateErr gates as the back key and the sheet
     * menu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlAddSheet) {    //增加Sheet
            // A sheet is added by selecting the index one past the last tab; the page then reports
            // it through setSelectSheet, which appends the tab. The gate closes now and reopens
            // after 2 s even if the page never answers or the limit was hit.
            if (isSheetHandle && listSheets != null) {
                isSheetHandle = false;
                if (listSheets.size() < sheetMaxNum) {
                    setSheetIndex(listSheets.size());
                } else {
                    ToastUtils.show(this, "Sheet表最多创建" + sheetMaxNum + "张");
                }
                handler.sendEmptyMessageDelayed(CREATESHEETTIME, 2000);
            }
        } else if (id == R.id.rlSave) {   //保存
            // A page that never finished creating has nothing to save.
            if (!isCreateErr) {
                saveType = 1;
                save();
            }
        } else if (id == R.id.rlUndo) {   //撤销
            undo();
        } else if (id == R.id.rlRedo) {   //重做
            redo();
        } else if (id == R.id.rlClose) {  //关闭
            // When the page never loaded, close finishes at once without saving.
            if (isCreateErr) {
                finish();
            } else {
                saveType = 0;
                save();
            }
        }
    }

    @Override
    public void setContentView() {
        initBackgroundCallBack();
        setContentView(R.layout.activity_xlsx_editor);
    }

    @Override
    public void initViews() {
        recyclerSheets = findViewById(R.id.recyclerSheets);
        layoutWeb = (LinearLayout) findViewById(R.id.layoutWeb);
        xlsxFooter = (XlsxFooterView) findViewById(R.id.xlsxFooter);
        webXlsx = (XlsxWebView) findViewById(R.id.webXlsx);
        rlSave = (RelativeLayout) findViewById(R.id.rlSave);
        rlAddSheet = (RelativeLayout) findViewById(R.id.rlAddSheet);
        rlClose = (RelativeLayout) findViewById(R.id.rlClose);
        tvScale = (TextView) findViewById(R.id.tvScale);
        rlRedo = (RelativeLayout) findViewById(R.id.rlRedo);
        rlUndo = (RelativeLayout) findViewById(R.id.rlUndo);
        ivRedo = (ImageView) findViewById(R.id.ivRedo);
        ivUndo = (ImageView) findViewById(R.id.ivUndo);
        xlsxSheetMoreView = new XlsxSheetMoreView(this);
        sheetMoreView = new SheetMoreView(this);
    }

    /**
     * The default parts 0x01, 0x88 and 0xfb are the three components of the field default #0188fb.
     */
    @Override
    public void initDatas() {
        themeA = getIntent().getFloatExtra("themeA", 0.15f);
        themeR = getIntent().getIntExtra("themeR", 0x01);
        themeG = getIntent().getIntExtra("themeG", 0x88);
        themeB = getIntent().getIntExtra("themeB", 0xfb);
        docId = getIntent().getLongExtra("docId",0);
        templateId = getIntent().getIntExtra("templateId",0);
        filePath = getIntent().getStringExtra("filePath");
        themeColor = "#" + ColorUtils.toHex(themeR, 2) + ColorUtils.toHex(themeG, 2) + ColorUtils.toHex(themeB, 2);
        // Clears the shared first-snapshot cache so that sendXlsxMsg stores the first data of this
        // session.
        DaoManager.docData = "";
        if (!FileUtils.isFolderExist(Config.docTempPath)) {
            FileUtils.makeFolders(Config.docTempPath);
        }
        // The web view starts unfocusable; the keyboard is opened on demand through toggleInput.
        webXlsx.setFocusable(false);
        daoManager = DaoManager.getInstance(this);
        //设置RecyclerView 布局管理器为横向排布
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSheets.setLayoutManager(linearLayoutManager);
        listSheets = new ArrayList<>();
        listSheetNames = new ArrayList<>();
        // The adapter gets listSheets itself, not a copy made here.
        sheetAdapter = new SheetAdapter(listSheets, this, themeColor, this);
        recyclerSheets.setAdapter(sheetAdapter);
        // stylesData is still null here, so this greys out and disables both undo and redo.
        setUndoAndRedo();
        xlsxFooter.setThemeColor(themeColor);
        // The page gets a hex colour and an rgba string with themeA as the alpha; the defaults
        // give rgba(1, 136, 251, 0.15).
        setThemeColor(themeColor, "rgba(" + themeR + ", " + themeG + ", " + themeB + ", " + themeA + ")"); //设置Web端颜色主体
    }

    /**
     * A missing doc or file row ends the screen first. After that the load path is chosen in
     * order: template id, then import file path, then stored JSON.
     */
    private void setXlsx() {
        if(docId>0){
            doc = daoManager.getDoc(docId);
        }
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        file = daoManager.getFile(doc.getFileId());
        if (file == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        // Only this path sets isLoaing, so only template failures close the screen through
        // loadFail.
        if (templateId > 0) {
            isLoaing = true;
            showLoadingTitle("加载中...");
            getTemplate();
        }else if (!StringUtils.isEmpty(filePath)) {
            showLoadingTitle("加载中...");
            try {
                java.io.File myFile = new java.io.File(filePath);
                FileInputStream inputStream = new FileInputStream(myFile);
                byte[] buffer = new byte[inputStream.available()];
                int length = inputStream.read(buffer);
                inputStream.close();
                String base64 = Base64.encodeToString(buffer, 0, length, Base64.NO_WRAP);
                importData(base64, doc.getTitle());
                // The imported source file is deleted once its bytes have been handed to the page.
                FileUtils.deleteFile(filePath);
                handler.sendEmptyMessageDelayed(TITLEDISMISS, 1000L);
            } catch (Exception e) {
                // On a read error the screen closes, and the toast follows 300 ms later through
                // the handler.
                finish();
                msg = new Message();
                msg.what = TOAST;
                msg.obj = "数据导入失败！";
                handler.sendMessageDelayed(msg, 300);
            }
        } else {
            // JSON stored for the doc is created on the page as sheet 1.
            String docDataBean = daoManager.readFileJson(file);
            create(1, doc.getTitle(), docDataBean);
        }
    }

    private void getTemplate() {
        sendParams(apiAskService.templatedetails(templateId),0);
    }

    /**
     * The types for the duplicate-title check are set before loading, and the picker host is
     * installed before any gallery request.
     */
    @Override
    public void setDatas() {
        listXlsxTypes = new ArrayList<>();
        listXlsxTypes.add(Config.XLSXTYPE);
        listXlsxTypes.add(Config.XLSXCLOUDTYPE);
        intPicture();
        setXlsx();
    }

    /**
     * Registers this activity as the picture library's app host and builds the picker style from
     * the theme colour; the blue checkbox drawable is used only for the default colour.
     */
    private void intPicture() {
        PictureAppMaster.getInstance().setApp(this);
        uiStyle = PictureSelectorUIStyle.ofSelectTotalStyle();
        uiStyle.picture_top_titleArrowUpDrawable = R.mipmap.picture_icon_black_arrow_up;
        uiStyle.picture_top_titleArrowDownDrawable = R.mipmap.picture_icon_black_arrow_down;
        uiStyle.picture_album_checkDotStyle = R.drawable.picture_oval;
        if (themeColor.toLowerCase().equals("#0188fb")) {
            uiStyle.picture_check_style = R.drawable.picture_checkbox_blue_selector;
        }
        // Colours for the two states: grey first, then the theme colour.
        uiStyle.picture_bottom_previewTextColor = new int[]{Color.parseColor("#9b9b9b"), Color.parseColor(themeColor)};
        uiStyle.picture_bottom_completeTextColor = new int[]{Color.parseColor("#9b9b9b"), Color.parseColor(themeColor)};
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setListener() {
        rlSave.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        xlsxFooter.setOnXlsxListener(this);
        rlAddSheet.setOnClickListener(this);
        rlRedo.setOnClickListener(this);
        rlUndo.setOnClickListener(this);
        xlsxSheetMoreView.setOnItemSheetListener(this);
        sheetMoreView.setOnSheetListener(this);
        //界面监听
        layoutWeb.getViewTreeObserver().addOnGlobalLayoutListener(this.onGlobalLayoutListener);
        // Registers this activity to receive the calls that come back from the page.
        JsXlsxCallbackReceiver.create().setOnJsCallbackListener(this);
    }

    /**
     * Tapping the active tab opens its menu, and tapping another valid tab asks the page to
     * switch. The tab highlight moves only when the page reports the switch back.
     */
    @Override
    public void OnItemClick(View itemView, int position) {
        sheetSelectPos = position;
        if (position == selectTabSheetIndex) {
            new XPopup.Builder(this).asCustom(sheetMoreView).show();
            if (doc != null) {
                sheetMoreView.setXlsxName(doc.getTitle());
            }
        } else {
            if (position >= 0 && position < listSheets.size()) {
                setSheetIndex(position);
            }
        }
    }

    /**
     * A long press opens the menu for any tab and also switches to it, so rename and delete act on
     * the tab now shown.
     */
    @Override
    public void OnItemLongClick(View itemView, int position) {
        sheetSelectPos = position;
        new XPopup.Builder(this).asCustom(sheetMoreView).show();
        if (doc != null) {
            sheetMoreView.setXlsxName(doc.getTitle());
        }
        if (position != selectTabSheetIndex) {
            setSheetIndex(position);
        }
    }

    /**
     * Gap from the last layout pass, used so the keyboard height is measured only on the first
     * pass after it opens.
     */
    private int heightDif = 0;
    /**
     * Compares the root view height with the bottom of the visible frame, and a gap over 250 px
     * counts as an open keyboard. For example, a root of 2000 and a visible bottom of 1200 give
     * 800, and with a stored bottomHeight of 100 the saved keyboard height is 700.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            layoutWeb.getWindowVisibleDisplayFrame(r);
            int screenHeight = layoutWeb.getRootView().getHeight();
            int heightDifference = screenHeight - (r.bottom);
            if (heightDifference > 250) {
                isSoftStatus = true;
                // The keyboard was already open on the previous pass, so it is not measured again.
                if (heightDif > 250) {
                    return;
                }
                SharedUtils.setSoftHeight(XlsxEditorActivity.this, heightDifference - bottomHeight);
                setSoftHeight();
            } else {
                // Keyboard closed: the footer tab line is cleared, and the remaining gap becomes
                // the baseline for the next measurement.
                try {
                    isSoftStatus = false;
                    xlsxFooter.setTabLine(-1);
                    bottomHeight = heightDifference;
                } catch (Exception e) {

                }
            }
            heightDif = heightDifference;
        }
    };

    /**
     * Keeps the selected cell in view, resets the footer, sizes its menu to the stored keyboard
     * height, and then lets the web view fill its space again.
     */
    private void setSoftHeight() {
        scrollCell();
        xlsxFooter.initSet();
        xlsxFooter.setTabLine(0);
        xlsxFooter.setMenuHeight(SharedUtils.getSoftHeight(this));
        unLockHeight();
    }

    /**
     * 设置webView高度
     */
    public void unLockHeight() {
        // After delay ms the web view goes back to zero height with weight 1, so it fills the
        // space the layout leaves it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webXlsx.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.weight = 1;
            }
        }, delay);
    }

    /**
     * 锁定web高度
     */
    public void lockHeight() {
        // Pins the web view to a fixed pixel height with weight 0. With the keyboard closed, the
        // candidate height is the current height minus the keyboard height, and it is used only
        // when it exceeds BaseApplication.height minus twice the keyboard height. For example,
        // with a BaseApplication.height of 2000, a keyboard of 700 and a view of 1500, the
        // candidate is 800, and since 600 < 800 the height becomes 800.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webXlsx.getLayoutParams();
        if (heightDif < 250) {
            int height = webXlsx.getHeight() - SharedUtils.getSoftHeight(this);
            if (BaseApplication.height - SharedUtils.getSoftHeight(this) * 2 >= height) {
                layoutParams.height = webXlsx.getHeight();
            } else {
                layoutParams.height = height;
            }
        } else {
            layoutParams.height = webXlsx.getHeight();
        }
        layoutParams.weight = 0;
    }

    /**
     * Index 1 pins the web view and hides the keyboard; any other index shows the keyboard and
     * frees the height. The cell is scrolled into view first in both cases.
     */
    @Override
    public void setKeyBoard(int index) {
        scrollCell();
        if (index == 1) {
            lockHeight();
            hideInput();
        } else {
            toggleInput();
            unLockHeight();
        }
    }

    /**
     * This and the plain forwarding methods below pass the call to the page unchanged; their
     * effects come back later through the callback methods, such as setSelectSheet after a switch.
     */
    @Override
    public void setSheetIndex(int index) {
        webXlsx.setSheetIndex(index);
    }

    @Override
    public void setSheetName(int index, String name) {
        webXlsx.setSheetName(index, name);
    }

    @Override
    public void setSheetDelete(int index) {
        webXlsx.setSheetDelete(index);
    }

    @Override
    public void setBold() {
        webXlsx.setBold();
    }

    @Override
    public void setItalic() {
        webXlsx.setItalic();
    }

    @Override
    public void setUnderline() {
        webXlsx.setUnderline();
    }

    @Override
    public void setStrikeThrough() {
        webXlsx.setStrikeThrough();
    }

    @Override
    public void setJustifyLeft() {
        webXlsx.setJustifyLeft();
    }

    @Override
    public void setJustifyCenter() {
        webXlsx.setJustifyCenter();
    }

    @Override
    public void setJustifyRight() {
        webXlsx.setJustifyRight();
    }

    @Override
    public void setVerticalTop() {
        webXlsx.setVerticalTop();
    }

    @Override
    public void setVerticalCenter() {
        webXlsx.setVerticalCenter();
    }

    @Override
    public void setVerticalBottom() {
        webXlsx.setVerticalBottom();
    }

    @Override
    public void setFontSize(int value) {
        webXlsx.setFontSize(value);
    }

    @Override
    public void setFontColor(String color) {
        webXlsx.setFontColor(color);
    }

    /**
     * Each border setter updates one part and sends all three, so the page always gets the latest
     * type, style and colour together.
     */
    @Override
    public void setBorderColor(String color) {
        borderColor = color;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    @Override
    public void setBorderType(String type) {
        borderType = type;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    @Override
    public void setBorderStyle(int style) {
        borderStyle = style;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    /**
     * Works as a toggle. An empty or white selection background gets #fcf1b4, and any other colour
     * is cleared by sending an empty string; nothing happens before the page has sent styles.
     */
    @Override
    public void setBackgroundColor() {
        String backgroundColor = "";
        if (stylesData != null) {
            backgroundColor = stylesData.getBackgroundColor();
            if (StringUtils.isEmpty(backgroundColor)
                    || backgroundColor.trim().toUpperCase().equals("#FFFFFF")) {
                backgroundColor = "#fcf1b4";
            } else {
                backgroundColor = "";
            }
            webXlsx.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void scrollCell() {
        webXlsx.scrollCell();
    }

    @Override
    public void setCellValue(String value) {
        webXlsx.setCellValue(value);
    }

    @Override
    public void clearCell() {
        webXlsx.clearCell();
    }

    /**
     * Starts the 5 s readiness check; if nothing opens sheet handling again by then, isCreateErr
     * is set.
     */
    @Override
    public void create(int sheetIndex, String title, String data) {
        webXlsx.create(sheetIndex, title, data);
        handler.sendEmptyMessageDelayed(CREATEERR, 5000);
    }

    /**
     * The type is a MIME string; save() passes application/octet-stream, and the Base64 result
     * arrives through setSheetXlsxSave.
     */
    @Override
    public void save(String type) {
        webXlsx.save(type);
    }

    @Override
    public void importData(String content, String name) {
        webXlsx.importData(content, name);
    }

    @Override
    public void insertRow(int num) {
        webXlsx.insertRow(num);
    }

    @Override
    public void deleteRow() {
        webXlsx.deleteRow();
    }

    @Override
    public void insertColumn(int num) {
        webXlsx.insertColumn(num);
    }

    @Override
    public void deleteColumn() {
        webXlsx.deleteColumn();
    }

    @Override
    public void setRangeMerge() {
        webXlsx.setRangeMerge();
    }

    @Override
    public void cancelRangeMerge() {
        webXlsx.cancelRangeMerge();
    }

    @Override
    public void setNextCell() {
        webXlsx.setNextCell();
    }

    @Override
    public void setEnter() {
        webXlsx.setEnter();
    }

    @Override
    public void undo() {
        webXlsx.undo();
    }

    @Override
    public void redo() {
        webXlsx.redo();
    }

    @Override
    public void sheetDestroy() {
        webXlsx.sheetDestroy();
    }

    @Override
    public void setThemeColor(String color, String rgba) {
        webXlsx.setThemeColor(color, rgba);
    }

    @Override
    public void setCellImage(String base64) {
        webXlsx.setCellImage(base64);
    }

    @Override
    public void delCellImage() {
        webXlsx.delCellImage();
    }

    /**
     * Type 1 opens the gallery and type 2 the camera. Both use the selected range's rounded size
     * as the crop ratio, or 0 by 0 when the page has sent none; for example, a range of 80.4 by
     * 20.6 gives 80:21.
     */
    @Override
    public void onSelectPhoto(int type) {
        if (type == 1) {
            int cameraWidth = 0;
            int cameraHeight = 0;
            if (rangeWHData != null) {
                cameraWidth = Math.round(rangeWHData.getWidth());
            }
            if (rangeWHData != null) {
                cameraHeight = Math.round(rangeWHData.getHeight());
            }
            goPictureSelector(false, cameraWidth, cameraHeight);
        } else if (type == 2) {
            int cameraWidth = 0;
            int cameraHeight = 0;
            if (rangeWHData != null) {
                cameraWidth = Math.round(rangeWHData.getWidth());
            }
            if (rangeWHData != null) {
                cameraHeight = Math.round(rangeWHData.getHeight());
            }
            goPictureSelector(true, cameraWidth, cameraHeight);
        }

    }

    /**
     * 跳转图片选择
     *
     * @param iscarema 是否是拍照
     * @param width    拍照裁剪宽
     * @param height   拍照裁剪高
     */
    private void goPictureSelector(boolean iscarema, int width, int height) {
        // One image is picked, cropped freely from the given ratio and compressed; the result
        // comes back to onActivityResult under CHOOSE_REQUEST.
        PictureSelector selector = PictureSelector.create(this);
        (iscarema ? selector.openCamera(PictureMimeType.ofImage()) : selector.openGallery(PictureMimeType.ofImage()))
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureUIStyle(uiStyle)
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle())
                .isUseCustomCamera(false)
                .isPageStrategy(true)//是否开启分页模式
                .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
                .maxSelectNum(1)
                .minSelectNum(1)
                .maxVideoSelectNum(1)
                .imageSpanCount(3)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 矫正视频宽高是否颠倒
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalImageControl(false)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)//PictureConfig.SINGLE模式下是否直接返回
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true) // 是否可播放音频
                .isCamera(iscarema)
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .isEnableCrop(true)
                .isCompress(true)// 是否压缩
                .synOrAsy(false)
                .withAspectRatio(width, height)
                .hideBottomControls(true)  //隐藏uCrop工具栏
                .isGif(false)
                .isWebp(false)
                .isBmp(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .isOpenClickSound(false)// 拍照是否开启声音
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(60)// 小于60kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    @Override
    public void onDelPhoto() {
        delCellImage();
    }

    /**
     * A selection from the page also serves as its readiness signal: when isSelect is true, sheet
     * handling opens again after 500 ms. The border defaults are restored and pushed to the footer
     * on the main thread, because page callbacks arrive on another thread.
     */
    @Override
    public void setSelectCell(boolean isSelect) {
        if (isSelect) {
            handler.sendEmptyMessageDelayed(CREATESHEETTIME, 500L);
        }
        borderType = "border-all";   //setBorder
        borderStyle = 1;
        borderColor = "#41464b";
        if (xlsxFooter != null) {
            borderData = new BorderData();
            borderData.setBorderColor(borderColor);
            borderData.setBorderStyle(borderStyle);
            borderData.setBorderType(borderType);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setSelecteCell(isSelect);
                    xlsxFooter.setBorderData(borderData);
                }
            });
        }
    }

    /**
     * An empty string keeps the previous range size.
     */
    @Override
    public void setRangeWH(String rangeJson) {
        if (!StringUtils.isEmpty(rangeJson)) {
            Gson gson = new Gson();
            rangeWHData = gson.fromJson(rangeJson, RangeWHData.class);
        }
    }

    /**
     * A known index only moves the highlight; an index past the tabs means a sheet was added, and
     * CREATESHEET appends it. Both run on the handler after 100 ms.
     */
    @Override
    public void setSelectSheet(String index) {
        if (!StringUtils.isEmpty(index)) {
            selectTabSheetIndex = Integer.valueOf(index);
            if (listSheets.size() > selectTabSheetIndex) { //避免奔溃问题
                handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
            } else {
                handler.sendEmptyMessageDelayed(CREATESHEET, 100);
            }
        }
    }

    /**
     * Replaces the stored styles, then on the main thread refreshes undo and redo from them and
     * passes them to the footer.
     */
    @Override
    public void setStyles(String stylesJson) {
        if (!StringUtils.isEmpty(stylesJson)) {
            Gson gson = new Gson();
            stylesData = gson.fromJson(stylesJson, StylesData.class);
            if (xlsxFooter != null && stylesData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUndoAndRedo();
                        xlsxFooter.setStyles(stylesData);
                    }
                });
            }
        }
    }

    /**
     * Both buttons start grey and disabled, and each is turned on only if the styles allow it, so
     * missing styles leave both off.
     */
    private void setUndoAndRedo() {
        ivRedo.setImageResource(R.mipmap.icon_excel_redo_gery);
        ivUndo.setImageResource(R.mipmap.icon_excel_undo_gery);
        rlRedo.setEnabled(false);
        rlUndo.setEnabled(false);
        if (stylesData != null) {
            if (stylesData.isUndo()) {
                ivUndo.setImageResource(R.mipmap.icon_excel_undo_dark);
                rlUndo.setEnabled(true);
            }
            if (stylesData.isRedo()) {
                ivRedo.setImageResource(R.mipmap.icon_excel_redo_dark);
                rlRedo.setEnabled(true);
            }
        }
    }

    /**
     * Skipped when the tag is empty, or after onDestroy has cleared the footer.
     */
    @Override
    public void setCellTag(String cellTag) {
        if (!StringUtils.isEmpty(cellTag) && xlsxFooter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setCellTag(cellTag);
                }
            });
        }
    }

    /**
     * Unlike the tag, an empty value is passed on, so the footer can show an empty cell.
     */
    @Override
    public void setCellVal(String value) {
        if (xlsxFooter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setValue(value);
                }
            });
        }
    }

    /**
     * Reply to save(type). A value under five characters counts as a failure; because saveType is
     * reset at once, the later TITLEDISMISS neither sends 8002 nor finishes. Otherwise the bytes
     * are decoded and written to outPath on a worker thread.
     */
    @Override
    public void setSheetXlsxSave(String base64) {
        // Clearing this first stops the 10 s SAVEFAIL timeout from reporting a failure.
        isSaveXlsx = false;
        if (StringUtils.isEmpty(base64) || base64.length() < 5) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            handler.sendEmptyMessageDelayed(SAVEDAOMSG, 1000);
            handler.sendEmptyMessageDelayed(TITLEDISMISS, 500);
            msg = new Message();
            msg.what = TOAST;
            msg.obj = "保存失败";
            handler.sendMessageDelayed(msg, 500);
        } else {
            if (!StringUtils.isEmpty(base64)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                        try (FileOutputStream fos = new FileOutputStream(new java.io.File(outPath))) {
                            fos.write(bytes);
                        } catch (Exception e) {
                            // A write error resets saveType straight away, so the TITLEDISMISS
                            // below only hides the loader.
                            handler.sendEmptyMessage(SAVETYPEMSG);
                            handler.sendEmptyMessageDelayed(SAVEDAOMSG, 100);
                            msg = new Message();
                            msg.what = TOAST;
                            msg.obj = "保存失败";
                            handler.sendMessageDelayed(msg, 300);
                            e.printStackTrace();
                        }
                        // Sent after both a successful and a failed write; on success it sends the
                        // 8002 event and may finish.
                        handler.sendEmptyMessageDelayed(TITLEDISMISS, 300);
                    }
                }).start();
            }
        }
    }

    /**
     * A double tap opens the keyboard only when it is not already shown.
     */
    @Override
    public void onDbclickCell() {
        if (!isSoftStatus) {
            toggleInput();
            unLockHeight();
        }
    }

    @Override
    public void setBorderCall(String border) {
        if (!StringUtils.isEmpty(border)) {
            Gson gson = new Gson();
            borderData = gson.fromJson(border, BorderData.class);
            if (xlsxFooter != null && borderData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xlsxFooter.setBorderData(borderData);
                    }
                });
            }
        }
    }

    /**
     * Snapshots are parsed on a worker thread and applied on the main thread. Once one is
     * accepted, others are dropped until UPDATESHEET fires 100 ms later.
     */
    @Override
    public void setXlsxData(String data) {
        if (!isUpdateSheet) {
            return;
        }
        if (!StringUtils.isEmpty(data)) {
            isUpdateSheet = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    DocData docData = gson.fromJson(data, DocData.class);
                    // The tab lists are read by the adapter, so sendXlsxMsg fills them on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 8001 announces a data snapshot and fills the tab lists if they
                            // are empty.
                            sendXlsxMsg(8001, docData);
                        }
                    });
                }
            }).start();
            // The throttle reopens 100 ms after acceptance, whether or not parsing has finished.
            handler.sendEmptyMessageDelayed(UPDATESHEET, 100);
        }
    }

    /**
     * Events go out even without docData, as with codes 8002 and 8003. With data, the first
     * snapshot is cached in DaoManager.docData. The sheet names, and the tabs taken from the
     * active-flag list, are filled only while each list is still empty; every caller is on the main
     * thread, which owns the tab lists.
     */
    private void sendXlsxMsg(int type, DocData docData) {
        if (docData != null) {
            if (StringUtils.isEmpty(DaoManager.docData)) {
                Gson gson = new Gson();
                DaoManager.docData = gson.toJson(docData);
            }
            // The names are loaded only into an empty list; rename and delete clear it so that the
            // next snapshot reloads it.
            if (listSheetNames.size() == 0) {
                int num = 0;
                if (docData.getData() != null) {
                    num = docData.getData().size();
                }
                for (int i = 0; i < num; i++) {
                    listSheetNames.add(docData.getData().get(i).getName());
                }
            }
            if (listSheets.size() == 0) {
                // Tabs come from the active flags, stopping at the first 0; for example, flags
                // [1,1,1,0] with names [A,B] give the tabs A, B and Sheet3.
                if (listActives != null && listActives.size() > 0) {
                    for (int i = 0; i < listActives.size(); i++) {
                        if (listActives.get(i) == 0) {
                            break;
                        }
                        String name = "";
                        if (listSheetNames.size() > i) {
                            name = listSheetNames.get(i);
                        } else {
                            name = "Sheet" + (i + 1);
                        }
                        listSheets.add(name);
                    }
                }
                // At least one tab is always shown, named after the first sheet or Sheet1.
                if (listSheets.size() == 0) {
                    String name = "";
                    if (listSheetNames.size() > 0) {
                        name = listSheetNames.get(0);
                    } else {
                        name = "Sheet1";
                    }
                    listSheets.add(name);
                }
                sheetAdapter.notifyDataSetChanged();
            }
        }
        docEventMsg = new DocEventMsg();
        docEventMsg.setType(type);
        docEventMsg.setDocId(docId);
        // The flag tells listeners whether a save was pending when the event was built.
        docEventMsg.setSave(saveType > -1 ? true : false);
        docEventMsg.setDocData(docData);
        EventBus.getDefault().post(docEventMsg);
    }


    /**
     * The page sends a ratio, shown as a percent rounded up with 98 to 102 snapped to 100. For
     * example, 0.975 gives 97.5, rounded up to 98 and shown as 100%, while 1.256 gives 126%.
     */
    @Override
    public void setSheetZoom(String value) {
        if (!StringUtils.isEmpty(value)) {
            float scale = Float.valueOf(value) * 100;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int num = (int) Math.ceil(scale);
                    if (num > 97 && num < 103) {
                        num = 100;
                    }
                    tvScale.setText(num + "%");
                    // The ratio goes back to the web view without the snapping.
                    webXlsx.initScale(scale / 100);
                }
            });
        }
    }

    /**
     * ScaleBegin shows the zoom label; any other name hides it 500 ms later through SHEETZOOM, but
     * only if it is showing.
     */
    @Override
    public void setSheetScale(String name) {
        // The page calls from its own thread; the label is a view of the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(name)) {
                    if (name.equals("ScaleBegin")) {
                        if (tvScale.getVisibility() == View.GONE) {
                            tvScale.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tvScale.getVisibility() == View.VISIBLE) {
                            handler.sendEmptyMessageDelayed(SHEETZOOM, 500);
                        }
                    }
                }
            }
        });
    }

    /**
     * The tabs are cleared so that the next data snapshot rebuilds them from these flags; an empty
     * argument keeps the old flags.
     */
    @Override
    public void setSheetActive(String list) {
        // The tab lists are read by the adapter, so they change on the main thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listSheets.clear();
                if (!StringUtils.isEmpty(list)) {
                    Gson gson = new Gson();
                    listActives = gson.fromJson(list, new TypeToken<List<Integer>>() {
                    }.getType());
                }
            }
        });
    }

    /**
     * A non-numeric value falls back to 15, and an empty one keeps the current limit.
     */
    @Override
    public void setSheetMaxNum(String num) {
        if (!StringUtils.isEmpty(num)) {
            try {
                sheetMaxNum = Integer.valueOf(num);
            } catch (Exception e) {
                sheetMaxNum = 15;
            }
        }
    }

    //命名工作表
    @Override
    public void setSheetName(String list) {
        // Expects JSON with an index and an optional name; for example, {"index":1} names tab 1
        // Sheet2. A negative index changes no tab but still refreshes the highlight.
        if (!StringUtils.isEmpty(list)) {
            try {
                JSONObject jsonObject = new JSONObject(list);
                if (jsonObject.has("index")) {
                    int index = jsonObject.getInt("index");
                    String name = "Sheet" + (index + 1);
                    if (jsonObject.has("name")) {
                        name = jsonObject.getString("name");
                    }
                    if (index >= 0) {
                        listSheets.set(index, name);
                    }
                    handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes the tab the page deleted and refreshes the strip 100 ms later; an index that cannot
     * be parsed or removed is ignored.
     */
    @Override
    public void setSheetDeleteIndex(String index) {
        // The tab lists are read by the adapter, so they change on the main thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = Integer.valueOf(index);
                    listSheets.remove(i);
                    handler.sendEmptyMessageDelayed(UPDATESHEETTAB, 100);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    /**
     * Replies are routed to the handler by body type, 1 for template details and 2 for sheet JSON;
     * an empty body goes to loadFail.
     */
    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);
        msg = new Message();
        if (response.body() instanceof TemplateDetailsBean) {
            msg.what = 1;
        }else if (response.body() instanceof SheetDataBean) {
            msg.what = 2;
        }
        if (response.body() == null) {
            loadFail();
        } else {
            msg.obj = response.body();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(String Msg, int requestCode) {
        super.onFailure(Msg, requestCode);
        loadFail();
    }

    /**
     * Acts only during a template load: it closes the screen and queues a failure toast 300 ms
     * later.
     */
    private void loadFail() {
        if (isLoaing) {
            finish();
            msg = new Message();
            msg.what = TOAST;
            msg.obj = "数据加载失败！";
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Clearing the footer makes the page callbacks that check it do nothing, and resetting
     * saveType stops a late TITLEDISMISS from sending 8002 or finishing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        xlsxFooter = null;
        saveType = -1;
    }

    /**
     * Back acts like close; repeat events from a held key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isCreateErr) {
                saveType = 0;
                save();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //保存
    private void save() {
        // With no user, save() prompts for login unless the save runs in the background. It stops
        // on a missing doc or a closed sheet gate. An untitled doc asks for a title first, and the
        // dialog calls save() again. Otherwise the workbook is requested from the page only when
        // the row is marked not saved or the file is missing.
        setLoginUser();
        if (UserContants.userBean == null) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            if (saveType != 2) {
                login();
            }
            return;
        }
        doc = daoManager.getDoc(docId);
        if (doc == null || !isSheetHandle) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            return;
        }
        // A background save (type 2) never opens dialogs; it just gives up.
        if (doc.getIsTitle() == 0) {    //首次保存，添加名称
            if (saveType != 2) {
                addEditDialog(doc.getTitle());
            }else {
                handler.sendEmptyMessage(SAVETYPEMSG);
            }
        } else {  //重复保存，直接保存
            // Files are kept per user, for example <base>/user_7/Report.xlsx.
            outPath = file.getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
            if (!FileUtils.isFolderExist(outPath)) {
                FileUtils.makeFolders(outPath);
            }
            outPath += doc.getTitle() + ".xlsx";
            if (doc.getStatus() == DaoManager.NOTSAVE || !FileUtils.isFileExist(outPath)) {
                // delay is 0 for 500 ms, so any unLockHeight in that window runs at once.
                delay = 0;
                isSaveXlsx = true;
                if (saveType != 2) {
                    showLoadingTitle("保存中...");
                }
                save("application/octet-stream");
                // Failure timeout; it has no effect once setSheetXlsxSave has cleared isSaveXlsx.
                handler.sendEmptyMessageDelayed(SAVEFAIL, 10000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delay = 300;
                    }
                }, 500);
            } else {
                // Nothing has changed since the last save, so the screen either closes directly or
                // just clears the save type.
                if (saveType == 0) {
                    finish();
                } else {
                    handler.sendEmptyMessage(SAVETYPEMSG);
                }
            }
        }
    }

    /**
     * Leaving the screen starts a background save (type 2), which never shows the login or title
     * dialogs.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        saveType = 2;
        save();
    }

    //登录
    private void login() {
        // The cancel label changes on a close-save, and only that label makes cancelling discard
        // the document through giveUp.
        String cancel = "取消";
        if (saveType == 0) {
            cancel = "放弃";
        }
        String finalCancel = cancel;
        new XPopup.Builder(XlsxEditorActivity.this).asConfirm("登录提醒", "您未登录，请先进行登录", cancel, "去登录", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Jump(CommonUtils.lcls);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                if (finalCancel.equals("放弃")) {
                    giveUp();
                }
            }
        }, false).show();
    }

    //放弃编辑
    private void giveUp() {
        // Resets the save type, recycles the doc row, posts event 8003 without data, and closes.
        handler.sendEmptyMessage(SAVETYPEMSG);
        daoManager.recycleDoc(docId);
        sendXlsxMsg(8003, null);
        finish();
    }

    public BasePopupView inputPopupView;

    /**
     * Title prompt for the first save. It rejects empty titles and titles used by another doc of
     * the workbook types, staying open because autoDismiss is off. It then stores the title and
     * calls save() again; cancelling during a close-save discards the document.
     */
    public void addEditDialog(String name) {
        inputPopupView = new XPopup.Builder(XlsxEditorActivity.this).hasStatusBarShadow(false).dismissOnBackPressed(false).autoDismiss(false)
                .isDestroyOnDismiss(true).autoOpenSoftInput(true)
                .asInputConfirm("工作表名称", null, name, "工作表名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    // The same title on this doc itself is allowed.
                                    Docs hasDocs = daoManager.getDocByTitle(text, listXlsxTypes);
                                    if (hasDocs != null && hasDocs.getID() != docId) {
                                        ToastUtils.show(XlsxEditorActivity.this, "工作表名称已存在");
                                        return;
                                    }
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    daoManager.saveDocTitle(docId, text);
                                    save();
                                } else {
                                    ToastUtils.show(XlsxEditorActivity.this, "请输入工作表名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                if (saveType == 0) {
                                    giveUp();
                                }
                            }
                        }, 0, 20).setConfirmText("保存")
                .setCancelText(saveType == 0 ? "放弃" : "取消").show();
    }

    /**
     * On Android 10 and later, the activity's own lifecycle callback API is used, so each stop of
     * this screen runs the same background save as onUserLeaveHint.
     */
    private void initBackgroundCallBack() {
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


    /**
     * Entry 0 of the sheet menu is the add action and shares its gate with the add button.
     */
    @Override
    public void onItemSheet(int position) {
        if (position == 0) {    //创建sheet表
            if (isSheetHandle && listSheets != null) {
                isSheetHandle = false;
                if (listSheets.size() < sheetMaxNum) {
                    setSheetIndex(listSheets.size());
                } else {
                    ToastUtils.show(this, "Sheet表最多创建" + sheetMaxNum + "张");
                }
                handler.sendEmptyMessageDelayed(CREATESHEETTIME, 2000);
            }
        } else {  //定位表
            // The menu entries are offset by one because entry 0 is the add action.
            recyclerSheets.scrollToPosition(position - 1);
            setSheetIndex(position - 1);
        }
    }

    //命名表格
    @Override
    public void onSheetRename() {
        // Renames the tab last tapped, which is not always the active one.
        addEditSheetDialog(listSheets.get(sheetSelectPos));
    }

    /**
     * The last sheet cannot be deleted. Otherwise a confirm dialog is shown, and onDialogConfirm
     * carries out the delete.
     */
    @Override
    public void onSheetDelete() {
        if (listSheets.size() <= 1) {
            ToastUtils.show(this, "Sheet表仅一张无法删除");
            return;
        }
        if (sheetSelectPos >= 0 && sheetSelectPos < listSheets.size()) {
            dialogType = 1;
            showDialog("删除提醒", "确定删除当前Sheet表", null, "删除", R.color.color_red);
        }
    }

    /**
     * The names are cleared so the next snapshot reloads them; the tab itself is removed when the
     * page calls setSheetDeleteIndex.
     */
    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            listSheetNames.clear();
            setSheetDelete(sheetSelectPos);
        }
    }

    /**
     * Rejects names that are empty or already used by another tab; the page applies the new name
     * and reports it through setSheetName(String).
     */
    public void addEditSheetDialog(String name) {
        inputPopupView = new XPopup.Builder(XlsxEditorActivity.this).hasStatusBarShadow(false).dismissOnBackPressed(false).autoDismiss(false)
                .isDestroyOnDismiss(true).autoOpenSoftInput(true)
                .asInputConfirm("Sheet名称", null, name, "Sheet名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    int size = listSheets.size();
                                    for (int i = 0; i < size; i++) {
                                        if (listSheets.get(i).equals(text) && sheetSelectPos != i) {
                                            ToastUtils.show(XlsxEditorActivity.this, "Sheet名称已存在");
                                            return;
                                        }
                                    }
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    // An unchanged name only closes the dialog, and nothing is
                                    // sent to the page.
                                    if (listSheets.get(sheetSelectPos).equals(text)) {
                                        return;
                                    }
                                    listSheetNames.clear();
                                    setSheetName(sheetSelectPos, text);
                                } else {
                                    ToastUtils.show(XlsxEditorActivity.this, "请输入Sheet名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, 0, 20).show();
    }

    /**
     * 配置图片加载引擎
     */
    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        return new PictureSelectorEngineImp();
    }

    /**
     * Only a successful picker result is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            selectList = PictureSelector.obtainMultipleResult(data);
            transformBase64Img();
        }
    }

    //转换base64图片
    private void transformBase64Img() {
        // The compressed file comes first, then the Android Q copy or the original path; each
        // image is sent as Base64 to the current cell.
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia media : selectList) {
                String realPath = media.getCompressPath();
                if (StringUtils.isEmpty(realPath)) {
                    if (SdkVersionUtils.checkedAndroid_Q()) {
                        realPath = media.getAndroidQToPath();
                    } else {
                        realPath = media.getPath();
                    }
                }
                if (!StringUtils.isEmpty(realPath)) {
                    String base64Img = ImgUtils.toBase64Image(realPath);
                    setCellImage(base64Img);
                }
            }
        }
    }
}
