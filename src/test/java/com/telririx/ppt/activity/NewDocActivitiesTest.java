package com.telririx.ppt.activity;

import static com.telririx.ppt.activity.TemplateSupport.text;
import static com.telririx.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.TemplateSelectBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.ppt.R;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new-document screens as HomeActivity opens them: template page, blank documents, import. */
@RunWith(RobolectricTestRunner.class)
public class NewDocActivitiesTest {

    /**
     * A rule with a test server; login, the DAO and the recorded events below all come from it.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    @Before
    public void setUp() {
        // Cleared before every test so that one test's cached template list cannot feed the next.
        TemplateSupport.clearCaches();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the screen through create, start and resume, so the list is already
        // requested when this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        // The list fills after a server answer, and a holder exists only once the row is laid out,
        // so both are waited for.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static Intent next(Activity activity) {
        // Robolectric hands out each started intent once; a second call returns the next one, or
        // null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * True once any event of this type reached the test server; the app sends them in the
     * background, so callers wait on this.
     */
    private boolean recorded(String type) {
        for (Map<String, String> record : rule.server.records()) {
            if (type.equals(record.get("type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void templatePageListsTheServersTemplatesAndKeepsThemTwoHours() throws Exception {
        NewXlsxActivity activity = start(NewXlsxActivity.class);
        View first = row(activity, 1).itemView;
        // header, then the three spreadsheet templates two to a row, newest first
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerDocs)).getAdapter().getItemCount());
        assertTrue(text(first).contains("月度收支表\n150 人使用"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivLeftVip).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ivRightVip).getVisibility());

        first.findViewById(R.id.llRightTemp).performClick();
        Intent details = next(activity);
        assertEquals(TempDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(8, details.getIntExtra("id", 0));
        assertEquals(1L, details.getLongExtra("folderId", 0));
        assertEquals(2, details.getIntExtra("docType", 0));
        row(activity, 0).itemView.findViewById(R.id.tvSearch).performClick();
        Intent search = next(activity);
        assertEquals(SearchTempActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(3, search.getIntExtra("categoryId", 0));
        assertEquals(2, search.getIntExtra("searchType", 0));

        // a second start within two hours shows the cached list, without asking again
        assertEquals(3, cached().getTemp().size());
        TemplateSelectBean.DataBean fresh = cached();
        fresh.getTemp().remove(2);
        // 7000 s is under the 7200 s of two hours, so the cache must still be used; with one
        // template removed, the list shows 1 header + 1 row = 2 items.
        fresh.setTimestamp(TimeUtils.getCurrentTime() - 7000);
        cache(fresh);
        NewXlsxActivity again = start(NewXlsxActivity.class);
        row(again, 1);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recyclerDocs)).getAdapter().getItemCount());
        // An unchanged timestamp shows the cache file was not rewritten.
        assertEquals(fresh.getTimestamp(), cached().getTimestamp());

