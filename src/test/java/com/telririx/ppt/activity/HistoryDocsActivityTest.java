/*
 * Drives HistoryDocsActivity, opened with a docId, over history versions that the tests build
 * through version. Each version saves content, takes a snapshot with saveHistoryDoc and stamps a
 * createTime, and the list shows the newest time first. The tests check which preview a row opens
 * for its document type and the hId and title extras it carries. They also follow a restore
 * through DocPreviewActivity, first as a guest and then as a member, and delete versions together
 * with their snapshot files. EventBus events from the restore are gathered by registering the test
 * object itself.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.AppRule;
import com.telririx.doclib.activity.DocPreviewActivity;
import com.telririx.doclib.activity.PicturePreviewActivity;
import com.telririx.doclib.activity.XlsxPreviewActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.ppt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A document's history versions as the ⋯ sheet's 历史版本 opens them: newest first, each opening
 * the preview of its type, and deleted one by one.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDocsActivityTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Filled by onEvent only while the test is registered with EventBus, which one test does just
     * around the member restore.
     */
    private final List<DocEventMsg> events = new ArrayList<>();

    /**
     * EventBus calls this for each DocEventMsg posted while the test is registered, on the posting
     * thread under the default thread mode.
     */
    @Subscribe
    public void onEvent(DocEventMsg msg) {
        events.add(msg);
    }

    /** Saves content as the editors' 8001 does, then takes a snapshot stamped at time. */
    private HistoryDocs version(long docId, DocData data, long time) {
        // The current content is read first so the wait below can tell when the new content has
        // been written; data must therefore differ from it, or the wait never ends.
        String before = rule.dao.readFileJson(rule.dao.getDoc(docId).getFile());
        rule.dao.updateDoc(docId, data, true);
        AppRule.waitFor(() -> !before.equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));
        rule.dao.saveHistoryDoc(rule.dao.getDoc(docId));
        // get(0) is taken as the snapshot just saved, the list coming back newest first.
        HistoryDocs version = rule.dao.getHistoryDocLists(docId).get(0);
        // The stamped time fixes the order: a version at 2000 is listed above one at 1000.
        version.setCreateTime(time);
        version.update();
        return version;
    }

    private static DocData picture(String base64) {
        DocData data = new DocData();
        data.setBase64(base64);
        return data;
    }

    private ActivityController<HistoryDocsActivity> open(long docId) {
        return Robolectric.buildActivity(HistoryDocsActivity.class,
                new Intent(rule.app, HistoryDocsActivity.class).putExtra("docId", docId)).setup();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) DocScreens.row(list, position, R.id.tvDocName)).getText().toString();
    }

    @Test
    public void listsVersionsNewestFirstAndPreviewsOneByItsId() throws Exception {
        rule.login("QQ_SEED_VIP", "会员用户");
        long docId = rule.dao.createDoc("草稿", DaoManager.DEFALUTFOLDER, 9);
        HistoryDocs draft = version(docId, picture("AAAA"), 1000);
        rule.dao.saveDocTitle(docId, "风景");
        // The first snapshot kept the title 草稿; the rename happens before the second, so row 0
        // (time 2000) shows 风景 and row 1 (time 1000) shows 草稿.
        version(docId, picture("BBBB"), 2000);

        ActivityController<HistoryDocsActivity> controller = open(docId);
        HistoryDocsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("风景", title(list, 0));
        assertEquals("草稿", title(list, 1));

        DocScreens.tap(list, 1, R.id.rlDocItem);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals((long) draft.getID(), preview.getLongExtra("hId", 0));
        assertEquals("草稿", preview.getStringExtra("title"));
        // The preview gets the version's hId and title but no docId.
        assertFalse(preview.hasExtra("docId"));
        // ⋯ → 恢复 opens the same preview, where the version is restored
        DocScreens.tap(list, 1, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvRecovery);
        assertEquals((long) draft.getID(), shadowOf(activity).getNextStartedActivity().getLongExtra("hId", 0));

        // a restore in the preview adds a version; the list follows on return
        version(docId, picture("CCCC"), 3000);
        controller.pause().resume();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aSpreadsheetVersionOpensTheSheetPreviewWithTheEditorsTheme() throws Exception {
        rule.login("QQ_SEED_VIP", "会员用户");
        long docId = rule.dao.createDoc("账目", DaoManager.DEFALUTFOLDER, 1);
        DocData sheet = new DocData();
        sheet.setData(new ArrayList<>());
        // A type-1 document whose saved content holds sheet data (an empty list) previews in
        // XlsxPreviewActivity.
        HistoryDocs version = version(docId, sheet, 1000);

        HistoryDocsActivity activity = open(docId).get();
        DocScreens.tap(activity.findViewById(R.id.recyclerDocs), 0, R.id.rlDocItem);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(XlsxPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals((long) version.getID(), preview.getLongExtra("hId", 0));
        assertEquals("账目", preview.getStringExtra("title"));
        // The theme extras go along with the sheet preview; a missing extra would read as the
        // default 0 and fail these checks.
        assertEquals(31, preview.getIntExtra("themeR", 0));
        assertEquals(187, preview.getIntExtra("themeG", 0));
        assertEquals(125, preview.getIntExtra("themeB", 0));
        assertEquals(0.15f, preview.getFloatExtra("themeA", 0), 0);
        assertFalse(preview.hasExtra("docId"));
    }

    @Test
    public void aRichTextVersionOpensInTheDocPreviewAndIsRestored() throws Exception {
        // No login yet: the first restore attempt below is made as a guest.
        long docId = rule.dao.createDoc("周报", DaoManager.DEFALUTFOLDER, 3);
        HistoryDocs first = version(docId, html("<p>第一版</p>"), 1000);
        version(docId, html("<p>第二版</p>"), 2000);
        // The third content is saved without a snapshot, so the document holds 第三版 while history
        // holds 第一版 at 1000 and 第二版 at 2000, making row 1 the first version.
        rule.dao.updateDoc(docId, html("<p>第三版</p>"), true);
        AppRule.waitFor(() -> "<p>第三版</p>".equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));

        HistoryDocsActivity list = open(docId).get();
        DocScreens.tap(list.findViewById(R.id.recyclerDocs), 1, R.id.rlDocItem);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DocPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals((long) first.getID(), intent.getLongExtra("hId", 0));
        DocPreviewActivity preview = Robolectric.buildActivity(DocPreviewActivity.class, intent).setup().get();
        WebView page = preview.findViewById(com.telririx.doclib.R.id.webDoc);
        assertEquals("file:///android_asset/preview.html", shadowOf(page).getLastLoadedUrl());
        // Robolectric does not run the page, so the test calls onPageFinished itself; the preview
        // then evaluates RICHEditor.setHTML with the version's html passed through
        // HtmlUtils.changeHtml, which comes later and is polled for.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/preview.html");
        AppRule.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:RICHEditor.setHTML('" + HtmlUtils.changeHtml("<p>第一版</p>") + "');",
                shadowOf(page).getLastEvaluatedJavascript());

        // a guest is asked to log in; a member restores
        shadowOf(preview).clickMenuItem(com.telririx.doclib.R.id.action_recy);
        DocScreens.confirm(preview);
        // As a guest, confirming the restore starts LoginActivity instead of restoring.
        assertEquals(LoginActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        rule.login("QQ_SEED_VIP", "会员用户");
        // Registering only around the member restore keeps events to what that restore posts.
        EventBus.getDefault().register(this);
        shadowOf(preview).clickMenuItem(com.telririx.doclib.R.id.action_recy);
        DocScreens.confirm(preview);
        EventBus.getDefault().unregister(this);

        assertTrue(preview.isFinishing());
        assertEquals(8005, events.get(0).getType());
        assertEquals(docId, events.get(0).getDocId());
        AppRule.waitFor(() -> "<p>第一版</p>".equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));
        // The restore snapshots the content it replaces, so history grows from 2 to 3 and its
        // newest entry holds 第三版.
        assertEquals(3, rule.dao.getHistoryDocLists(docId).size()); // the replaced 第三版 is kept
        assertEquals("<p>第三版</p>", rule.dao.readHistoryFileJson(rule.dao.getHistoryDocLists(docId).get(0).getFile()));
    }

    private static DocData html(String html) {
        DocData data = new DocData();
        data.setHtml(html);
        return data;
    }

    @Test
    public void deletesAVersionWithItsSnapshotFile() throws Exception {
        rule.login("QQ_SEED_VIP", "会员用户");
        long docId = rule.dao.createDoc("风景", DaoManager.DEFALUTFOLDER, 9);
        HistoryDocs old = version(docId, picture("AAAA"), 1000);
        HistoryDocs kept = version(docId, picture("BBBB"), 2000);
        // The snapshot path is built from the version's file name before the version is deleted.
        File snapshot = new File(DaoManager.docPath + "history_json/" + old.getFile().getFileName());

        HistoryDocsActivity activity = open(docId).get();
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        // Row 1 is the older version stamped 1000.
        DocScreens.tap(list, 1, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvDelete);
        DocScreens.confirm(activity);

        assertEquals(1, list.getAdapter().getItemCount());
        List<HistoryDocs> left = rule.dao.getHistoryDocLists(docId);
        assertEquals(1, left.size());
        assertEquals(kept.getID(), left.get(0).getID());
        AppRule.waitFor(() -> !snapshot.exists());
        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvDelete);
        DocScreens.confirm(activity);
        // Deleting the last version leaves the list empty and shows the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
