/*
 * Edits one stored document inside a web page and writes the exported file when the user saves or
 * leaves. setDatas loads the Docs and File records from DaoManager and hands the stored HTML to
 * the page. Footer buttons forward formatting and image commands to the page, and page callbacks
 * report content changes, edit status and the exported bytes. Back, home, the save item and
 * leaving the screen each set saveType and call save(), which checks login and title, requests an
 * export and arms a 30 s timeout; onExport or SAVEFAIL then ends the save through the handler.
 * saveType, isSaveDoc and isUpdateStatus are shared between callbacks and handler messages, and
 * the handler puts saveType back to -1 through SAVETYPEMSG when a save ends or is dropped.
 */
package com.telririx.doclib.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.GlideEngine;
import com.telririx.doclib.utils.ImgUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.PictureSelectorEngineImp;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.doc.DocWebView;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;
import com.telririx.doclib.web.doc.callback.OnDocListener;
import com.telririx.doclib.web.doc.callback.OnJsDocCallbackListener;
import com.telririx.doclib.web.doc.view.DocFooterView;
import com.telririx.doclib.web.xlsx.data.DocData;

import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文档编辑界面: rich text (type 3, saved as .docx) and PDF (type 7, saved as .pdf). The page holds
 * the content; every change is posted as 8001 with its HTML, and a save exports the file through
 * the page into the user's folder.
 */
public class DocEditorActivity extends BaseSecureActivity implements OnDocListener, OnJsDocCallbackListener, IApp {

    /**
     * Every formatting, image and export command goes through this page view; it also receives the
     * stored HTML in setDatas.
     */
    private DocWebView webDoc;
    /**
     * The footer calls back into this activity through OnDocListener, registered in setListener.
     */
    private DocFooterView docFooter;

    /**
     * Read again at the start of each save() so that its title and status reflect saveDocTitle and
     * setUpdateStatus; sendDocMsg reads its title.
     */
    private Docs doc;
    /**
     * Gives the stored HTML in setDatas and the root base path that save() builds the output
     * folder from.
     */
    private File file;
    /**
     * Taken from the "docId" extra with default 0; setDatas treats 0 or less as bad data and
     * closes the screen.
     */
    private long docId;
    /**
     * Replaced on each onContentChange and posted again with 8001 after a successful write.
     */
    private String html = "";   //页面当前内容
    /**
     * Set in save() before the export request and read by the writer thread in onExport; for
     * example base path "/data/x", user 5, title "Notes" and suffix ".docx" give
     * "/data/x/user_5/Notes.docx".
     */
    private String outPath;
    private DaoManager daoManager;
    /**
     * Replaced by a new object on every sendDocMsg call.
     */
    private DocEventMsg docEventMsg;
    /**
     * The delayed toast built by saveFail; it is a new Message each time because a Message cannot
     * sit in the queue twice.
     */
    private Message msg;
    /**
     * The title dialog; it stays open while a name is rejected, so the confirm handler dismisses
     * it itself.
     */
    public BasePopupView inputPopupView;

    /**
     * Handler message 1002 reads this value to decide whether to post 8002 and whether to finish.
     */
    private int saveType = -1;  //保存类型 -1:不保存，0:关闭保存，1:保存，2:后台保存
    /**
     * True from the export request until onExport; SAVEFAIL reports a failure only while it is
     * still true.
     */
    private boolean isSaveDoc = false;
    /**
     * Debounce flag for setUpdateStatus, cleared by UPDATESTATUS 800 ms after it is set.
     */
    private boolean isUpdateStatus = false;

    private static final int DRAWREQUEST = 10011;   //手写图片
    private static final int SAVETYPEMSG = 10006;   //保存操作Msg
    private static final int SAVEDAOMSG = 10007;    //保存状态Msg
    private static final int SAVEFAIL = 10008;      //保存失败状态Msg
    /**
     * Clears the setUpdateStatus debounce flag.
     */
    private static final int UPDATESTATUS = 10009;

