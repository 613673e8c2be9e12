/*
 * Shows one history version of a document read-only and can restore it. initDatas reads the "hId"
 * and optional "title" extras; setDatas loads the history record and its file, then hands the
 * stored HTML to the preview page. The restore item checks login, then VIP, then asks for
 * confirmation; onDialogConfirm stores the current document as a new history entry, restores from
 * the HTML read in setDatas, posts 8005 and closes.
 */
package com.telririx.doclib.activity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.doc.DocPreviewWebView;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a history version ("hId") of a rich-text or PDF doc read-only in the preview page and can
 * restore that version over its doc.
 */
public class DocPreviewActivity extends BaseActivity {

    private DaoManager daoManager;
    /**
     * Taken from the "hId" extra with default 0.
     */
    private long hId;
    private HistoryDocs hDoc;
    private DocPreviewWebView webDoc;
    /**
     * Read once in setDatas and reused as the restore content, so a restore writes what the page
     * shows.
     */
    private String html = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_preview);
    }

    @Override
    public void initViews() {
        webDoc = findViewById(R.id.webDoc);
    }

    @Override
    public void initDatas() {
        hId = getIntent().getLongExtra("hId", 0);
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the screen keeps its default title.
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setDatas() {
        hDoc = daoManager.getHistoryDoc(hId);
        // A missing history record or file record both end on the same error toast and close.
        File file = hDoc == null ? null : daoManager.getFile(hDoc.getFileId());
        if (file == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        html = daoManager.readHistoryFileJson(file);
        // The page waits for this until it has loaded.
        webDoc.exec("RICHEditor.setHTML('" + HtmlUtils.changeHtml(html) + "');");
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        MenuItem item = menu.findItem(R.id.action_recy);
        if (item != null) {
            // Two trailing spaces are added, then the whole title is shown 1.1 times larger in
            // color363636.
            SpannableString spanText = new SpannableString(item.getTitle() + "  ");
            spanText.setSpan(new RelativeSizeSpan(1.1f), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color363636)), 0, spanText.length(), 0);
            item.setTitle(spanText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home only closes; this screen never saves.
            finish();
        } else if (item.getItemId() == R.id.action_recy) {//恢复
            // Checks run in order (login, VIP, confirm dialog), and each one that fails stops
            // there.
            setLoginUser();
            if (UserContants.userBean == null) {
                login(CommonUtils.lcls);
                return true;
            }
            if (hDoc != null) {
                if (!isVip()) {
                    showVipDialog("此功能VIP用户独享", "H");
                    return true;
                }
                // dialogType 1 sends the dialog's confirm to the restore branch in
                // onDialogConfirm.
                dialogType = 1;
                showDialog("恢复提醒", "确定要恢复当前版本内容", null, null, 0);
            }
        }
        return true;
    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {//恢复
            // If the document no longer exists, nothing happens and the screen stays open.
            Docs doc = daoManager.getDoc(hDoc.getDocId());
            if (doc != null) {
                // 保存当前版本的history，再用history版本恢复文档
                daoManager.saveHistoryDoc(doc);
                DocData docData = new DocData();
                docData.setHtml(html);
                // The restore uses the HTML this screen read in setDatas.
                daoManager.recoveryDoc(doc.getID(), hDoc, docData);
                DocEventMsg docEmsg = new DocEventMsg();
                // 8005 tells listeners that this document's content was replaced.
                docEmsg.setType(8005);
                docEmsg.setDocId(doc.getID());
                EventBus.getDefault().post(docEmsg);
                addHandle(KeyUtils.getHistoryType(doc.getType()));
                ToastUtils.show(this, "恢复成功");
                finish();
            }
        }
    }
}
