/*
 * Handles a file shared into the app through EXTRA_STREAM. It resolves the stream to a local path,
 * derives a document type from the intent's MIME type, and shows either the file name with a type
 * icon or an unknown-file state. Pressing open checks login, then for cloud types checks cloud
 * availability and a 9 MB limit, and then requests storage permission. onPermission with
 * permissionType 1 runs createNewDoc, which either offers to overwrite a same-titled document or
 * creates a new one, copies the file into app storage and opens the matching editor. isCreate
 * blocks repeat taps until the handler clears it, and the static isOpen flag is true from
 * initDatas until onDestroy.
 */
package com.telririx.doclib.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.R;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UriUtils;
import com.telririx.doclib.utils.UserContants;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReceiveFileActivity extends BaseActivity {

    private TextView tvFileName;
    private Button btnOpen;
    private Uri uri;
    private LinearLayout llFile;
    private String sourceFilePath, destFilePath, importTitle = "";
    private DaoManager daoManager;
    private int type = Config.XLSXTYPE;
    private ImageView ivIco;
    /**
     * MB serves two purposes: it is the size limit in megabytes, and it is the name-length
     * threshold in setDatas.
     */
    private static final int MB = 9;
    /**
     * 9 * 1024 * 1024 = 9,437,184 bytes. This fits in int before it is widened to long.
     */
    private static final long MAX_SIZE = MB * 1024 * 1024;
    private static final int CREATEDOC = 10001;
    private List<Integer> listDocTypes;
    private boolean isCreate = false;
    /**
     * This is public and static, so other classes can check whether this screen is alive.
     */
    public static boolean isOpen = false;
    private long docId;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_receive_file);
    }

    @Override
    public void initViews() {
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        btnOpen = (Button) findViewById(R.id.btnOpen);
        llFile = (LinearLayout) findViewById(R.id.llFile);
        ivIco = (ImageView) findViewById(R.id.ivIco);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.receive_file));
        uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        isOpen = true;
        String inputType = getIntent().getType();
        if (!StringUtils.isEmpty(inputType)) {
            // type stays XLSXTYPE when the intent carries no MIME type.
            type = KeyUtils.getDocType(inputType);
        }

        sourceFilePath = UriUtils.getFileAbsolutePath(ReceiveFileActivity.this, uri);
        daoManager = DaoManager.getInstance(ReceiveFileActivity.this);
    }

    @Override
    public void setDatas() {
        // listDocTypes stays null for a non-positive type. Only createNewDoc's title lookup uses
        // it.
        if (type > 0) {
            listDocTypes = KeyUtils.getDocTypes(type);
        }

        if (StringUtils.isEmpty(sourceFilePath)) {
            unknown();
        } else if (type > 0) {
            // Requires a '.' after the last '/'. A path without an extension leaves the icon,
            // title and name label unset.
            int lastS = sourceFilePath.lastIndexOf("/");
            int lastC = sourceFilePath.lastIndexOf(".");
            if (lastS > -1 && lastS < sourceFilePath.length() && lastC > lastS && lastC < sourceFilePath.length()) {
                ivIco.setImageResource(KeyUtils.getResId(type));
                // importTitle drops the folder and the extension, so "/sdcard/budget.xlsx" gives
                // "budget".
                importTitle = sourceFilePath.substring(lastS + 1, lastC);

                // lastC - lastS is the name length plus one. Longer names are shortened: for
                // "/a/longfilename.pdf", lastS=2 and lastC=15, which gives "longfi" + ".." +
                // "me.pdf".
                if ((lastC - lastS) > MB) {
                    tvFileName.setText(sourceFilePath.substring(lastS + 1, lastS + 7) + ".." + sourceFilePath.substring(lastC - 2));
                } else {
                    tvFileName.setText(sourceFilePath.substring(lastS + 1));
                }
            }


        } else {
            unknown();
        }
    }

    private void unknown() {
        ivIco.setImageResource(R.mipmap.icon_unknown);
        btnOpen.setVisibility(View.GONE);
        tvFileName.setTextColor(getResources().getColor(R.color.color999));
        tvFileName.setText("未知文件");
    }

    @Override
    public void setListener() {
        btnOpen.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Clears isCreate after a delay, which makes the open button usable again.
            if (msg.what == CREATEDOC) {
                isCreate = false;
            }

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOpen) {
            setLoginUser();
            if (UserContants.userBean == null) {
                login(CommonUtils.lcls);
                return;
            }
            // Cloud types require cloud to be enabled (getCould not 0) and a file of at most
            // MAX_SIZE bytes.
            if (type == Config.PPTXCLOUDTYPE || type == Config.DOCXCLOUDTYPE || type == Config.XLSXCLOUDTYPE || type == Config.PDFCLOUDTYPE) {
                if (SharedUtils.getCould(this) == 0) {
                    noCloud();
                    return;
                }

                // Errors are ignored here. File.length() returns 0 for a missing file, so such a
                // path passes the size check.
                try {
                    File file = new File(sourceFilePath);
                    long mSize = file.length();
                    if (mSize > MAX_SIZE) {
                        new XPopup.Builder(this).asConfirm("操作提醒", "文件最多不能超过"+MB+"MB", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                        return;
                    }
                } catch (Exception e) {

                }
            }

            // Taps are ignored while an import is already running.
            if (isCreate) {
                return;
            }

            // permissionType 1 tells onPermission to start createNewDoc.
            permissionType = 1;
            initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpen = false;
    }

    private void createNewDoc() {
        isCreate = true;
        // Looks for an existing document with the import title among the types related to this
        // type.
        Docs doc = daoManager.getDocByTitle(importTitle, listDocTypes);
        if (doc != null) {
            docId = doc.getID();
            showImportDialog(doc);
            // isCreate is released after 200 ms whether or not the dialog is confirmed.
            handler.sendEmptyMessageDelayed(CREATEDOC, 200);
        } else {
            //创建一个默认空的doc
            docId = daoManager.createDoc(importTitle, DaoManager.DEFALUTFOLDER, type);
            // A new document releases isCreate after 500 ms, and a failed create releases it after
            // 200 ms.
            if (docId > 0) {
                String importType = KeyUtils.getImportType(type);
                if (!StringUtils.isEmpty(importType)) {
                    addHandle(importType);
                }
                // copyFile reads the new row through docId, so it has to follow createDoc. goEdit
                // then finishes this screen.
                copyFile();
                goEdit(0);
                handler.sendEmptyMessageDelayed(CREATEDOC, 500);
            } else {
                handler.sendEmptyMessageDelayed(CREATEDOC, 200);
            }
        }

    }

    private void showImportDialog(Docs doc) {
        // A document in the default or recycle folder gets the plain overwrite prompt. Otherwise,
        // the prompt names the document's folder.
        String dialogMsg = KeyUtils.getDocPrefix(type) + (DaoManager.DEFALUTFOLDER == doc.getFolderId() || doc.getFolderId() == DaoManager.RECYCLEFOLDER ? "已存在，是否覆盖？" : "已存在“" + doc.getFolder().getName() + "”文件下，是否覆盖？");
        new XPopup.Builder(this).asConfirm("操作提醒", dialogMsg, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // A document in folder id 2 is moved to the default folder first. Its status, type
                // and title are then overwritten with the import's.
                if (doc.getFolderId() == 2) {
                    daoManager.updateDocFolder(docId, DaoManager.DEFALUTFOLDER);
                }
                daoManager.updateDocStatus(docId, 0);
                daoManager.updateDocType(docId, type);
                daoManager.saveDocTitle(docId, importTitle);
                String importType = KeyUtils.getImportType(type);
                if (!StringUtils.isEmpty(importType)) {
                    addHandle(importType);
                }
                copyFile();
                // The overwrite path passes 30001 as the cloud editor's "type" extra, while a new
                // document passes 0.
                goEdit(30001);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Override
    protected void onCompletePermission() {
        // Clears the flag so onPermission no longer starts an import.
        permissionType = 0;
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            createNewDoc();
        }
    }

    private void copyFile() {
        Docs doc = daoManager.getDoc(docId);
        // Spreadsheets go directly under the base path, and other types go under /user_<id>/.
        destFilePath = doc.getFile().getRootFile().getBasePath() + (type == Config.XLSXTYPE ? "" : "/user_" + DaoManager.userId + "/");
        if (!FileUtils.isFolderExist(destFilePath)) {
            FileUtils.makeFolders(destFilePath);
        }
        destFilePath = destFilePath + doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());
        // Any file already at the target is deleted so the copy replaces it.
        if (FileUtils.isFileExist(destFilePath)) {
            FileUtils.deleteFile(destFilePath);
        }
        FileUtils.copyFile(sourceFilePath, destFilePath);
    }


    private void goEdit(int intentType) {
        // Spreadsheets open the local editor with the sheet theme colors and the copied path.
        // Cloud types open KdocsActivity with intentType.
        if (type == Config.XLSXTYPE) {
            intent = new Intent(ReceiveFileActivity.this, XlsxEditorActivity.class);
            intent.putExtra("themeR", Config.SHEETR);
            intent.putExtra("themeG", Config.SHEETG);
            intent.putExtra("themeB", Config.SHEETB);
            intent.putExtra("themeA", Config.SHEETA);
            intent.putExtra("filePath", destFilePath);
        } else if (type == Config.XLSXCLOUDTYPE || type == Config.DOCXCLOUDTYPE || type == Config.PPTXCLOUDTYPE || type == Config.PDFCLOUDTYPE) {
            intent = new Intent(ReceiveFileActivity.this, KdocsActivity.class);
            intent.putExtra("type", intentType);
        }

        if (intent != null) {
            intent.putExtra("docId", docId);
            Jump(intent);
        }
        // Posts a type-8002 event with the doc id for subscribers, then closes this screen whether
        // or not an editor was started.
        sendUpdteUI();
        finish();
    }

    private void sendUpdteUI() {
        DocEventMsg docEmsg = new DocEventMsg();
        docEmsg.setType(8002);
        docEmsg.setDocId(docId);
        EventBus.getDefault().post(docEmsg);
    }
}
