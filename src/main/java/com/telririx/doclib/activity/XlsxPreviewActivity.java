/*
 * Shows a spreadsheet stored as JSON in an XlsxWebView, with a horizontal strip of sheet tabs and
 * a short-lived zoom label. The source is either a current document or a history record, chosen by
 * the intent, which also sets the theme. create reads the file JSON and passes it to the web view.
 * The page's callbacks then send back the active-sheet flags, sheet data, selection, zoom and save
 * results. For history records a menu action restores that version: the page is asked to save, the
 * Base64 result is written to disk on a worker thread, and the handler records the recovery and
 * closes the screen.
 */
package com.telririx.doclib.activity;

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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.adapter.SheetAdapter;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.ColorUtils;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.XlsxWebView;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;
import com.telririx.doclib.web.xlsx.callback.OnJsXlsxCallbackListener;
import com.telririx.doclib.web.xlsx.data.DocData;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class XlsxPreviewActivity extends BaseSecureActivity implements OnRecyclerViewItemClickListener, OnJsXlsxCallbackListener {

    private XlsxWebView webXlsx;
    private DocData docData;
    private String themeColor = "#0188fb";
    private DaoManager daoManager;
    /**
     * One of these ids, read from the intent, picks the source; when both are positive, docId wins
     * in both setDatas and create.
     */
    private long docId, hId;
    private String title;
    private float themeA;
    private int themeR, themeG, themeB;
    private Docs doc;
    private HistoryDocs hDoc;
    private RecyclerView recyclerSheets;
    /**
     * Tab titles; this same list instance is given to SheetAdapter, so each change must be
     * followed by notifyDataSetChanged on the main thread.
     */
    private List<String> listSheets;
    private SheetAdapter sheetAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Sheet names from the first parsed DocData; filled once and never refreshed.
     */
    private List<String> listSheetNames;
    private TextView tvScale;
    /**
     * Per-sheet flags from the page; tabs are built from the leading non-zero entries.
     */
    private List<Integer> listActives;
    private int selectTabSheetIndex = 0;
    /**
     * Last cell-selection state reported by the page; the restore action only proceeds while it is
     * true.
     */
    private boolean isSelected = false;
    private File file;
    /**
     * True from restore confirmation until the save result or the 10 s timeout arrives.
     */
    private boolean isRecovery = false;

    /**
     * Target file for the restored workbook, set in onDialogConfirm and read by the save worker
     * thread.
     */
    private String outPath;
    private static final int RECOVERYDOC = 10006;
    private static final int OCTET_STREAM_FAIL = 10009;

    private static final int SELECTSHEET = 10002;
    private static final int SHEETZOOM = 1003;
    /**
     * Reused for the toast message built in setSheetXlsxSave.
     */
    private Message msg;

    /**
     * Created during field initialisation on the main thread, so it runs there; the save worker
     * thread and delayed tasks post to it so that views are only touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST:
                    String text = msg.obj.toString();
                    if (!StringUtils.isEmpty(text)) {
                        ToastUtils.show(XlsxPreviewActivity.this, text);
                    }
                    break;
                case TITLEDISMISS:
                    XlsxPreviewActivity.this.titleDisMiss();
                    break;
                case SHEETZOOM:
                    XlsxPreviewActivity.this.tvScale.setVisibility(View.GONE);
                    break;
                case SELECTSHEET:
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    break;
                case RECOVERYDOC:
                    // The saved bytes can arrive before the page has sent its data. This case
                    // re-posts itself every 100 ms until setXlsxData has set docData.
                    if (docData != null) {
                        if (doc != null) {
                            // saveHistoryDoc receives the current doc before recoveryDoc gets the
                            // history record and the parsed data. Then a DocEventMsg with type
                            // 8005 and the doc id goes out on the default EventBus.
                            daoManager.saveHistoryDoc(doc);
                            daoManager.recoveryDoc(doc.getID(), hDoc, docData);
                            DocEventMsg eventMsg = new DocEventMsg();
                            eventMsg.setType(8005);
                            eventMsg.setDocId(doc.getID());
                            EventBus.getDefault().post(eventMsg);
                        }
                        // The title dismissal and the 100 ms toast are queued before finish().
                        sendEmptyMessageDelayed(TITLEDISMISS, 0);
                        Message resultMsg = new Message();
                        resultMsg.what = TOAST;
                        resultMsg.obj = "恢复成功";
                        sendMessageDelayed(resultMsg, 100);
                        XlsxPreviewActivity.this.finish();
                    } else {
                        sendEmptyMessageDelayed(RECOVERYDOC, 100);
                    }
                    break;
                case OCTET_STREAM_FAIL:
                    // Only reports a failure if still recovering; setSheetXlsxSave clears the flag
                    // and removes this message when a result arrives in time.
                    if (isRecovery) {
                        titleDisMiss();
                        ToastUtils.show(XlsxPreviewActivity.this, "恢复失败");
                    }
                    isRecovery = false;
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_xlsx_preview);
    }

    @Override
    public void initViews() {
        webXlsx = findViewById(R.id.webXlsx);
        tvScale = findViewById(R.id.tvScale);
        recyclerSheets = findViewById(R.id.recyclerSheets);
    }

    @Override
    public void initDatas() {
        // The defaults give "rgba(1, 136, 251, 0.15)" as the second argument at the end of this
        // method.
        themeA = getIntent().getFloatExtra("themeA", 0.15f);
        themeR = getIntent().getIntExtra("themeR", 1);
        themeG = getIntent().getIntExtra("themeG", 136);
        themeB = getIntent().getIntExtra("themeB", 251);
        docId = getIntent().getLongExtra("docId", 0);
        hId = getIntent().getLongExtra("hId", 0);
        title = getIntent().getStringExtra("title");
        // Builds "#" followed by ColorUtils.toHex of each channel with width 2, replacing the
        // field's initial value.
        themeColor = "#" + ColorUtils.toHex(themeR, 2) + ColorUtils.toHex(themeG, 2) + ColorUtils.toHex(themeB, 2);
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        webXlsx.setFocusable(false);
        daoManager = DaoManager.getInstance(this);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerSheets.setLayoutManager(linearLayoutManager);
        listSheets = new ArrayList<>();
        listSheetNames = new ArrayList<>();
        // The adapter shares listSheets and reports tab clicks back through OnItemClick.
        sheetAdapter = new SheetAdapter(listSheets, this, themeColor, this);
        recyclerSheets.setAdapter(sheetAdapter);
        webXlsx.setThemeColor(themeColor, "rgba(" + themeR + ", " + themeG + ", " + themeB + ", " + themeA + ")");
    }

    @Override
    public void setDatas() {
        // When both ids are zero, nothing is loaded and the page stays empty.
        if (docId > 0) {
            setDoc();
        } else if (hId > 0) {//历史记录
            setHistoryDoc();
        }
    }

    /**
     * A missing history record shows an error toast and closes the activity before anything
     * reaches the web view.
     */
    private void setHistoryDoc() {
        hDoc = daoManager.getHistoryDoc(hId);
        if (hDoc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        create(hDoc.getFileId());
    }

    private void setDoc() {
        doc = daoManager.getDoc(docId);
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        create(doc.getFileId());
    }

    /**
     * Loads the file row, then reads it with the reader that matches the mode (current or history
     * JSON). Passes the result to the web view, which answers through the callbacks below.
     */
    private void create(long fileId) {
        file = daoManager.getFile(fileId);
        if (file == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        String json = "";
        if (docId > 0) {
            json = daoManager.readFileJson(file);
        } else if (hId > 0) {
            json = daoManager.readHistoryFileJson(file);
        }
        webXlsx.create(1, title, json);
    }

    @Override
    public void setListener() {
        // Without this registration none of the page callbacks below reach the activity.
        JsXlsxCallbackReceiver.create().setOnJsCallbackListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setSelectCell(boolean isSelect) {
        isSelected = isSelect;
    }

    @Override
    public void onDbclickCell() {

    }

    @Override
    public void setCellVal(String json) {

    }

    @Override
    public void setCellTag(String json) {

    }

    @Override
    public void setRangeWH(String json) {

    }

    @Override
    public void setSheetName(String json) {

    }

    @Override
    public void setStyles(String box) {

    }

    @Override
    public void setSheetDeleteIndex(String index) {

    }

    @Override
    public void setSelectSheet(String index) {
        if (!StringUtils.isEmpty(index)) {
            // A non-numeric index throws NumberFormatException. The handler applies the index 100
            // ms later on its own thread.
            selectTabSheetIndex = Integer.valueOf(index);
            handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
        }
    }

    @Override
    public void setSheetMaxNum(String json) {

    }

    @Override
    public void setSheetXlsxSave(String base64) {
        isRecovery = false;
        handler.removeMessages(OCTET_STREAM_FAIL);
        msg = new Message();
        msg.what = TOAST;
        // Results shorter than 5 characters count as failure: the title is dismissed and the
        // failure toast is shown after 500 ms.
        if (!StringUtils.isEmpty(base64) && base64.length() >= 5) {
            if (!StringUtils.isEmpty(base64)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                        // A write failure is only printed; RECOVERYDOC is still posted, so the
                        // recovery is recorded either way.
                        try (FileOutputStream fos = new FileOutputStream(new java.io.File(outPath))) {
                            fos.write(bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessageDelayed(RECOVERYDOC, 100);
                    }
                }).start();
            }
        } else {
            handler.sendEmptyMessageDelayed(TITLEDISMISS, 500);
            msg.obj = "恢复失败";
            handler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public void setBorderCall(String value) {

    }

    @Override
    public void setXlsxData(String json) {
        // The tab lists are read by the adapter, so they change on the main thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Gson returns null for null or empty JSON, in which case nothing changes.
                docData = new Gson().fromJson(json, DocData.class);
                if (docData != null) {
                    if (listSheetNames.size() == 0) {
                        int size = 0;
                        if (docData.getData() != null) {
                            size = docData.getData().size();
                        }
                        for (int i = 0; i < size; i++) {
                            listSheetNames.add(docData.getData().get(i).getName());
                        }
                    }
                    // Tabs are rebuilt only when the list is empty, that is, the first time or
                    // after setSheetActive cleared it.
                    if (listSheets.size() == 0) {//显示活动表单
                        if (listActives != null && listActives.size() > 0) {
                            for (int i = 0; i < listActives.size(); i++) {
                                if (listActives.get(i) == 0) {
                                    break;
                                }
                                // Example: flags [1,1,0,1] with names A,B,C,D give tabs A,B; the
                                // loop stops at the first zero. If names run short, the fallback
                                // is "Sheet" plus i+1.
                                listSheets.add(listSheetNames.size() > i ? listSheetNames.get(i) : ("Sheet" + (i+1)));
                            }
                        }
                        if (listSheets.size() == 0) {//没有活动表单则显示第一张表
                            // With no leading active flag, the first sheet name, or "Sheet1", is
                            // shown so the strip is never empty.
                            listSheets.add(listSheetNames.size() > 0 ? listSheetNames.get(0) : "Sheet1");
                        }
                        sheetAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void setSheetZoom(String num) {
        if (!StringUtils.isEmpty(num)) {
            float percent = Float.valueOf(num);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: 0.985 gives ceil(98.5)=99, which falls in the 98 to 102 band and
                    // shows as 100%; 1.5 shows 150%.
                    int p = (int) Math.ceil(percent * 100);
                    if (p > 97 && p < 103) {
                        p = 100;
                    }
                    tvScale.setText(p + "%");
                    webXlsx.initScale(percent);
                }
            });
        }
    }

    @Override
    public void setSheetScale(String action) {
        // The page calls from its own thread; the label is a view of the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(action)) {
                    // Any action other than "ScaleBegin" hides a visible label through SHEETZOOM
                    // after 500 ms.
                    if (action.equals("ScaleBegin")) {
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

    @Override
    public void setSheetActive(String json) {
        // The tab lists are read by the adapter, so they change on the main thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing here makes the next setXlsxData rebuild the tabs. Both methods go
                // through runOnUiThread, so when the page sends flags before data, the rebuild
                // sees the new flags. Empty JSON keeps the previous flags.
                listSheets.clear();
                if (!StringUtils.isEmpty(json)) {
                    listActives = new Gson().fromJson(json, new TypeToken<List<Integer>>() {}.getType());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The restore menu exists only for history records.
        if (hId > 0) {
            getMenuInflater().inflate(R.menu.menu_preview, menu);
            MenuItem menuItem = menu.findItem(R.id.action_recy);
            if (menuItem != null) {
                // Two trailing spaces are added, then the whole title is enlarged by 1.1 and
                // coloured.
                SpannableString spannableString = new SpannableString(menuItem.getTitle() + "  ");
                spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(XlsxPreviewActivity.this, R.color.color363636)), 0, spannableString.length(), 0);
                menuItem.setTitle(spannableString);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_recy) {
            // The checks run in this order: logged in, cell selected, history record loaded, VIP.
            // A failed check either prompts login or shows the VIP dialog, or does nothing.
            setLoginUser();
            if (UserContants.userBean == null) {
                login(CommonUtils.lcls);
            } else {
                if (isSelected) {
                    if (hDoc != null) {
                        if (isVip()) {
                            dialogType = 1;
                            showDialog("恢复提醒", "确定要恢复当前版本内容", null, null, 0);
                        } else {
                            showVipDialog("此功能VIP用户独享", "H");
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Tab positions equal sheet indexes because listSheets is filled in sheet order starting
        // at index 0.
        if (position >= 0 && position < listSheets.size()) {
            webXlsx.setSheetIndex(position);
        }
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            // The current doc is looked up from the history record, so doc is also set when opened
            // by hId; RECOVERYDOC relies on it.
            doc = daoManager.getDoc(hDoc.getDocId());
            if (doc != null) {
                isRecovery = true;
                showLoadingTitle("恢复数据中...");
                // The path is the root base path plus "user_" and the user id plus "/", created if
                // missing, followed by the title and the type's suffix.
                outPath = doc.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/";
                if (!FileUtils.isFolderExist(outPath)) {
                    FileUtils.makeFolders(outPath);
                }
                String suffix = KeyUtils.getDocSuffix(doc.getType());
                outPath = outPath + doc.getTitle() + suffix;
                // The page replies through setSheetXlsxSave; if no reply arrives within 10 000 ms,
                // OCTET_STREAM_FAIL reports failure.
                webXlsx.save("application/octet-stream");
                handler.sendEmptyMessageDelayed(OCTET_STREAM_FAIL, 10000);
                addHandle("xlsx_history");
            }
        }
    }

}
