/*
 * Displays an image stored as Base64 text, taken either from a document's current file (the docId
 * extra) or from a saved history version (the hId extra). For history versions it lets a logged-in
 * VIP user restore that version over its document. setDatas picks the source, and setPic resolves
 * the file record and reads its Base64 into imgData. Confirming the restore writes the decoded
 * bytes to the document's path, fills docData and queues RECOVERYDOC. The handler then saves the
 * current version as history, restores from hDoc, posts a refresh event and closes. The fields
 * imgData, docData, doc and hDoc carry state between these steps.
 */
package com.telririx.doclib.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.data.DocData;

import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

public class PicturePreviewActivity extends BaseActivity {

    private DaoManager daoManager;
    private long docId, hId;
    private Docs doc;
    private File file;
    private HistoryDocs hDoc;
    private ImageView ivPic;
    private String imgData = "";
    private DocData docData;
    private String title, outPath;
    private static final int RECOVERYDOC = 10006;
    private Message msg;
    /**
     * Orders the restore steps and the toasts through delayed messages on the thread that created
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST:
                    String txt = msg.obj.toString();
                    // Empty toast text is dropped.
                    if (!StringUtils.isEmpty(txt)) {
                        ToastUtils.show(PicturePreviewActivity.this, txt);
                    }
                    break;
                case RECOVERYDOC:
                    // docData is filled in onDialogConfirm before RECOVERYDOC is sent. If it is
                    // still null, the message re-posts itself every 100 ms.
                    if (docData != null) {
                        // The database restore and the refresh event need the owning document.
                        // Without one, only the title dismissal and the success toast happen.
                        if (doc != null) {
                            // 保存当前版本的history
                            daoManager.saveHistoryDoc(doc);
                            // 用history版本恢复文档
                            daoManager.recoveryDoc(doc.getID(), hDoc, docData);
                            // 通知刷新
                            DocEventMsg docEmsg = new DocEventMsg();
                            // Type 8005 tags the event for EventBus subscribers, and the doc id
                            // tells them which document changed.
                            docEmsg.setType(8005);
                            docEmsg.setDocId(doc.getID());
                            EventBus.getDefault().post(docEmsg);
                        }
                        handler.sendEmptyMessageDelayed(TITLEDISMISS, 0);
                        // A fresh Message is built because a Message that has already been sent
                        // cannot be queued again.
                        msg = new Message();
                        msg.what = TOAST;
                        msg.obj = "恢复成功";
                        // The toast is delayed 100 ms, after the dismiss message queued at 0 ms,
                        // so the two run in that order.
                        handler.sendMessageDelayed(msg, 100);
                        finish();
                    } else {
                        handler.sendEmptyMessageDelayed(RECOVERYDOC, 100);
                    }
                    break;
                case TITLEDISMISS:
                    titleDisMiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_picture_preview);
    }

    @Override
    public void initViews() {
        ivPic = (ImageView) findViewById(R.id.ivPic);
    }

    @Override
    public void initDatas() {
        // Each id defaults to 0 when its extra is absent. setDatas treats 0 as absent and prefers
        // docId when both are set.
        docId = getIntent().getLongExtra("docId", 0);
        hId = getIntent().getLongExtra("hId", 0);
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setDatas() {
        // When neither id is positive, nothing is loaded and the image stays empty.
        if (docId > 0) {
            setDoc();
        } else if (hId > 0) {
            setHistoryDoc();
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    private void setHistoryDoc() {
        // hDoc is kept because the restore menu and onDialogConfirm both read it.
        hDoc = daoManager.getHistoryDoc(hId);
        if (hDoc == null) {
            ToastUtils.show(PicturePreviewActivity.this, "数据错误!");
            finish();
            return;
        }
        setPic(hDoc.getFileId());
    }

    private void setDoc() {
        doc = daoManager.getDoc(docId);
        if (doc == null) {
            ToastUtils.show(PicturePreviewActivity.this, "数据错误!");
            finish();
            return;
        }
        setPic(doc.getFileId());
    }

    /**
     * Both sources end here. fileId comes from doc or hDoc, and the same docId/hId test decides
     * whether the current or the history copy of the file is read.
     */
    private void setPic(long fileId) {
        file = daoManager.getFile(fileId);
        if (file == null) {
            ToastUtils.show(PicturePreviewActivity.this, "数据错误!");
            finish();
            return;
        }
        if (docId > 0) {
            imgData = daoManager.readFileJson(file);
        } else if (hId > 0) {
            imgData = daoManager.readHistoryFileJson(file);
        }
        // BitmapFactory returns null for bytes that do not form an image, and that null clears the
        // ImageView.
        if (!StringUtils.isEmpty(imgData)) {
            byte[] bytes = Base64.decode(imgData, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ivPic.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The restore menu is inflated only for history versions, so the action_recy branch can
        // only be reached when hId > 0.
        if (hId > 0) {
            getMenuInflater().inflate(R.menu.menu_preview, menu);
            MenuItem item = menu.findItem(R.id.action_recy);
            if (item != null) {
                // Two trailing spaces pad the title. The spans then enlarge it by 10% and recolor
                // it across its full length.
                SpannableString spanText = new SpannableString(item.getTitle() + "  ");
                spanText.setSpan(new RelativeSizeSpan(1.1f), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)), 0, spanText.length(), 0);
                item.setTitle(spanText);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //返回键
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_recy) {//恢复
            // Restore requires a logged-in user. Without one, the login flow starts and the item
            // is consumed.
            setLoginUser();
            if (UserContants.userBean == null) {
                login(CommonUtils.lcls);
                return true;
            }
            if (hDoc != null) {
                // Users who are not VIP get the VIP dialog instead of the confirmation.
                if (!isVip()) {
                    showVipDialog("此功能VIP用户独享", "H");
                    return true;
                }
                // dialogType 1 marks this confirmation as a restore for onDialogConfirm.
                dialogType = 1;
                showDialog("恢复提醒", "确定要恢复当前版本内容", null, null, 0);
            }
        }
        return true;
    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {//恢复
            // Reads the document that the history version belongs to, because doc is null when the
            // screen was opened by hId.
            doc = daoManager.getDoc(hDoc.getDocId());
            if (doc != null) {
                showLoadingTitle("恢复数据中...");
                // With userId 7 and title Plan, the target becomes the base path plus user_7/Plan,
                // followed by the suffix for the document's type.
                outPath = doc.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/";
                if (!FileUtils.isFolderExist(outPath)) {
                    FileUtils.makeFolders(outPath);
                }
                String suffix = KeyUtils.getDocSuffix(doc.getType());
                outPath = outPath + doc.getTitle() + suffix;
                // Without image data, nothing is written and the failure toast is queued.
                if (!StringUtils.isEmpty(imgData)) {
                    docData = new DocData();
                    docData.setTitle(doc.getTitle());
                    docData.setBase64(imgData);
                    // The decoded bytes are written as they are to outPath, replacing any existing
                    // file of that name.
                    byte[] decodedString = Base64.decode(imgData, Base64.DEFAULT);
                    try (FileOutputStream outStream = new FileOutputStream(new java.io.File(outPath))) {
                        outStream.write(decodedString);
                        // RECOVERYDOC is queued only after a successful write, so the database
                        // restore runs only when the file was written.
                        handler.sendEmptyMessageDelayed(RECOVERYDOC, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The title is dismissed at 300 ms and the failure toast follows at 500
                        // ms, so they appear in that order.
                        handler.sendEmptyMessageDelayed(TITLEDISMISS, 300);
                        msg = new Message();
                        msg.what = TOAST;
                        msg.obj = "恢复失败";
                        handler.sendMessageDelayed(msg, 500);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(TITLEDISMISS, 300);
                    msg = new Message();
                    msg.what = TOAST;
                    msg.obj = "恢复失败";
                    handler.sendMessageDelayed(msg, 500);
                }
                // This runs after both branches, so the history action is recorded whenever the
                // owning document exists.
                String type = KeyUtils.getHistoryType(doc.getType());
                if (!StringUtils.isEmpty(type)) {
                    addHandle(type);
                }
            }
        }
    }


}