    /**
     * Save results come back from the JavaBridge thread and a worker thread; they end here on the
     * UI thread. 1001 shows obj as a toast; 1002 ends a save (8002, and finish for back or the
     * save menu).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message me) {
            // Save callbacks and timeouts each post a separate message, so the order of the sends
            // decides what state each case sees.
            switch (me.what) {
                case TOAST:
                    // obj must be set; saveFail supplies the text "保存失败".
                    ToastUtils.show(DocEditorActivity.this, me.obj.toString());
                    break;
                case TITLEDISMISS:
                    titleDisMiss();
                    // A save that reached the export still has saveType 0, 1 or 2, so a silent
                    // background save (2) also posts 8002; after saveFail it is already -1, so
                    // nothing is posted and the screen stays.
                    if (saveType >= 0) {
                        sendDocMsg(8002, null);
                    }
                    if (saveType == 0 || saveType == 1) {
                        finish();
                    }
                    // The reset goes through the queue like the other save paths, so saveType
                    // returns to -1 only after the 8002 above has read it.
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    break;
                case SAVETYPEMSG:
                    saveType = -1;
                    break;
                case SAVEDAOMSG:
                    // Status 0 means unsaved, so the next save() exports the file again.
                    daoManager.updateDocStatus(docId, 0);
                    break;
                case UPDATESTATUS:
                    isUpdateStatus = false;
                    break;
                // The page did not answer the export in time.
                case SAVEFAIL:
                    // onExport clears isSaveDoc and removes this message, so a timeout that still
                    // arrives after the answer does nothing.
                    if (isSaveDoc) {
                        titleDisMiss();
                        ToastUtils.show(DocEditorActivity.this, "保存失败");
                        // The document is left unsaved so a later save exports again.
                        handler.sendEmptyMessage(SAVEDAOMSG);
                        handler.sendEmptyMessage(SAVETYPEMSG);
                    }
                    isSaveDoc = false;
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        // Registered before the layout so that stopping the screen on Q and later saves in the
        // background.
        initBackgroundCallBack();
        setContentView(R.layout.activity_doc_editor);
    }

    @Override
    public void initViews() {
        webDoc = findViewById(R.id.webDoc);
        docFooter = findViewById(R.id.docFooter);
    }

    @Override
    public void initDatas() {
        docId = getIntent().getLongExtra("docId", 0);
        // Clears the docData value kept static on DaoManager before this document is loaded.
        DaoManager.docData = "";
        daoManager = DaoManager.getInstance(this);
        // Registers this activity as the IApp of the picture selector, which then calls
        // getAppContext and getPictureSelectorEngine.
        PictureAppMaster.getInstance().setApp(this);
    }

    @Override
    public void setDatas() {
        // A docId of 0 or less leaves doc null and falls into the error branch below.
        if (docId > 0) {
            doc = daoManager.getDoc(docId);
        }
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        // Without the file record there is no stored content to show and no base path to save
        // under.
        file = daoManager.getFile(doc.getFileId());
        if (file == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        setTitle(doc.getTitle());
        // The page waits for these until it has loaded.
        html = daoManager.readFileJson(file);
        webDoc.setHTML(html);
        // A PDF gets the CJK font script that HomeActivity downloaded.
        String jsFont = KeyUtils.getJsFont(doc.getType(), this);
        if (!StringUtils.isEmpty(jsFont)) {
            webDoc.loadScript("file://" + jsFont);
        }
    }

    /**
     * Footer commands and page callbacks (content change, edit status, export) are wired to this
     * activity here.
     */
    @Override
    public void setListener() {
        docFooter.setOnDocListener(this);
        JsDocCallbackReceiver.create().setOnJsDocCallbackListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_doc_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items return true, whichever item is chosen; home (0) and save (1) both finish once
        // the save ends.
        if (item.getItemId() == android.R.id.home) {
            saveType = 0;
            save();
        } else if (item.getItemId() == R.id.action_save) {
            saveType = 1;
            save();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held key save only once; returning true keeps the screen
        // open until the save calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            saveType = 0;
            save();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // A silent save: no dialogs, no loading title, the screen stays.
        saveType = 2;
        save();
    }

    /**
     * Needs a logged-in user and a named document; the file is exported again only when the
     * content changed (status 0) or the file is missing.
     */
    private void save() {
        setLoginUser();
        if (UserContants.userBean == null) {
            // Each early return queues the reset so that no save stays marked as running.
            handler.sendEmptyMessage(SAVETYPEMSG);
            if (saveType != 2) {
                // A silent save (2) never shows the login dialog.
                login();
            }
            return;
        }
        // Reloaded so a title set in the dialog or a status reset by setUpdateStatus is seen here.
        doc = daoManager.getDoc(docId);
        if (doc == null) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            return;
        }
        if (doc.getIsTitle() == 0) {    //首次保存，添加名称
            if (saveType != 2) {
                // Confirming the dialog stores the title and calls save() again, which then
                // continues in the else branch.
                addEditDialog(doc.getTitle());
            } else {
                handler.sendEmptyMessage(SAVETYPEMSG);
            }
        } else {
            // One folder per user under the file's root path, created on first use.
            outPath = file.getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
            if (!FileUtils.isFolderExist(outPath)) {
                FileUtils.makeFolders(outPath);
            }
            outPath += doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());
            // An unchanged document whose file already exists is not exported again.
            if (doc.getStatus() == DaoManager.NOTSAVE || !FileUtils.isFileExist(outPath)) {
                isSaveDoc = true;
                if (saveType != 2) {
                    showLoadingTitle("保存中...");
                }
                // The page answers with onExport; a PDF with the CJK font takes a while.
                webDoc.export(KeyUtils.getContentType(doc.getType()), "save", doc.getTitle());
                // Removing before re-arming keeps one timeout, 30 s after the latest request, when
                // saves repeat.
                handler.removeMessages(SAVEFAIL);
                handler.sendEmptyMessageDelayed(SAVEFAIL, 30000);
            } else {
                // Nothing to write: back and the save item close at once; a silent save only
                // resets saveType.
                if (saveType == 0 || saveType == 1) {
                    finish();
                } else {
                    handler.sendEmptyMessage(SAVETYPEMSG);
                }
            }
        }
    }

    //登录
    private void login() {
        // "放弃" (give up) only when leaving through back or home (saveType 0); otherwise the cancel
        // button just closes.
        String finalCancel = saveType == 0 ? "放弃" : "取消";
        new XPopup.Builder(this).asConfirm("登录提醒", "您未登录，请先进行登录", finalCancel, "去登录", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Jump(CommonUtils.lcls);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                // Only leaving the screen gives the document up.
                if (finalCancel.equals("放弃")) {
                    giveUp();
                }
            }
        }, false).show();
    }

    //放弃编辑
    private void giveUp() {
        // Leaves without exporting: the document goes to recycleDoc, listeners get 8003 and the
        // screen closes.
        handler.sendEmptyMessage(SAVETYPEMSG);
        daoManager.recycleDoc(docId);
        sendDocMsg(8003, null);
        finish();
    }

    /**
     * 0-20 characters, unique among the documents of the same family (this one's own title is
     * accepted); confirming saves again.
     */
    public void addEditDialog(String name) {
        // The family prefix is used in every dialog label and message, as prefix + "名称".
        String docType = KeyUtils.getDocPrefix(doc.getType());
        // autoDismiss(false) and dismissOnBackPressed(false) keep the dialog open until a valid
        // name is confirmed or cancel is pressed.
        inputPopupView = new XPopup.Builder(this).hasStatusBarShadow(false).dismissOnBackPressed(false).autoDismiss(false)
                .isDestroyOnDismiss(true).autoOpenSoftInput(true)
                .asInputConfirm(docType + "名称", null, name, docType + "名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    // A title counts as taken if any document of the same type
                                    // family has it.
                                    Docs hasDocs = daoManager.getDocByTitle(text, KeyUtils.getDocTypes(doc.getType()));
                                    // The document's own record is allowed, so confirming its
                                    // current title passes.
                                    if (hasDocs != null && hasDocs.getID() != docId) {
                                        ToastUtils.show(DocEditorActivity.this, docType + "名称已存在");
                                        return;
                                    }
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    // The title is stored before save() reloads the document from
                                    // the database.
                                    daoManager.saveDocTitle(docId, text);
                                    save();
                                } else {
                                    ToastUtils.show(DocEditorActivity.this, "请输入" + docType + "名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Cancelling while leaving gives the document up; otherwise the
                                // save is only dropped.
                                if (saveType == 0) {
                                    giveUp();
                                } else {
                                    handler.sendEmptyMessage(SAVETYPEMSG);
                                }
                            }
                        }, 0, 20).setConfirmText("保存")
                .setCancelText(saveType == 0 ? "放弃" : "取消").show();
    }

    /**
     * On Q and later, stopping this activity runs onUserLeaveHint, so a stop that comes without a
     * leave hint still gets a silent save.
     */
    private void initBackgroundCallBack() {
        // Activity.registerActivityLifecycleCallbacks exists only from API 29, hence the check.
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
                    // Sets saveType 2 and saves, with no dialog and no finish.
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
    protected void onDestroy() {
        super.onDestroy();
        // With saveType at -1, handler messages that arrive after destroy neither post 8002 nor
        // finish.
        saveType = -1;
    }

    /**
     * 发送文档事件
     */
    private void sendDocMsg(int type, String html) {
        // Every event carries the current title, the document id and whether a save is running.
        DocData docData = new DocData();
        docData.setTitle(doc.getTitle());
        docData.setHtml(html);
        docEventMsg = new DocEventMsg();
        docEventMsg.setType(type);
        docEventMsg.setDocId(docId);
        // True for saveType 0 to 2, so an 8001 posted during plain editing carries false while the
        // one from onExport carries true.
        docEventMsg.setSave(saveType > -1);
        docEventMsg.setDocData(docData);
        EventBus.getDefault().post(docEventMsg);
    }

    /**
     * A saved document (status 1) is set back to 0 on its first change, so the next save exports
     * again; further changes within 800 ms are not checked.
     */
    private void setUpdateStatus() {
        if (isUpdateStatus) return;
        isUpdateStatus = true;
        // Changes in the next 800 ms return early at the top of this method.
        handler.sendEmptyMessageDelayed(UPDATESTATUS, 800);
        Docs docs = daoManager.getDoc(docId);
        // Only a saved document (YESSAVE) is reset; the database write is done by the handler's
        // SAVEDAOMSG.
        if (docs != null && docs.getStatus() == DaoManager.YESSAVE) {
            handler.sendEmptyMessage(SAVEDAOMSG);
        }
    }

    @Override
    public void onContentChange(String html) {
        // Kept so the 8001 posted after a successful write carries the latest content.
        this.html = html;
        setUpdateStatus();
        sendDocMsg(8001, html);
    }

    @Override
    public void onEditStatus(String status) {
        // The footer is a view, so it is updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (docFooter != null) {
                    docFooter.setEditStatus(status);
                }
            }
        });
    }

    @Override
    public void onHtml(String id, String html) {

    }

    /**
     * The exported file is written off the UI thread; an empty export or a failed write is
     * "保存失败" and leaves the document unsaved (status 0).
     */
    @Override
    public void onExport(String type, String action, String fileName, String base64) {
        // Cleared before anything else so the pending timeout cannot report a failure for an
        // export that has been answered.
        isSaveDoc = false;
        handler.removeMessages(SAVEFAIL);
        // An empty export goes the same way as a failed write.
        if (StringUtils.isEmpty(base64)) {
            saveFail();
            return;
        }
        // Decoding and writing run off the calling thread; results return to the UI thread through
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                    // Overwrites the file at the path save() built, if one is already there.
                    FileOutputStream fos = new FileOutputStream(new java.io.File(outPath));
                    fos.write(bytes);
                    fos.close();
                    // Posted with the save flag set, since saveType is still 0 to 2 here.
                    sendDocMsg(8001, html);
                    // The 300 ms delay comes before the save ends and the screen closes for back
                    // or the save item.
                    handler.sendEmptyMessageDelayed(TITLEDISMISS, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                    saveFail();
                }
            }
        }).start();
    }

    private void saveFail() {
        // Order matters: saveType is -1 at once, the status turns unsaved at 100 ms, and at 300 ms
        // the loading title goes and the toast shows while the screen stays.
        handler.sendEmptyMessage(SAVETYPEMSG);
        handler.sendEmptyMessageDelayed(SAVEDAOMSG, 100);
        handler.sendEmptyMessageDelayed(TITLEDISMISS, 300);
        msg = new Message();
        msg.what = TOAST;
        msg.obj = "保存失败";
        handler.sendMessageDelayed(msg, 300);
    }

    @Override
    public void setKeyBoard(int type) {
        // A tool panel takes the keyboard's place; closing it brings the keyboard back.
        if (type == DocFooterView.SETTING) {
            hideInput();
        } else {
            docFooter.initSet();
            docFooter.setTabLine(0);
            toggleInput();
        }
    }

    /**
     * Each footer command from here to setTodo is passed to the page unchanged.
     */
    @Override
    public void setBold() {
        webDoc.setBold();
    }

    @Override
    public void setItalic() {
        webDoc.setItalic();
    }

    @Override
    public void setUnderline() {
        webDoc.setUnderline();
    }

    @Override
    public void setStrikeThrough() {
        webDoc.setStrikeThrough();
    }

    @Override
    public void setFontSize(int size) {
        webDoc.setFontSize(size);
    }

    @Override
    public void setBackgroundColor() {
        webDoc.setBackgroundColor();
    }

    @Override
    public void setTextColor(String color) {
        webDoc.setTextColor(color);
    }

    @Override
    public void setJustifyLeft() {
        webDoc.setJustifyLeft();
    }

    @Override
    public void setJustifyCenter() {
        webDoc.setJustifyCenter();
    }

    @Override
    public void setJustifyRight() {
        webDoc.setJustifyRight();
    }

    @Override
    public void setOrderedList() {
        webDoc.setOrderedList();
    }

    @Override
    public void setUnorderedList() {
        webDoc.setUnorderedList();
    }

    @Override
    public void setIndent() {
        webDoc.setIndent();
    }

    @Override
    public void setOutdent() {
        webDoc.setOutdent();
    }

    @Override
    public void setTodo() {
        webDoc.setTodo();
    }

    /**
     * 跳转图片选择 (album, or the camera)
     */
    @Override
    public void selectPhoto(int requestCode, int selectionMode, List<LocalMedia> selectList, boolean isCamera) {
        // The camera or the gallery builder is chosen first, then configured the same way; the
        // result comes back to onActivityResult under requestCode.
        PictureSelector selector = PictureSelector.create(this);
        (isCamera ? selector.openCamera(PictureMimeType.ofImage()) : selector.openGallery(PictureMimeType.ofImage()))
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(selectionMode)
                .maxSelectNum(9)
                .selectionData(selectList)
                .isCamera(isCamera)
                .isGif(false)
                .isCompress(true)// 是否压缩
                .minimumCompressSize(60)// 小于60kb的图片不压缩
                .forResult(requestCode);
    }

    @Override
    public void onCamera() {
        // One photo from the camera, returned as REQUEST_CAMERA.
        selectPhoto(PictureConfig.REQUEST_CAMERA, PictureConfig.SINGLE, null, true);
    }

    //手写图片
    @Override
    public void onDraw() {
        // The drawing screen returns its image path in the "imgPath" extra under DRAWREQUEST.
        intent = new Intent(this, DoodleActivity.class);
        intent.putExtra("sourceType", 1);
        Jump(intent, DRAWREQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing data inserts nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Each picture is inserted with its position in the selection.
            for (int i = 0; i < selectList.size(); i++) {
                // The compressed file is preferred, then the Android Q sandbox copy or the path.
                LocalMedia media = selectList.get(i);
                String realPath = media.getCompressPath();
                if (StringUtils.isEmpty(realPath)) {
                    realPath = SdkVersionUtils.checkedAndroid_Q() ? media.getAndroidQToPath() : media.getPath();
                }
                insertImage(realPath, i);
            }
        } else if (requestCode == DRAWREQUEST) {
            // A drawing is a single image, so it is inserted at position 0.
            insertImage(data.getStringExtra("imgPath"), 0);
        }
    }

    /**
     * The picture goes into the page as a data URL, which the export keeps.
     */
    private void insertImage(String path, int index) {
        // An empty path, or a picture that cannot be turned into a data URL, is skipped.
        if (StringUtils.isEmpty(path)) return;
        String url = ImgUtils.toBase64Image(path);
        if (!StringUtils.isEmpty(url)) {
            // Each image gets a new key from KeyUtils and is named after its file.
            webDoc.insertImage(KeyUtils.getKey(), url, new java.io.File(path).getName(), index);
        }
    }

    @Override
    public Context getAppContext() {
        // The activity itself serves as the context, as set through PictureAppMaster in initDatas.
        return this;
    }

    /**
     * 配置图片加载引擎
     */
    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // A new engine is built on every call.
        return new PictureSelectorEngineImp();
    }
}