        // older than two hours: asked again and cached anew
        fresh.setTimestamp(TimeUtils.getCurrentTime() - 7201);
        cache(fresh);
        NewXlsxActivity stale = start(NewXlsxActivity.class);
        // The refetch runs in the background; a newer timestamp and all three templates together
        // show the file was rewritten from the server.
        waitFor(() -> cached().getTimestamp() > fresh.getTimestamp() && cached().getTemp().size() == 3);
        assertEquals(3, ((RecyclerView) stale.findViewById(R.id.recyclerDocs)).getAdapter().getItemCount());
    }

    /**
     * Where the spreadsheet template list is cached as JSON.
     */
    private static final String CACHE = Config.jsonCachePath + "xlsx_lists.json";

    private static TemplateSelectBean.DataBean cached() {
        return new Gson().fromJson(FileUtils.readFile(CACHE, "utf-8").toString(), TemplateSelectBean.DataBean.class);
    }

    private static void cache(TemplateSelectBean.DataBean data) {
        FileUtils.writeFile(CACHE, new Gson().toJson(data), false);
    }

    @Test
    public void aBlankDocumentOfEachKindOpensItsEditor() throws Exception {
        NewXlsxActivity xlsx = start(NewXlsxActivity.class);
        row(xlsx, 0).itemView.findViewById(R.id.rlNewCreate).performClick();
        Intent sheet = next(xlsx);
        assertEquals(XlsxEditorActivity.class.getName(), sheet.getComponent().getClassName());
        // A blank sheet has no file behind it, so no path is passed.
        assertFalse(sheet.hasExtra("filePath"));
        assertEquals(1, rule.dao.getDoc(sheet.getLongExtra("docId", 0)).getType());
        // The new-document screen closes once the editor is opened.
        assertTrue(xlsx.isFinishing());

        // presentations and Word documents are cloud documents: login first
        NewPptxActivity pptx = start(NewPptxActivity.class);
        assertEquals("新建演示", pptx.getSupportActionBar().getTitle().toString());
        row(pptx, 0).itemView.findViewById(R.id.rlNewCreate).performClick();
        assertTrue(text(AppRule.popup(pptx)).contains("您未登录"));
        // Without a login nothing is opened; only the popup appears.
        assertNull(next(pptx));

        // Logging in on the same screen is enough; the next tap goes through.
        rule.login("QQ_NEW_DOC", "新建");
        row(pptx, 0).itemView.findViewById(R.id.rlNewCreate).performClick();
        Intent cloud = next(pptx);
        assertEquals(KdocsActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals(0, cloud.getIntExtra("type", -1));
        assertEquals(6, rule.dao.getDoc(cloud.getLongExtra("docId", 0)).getType());

        NewWordActivity word = start(NewWordActivity.class);
        row(word, 0).itemView.findViewById(R.id.rlNewCreate).performClick();
        Intent docx = next(word);
        assertEquals(KdocsActivity.class.getName(), docx.getComponent().getClassName());
        assertEquals(4, rule.dao.getDoc(docx.getLongExtra("docId", 0)).getType());
        // Create events arrive at the server asynchronously, so all three are awaited.
        waitFor(() -> recorded("xlsx_create") && recorded("pptx_create") && recorded("docx_create"));
    }

    /** Picks a file as the system picker would answer the screen's request. */
    private File pick(Activity activity, String name) throws Exception {
        // A real file in the app's external files dir, so its content can be compared after the
        // import.
        File file = new File(rule.app.getExternalFilesDir(null), name);
        FileUtils.writeFile(file.getPath(), "内容 " + name, false);
        shadowOf(activity).clickMenuItem(R.id.action_import);
        Intent request = next(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Answers the screen's GET_CONTENT request as the picker would, with a file URI.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private static File userFile(String name) {
        // The per-user folder that imported and exported documents are copied into.
        return new File(DaoManager.docPath + "user_" + DaoManager.userId + "/" + name);
    }

    @Test
    public void importIsForVipsAndOpensSheetsLocallyOthersInTheCloud() throws Exception {
        // This account is refused the import as a non-VIP; the account logged in below is let
        // through.
        rule.login("QQ_SEED_OLD", "老用户");
        NewXlsxActivity refused = start(NewXlsxActivity.class);
        shadowOf(refused).clickMenuItem(R.id.action_import);
        assertTrue(text(AppRule.popup(refused)).contains("此功能VIP用户独享"));
        assertNull(next(refused));

        rule.login("QQ_NEW_IMPORT", "导入");
        NewXlsxActivity xlsx = start(NewXlsxActivity.class);
        File picked = pick(xlsx, "年度预算.xlsx");
        Intent sheet = next(xlsx);
        assertEquals(XlsxEditorActivity.class.getName(), sheet.getComponent().getClassName());
        // An .xlsx is opened in place: the editor gets the picked file's own path.
        assertEquals(picked.getPath(), sheet.getStringExtra("filePath"));
        Docs doc = rule.dao.getDoc(sheet.getLongExtra("docId", 0));
        // The title is the file name without its extension.
        assertEquals("年度预算", doc.getTitle());
        assertEquals(1, doc.getType());

        NewXlsxActivity xls = start(NewXlsxActivity.class);
        pick(xls, "旧报表.xls");
        Intent cloud = next(xls);
        assertEquals(KdocsActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals(2, rule.dao.getDoc(cloud.getLongExtra("docId", 0)).getType());
        // An .xls is copied into the user folder under an .xlsx name, with its content unchanged.
        assertEquals("内容 旧报表.xls", FileUtils.readFile(userFile("旧报表.xlsx").getPath(), "utf-8").toString());

        NewPptxActivity pptx = start(NewPptxActivity.class);
        pick(pptx, "路演.pptx");
        Intent slides = next(pptx);
        assertEquals(KdocsActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(6, rule.dao.getDoc(slides.getLongExtra("docId", 0)).getType());
        assertTrue(userFile("路演.pptx").exists());
        waitFor(() -> recorded("xlsx_import") && recorded("pptx_import"));
    }

    @Test
    public void importUnderATakenTitleAsksToOverwrite() throws Exception {
        rule.login("QQ_NEW_OVERWRITE", "覆盖");
        // Takes the title the picked files below will collide with.
        long taken = rule.dao.createDoc("季度报表", 1, 1);

        NewXlsxActivity declined = start(NewXlsxActivity.class);
        File kept = pick(declined, "季度报表.xls");
        ConfirmPopupView ask = (ConfirmPopupView) AppRule.popup(declined);
        assertTrue(text(ask).contains("工作表已存在，是否覆盖？"));
        ask.getCancelTextView().performClick();
        assertNull(next(declined));
        // declining leaves the user's picked file where it was
        assertTrue(kept.exists());
        // a blank sheet made afterwards is still a local sheet
        row(declined, 0).itemView.findViewById(R.id.rlNewCreate).performClick();
        assertEquals(XlsxEditorActivity.class.getName(), next(declined).getComponent().getClassName());

        NewXlsxActivity confirmed = start(NewXlsxActivity.class);
        pick(confirmed, "季度报表.xls");
        ((ConfirmPopupView) AppRule.popup(confirmed)).getConfirmTextView().performClick();
        Intent cloud = next(confirmed);
        assertEquals(KdocsActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals(30001, cloud.getIntExtra("type", 0));
        // Overwriting reuses the existing document's id; its type changes from 1 to 2 and its
        // status goes back to 0.
        assertEquals(taken, cloud.getLongExtra("docId", 0));
        assertEquals(2, rule.dao.getDoc(taken).getType());
        assertEquals(0, rule.dao.getDoc(taken).getStatus());
        assertTrue(userFile("季度报表.xlsx").exists());

        rule.dao.createDoc("路演", 1, 6);
        NewPptxActivity slides = start(NewPptxActivity.class);
        File keptSlides = pick(slides, "路演.pptx");
        ((ConfirmPopupView) AppRule.popup(slides)).getCancelTextView().performClick();
        assertNull(next(slides));
        assertTrue(keptSlides.exists());

        rule.dao.createDoc("方案", 1, 4);
        NewWordActivity words = start(NewWordActivity.class);
        File keptWords = pick(words, "方案.docx");
        ((ConfirmPopupView) AppRule.popup(words)).getCancelTextView().performClick();
        assertNull(next(words));
        assertTrue(keptWords.exists());

        // Storage permissions are granted here, and NewExcelActivity is the only screen started
        // after this.
        shadowOf(rule.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NewExcelActivity excel = start(NewExcelActivity.class);
        File keptSheet = pick(excel, "季度报表.xlsx");
        ((ConfirmPopupView) AppRule.popup(excel)).getCancelTextView().performClick();
        assertTrue(keptSheet.exists());
    }
}
