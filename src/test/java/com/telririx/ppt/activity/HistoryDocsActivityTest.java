package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.AppRule;
import com.telririx.doclib.activity.PicturePreviewActivity;
import com.telririx.doclib.activity.XlsxPreviewActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.ppt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

    /** Saves content as the editors' 8001 does, then takes a snapshot stamped at time. */
    private HistoryDocs version(long docId, DocData data, long time) {
        String before = rule.dao.readFileJson(rule.dao.getDoc(docId).getFile());
        rule.dao.updateDoc(docId, data, true);
        AppRule.waitFor(() -> !before.equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));
        rule.dao.saveHistoryDoc(rule.dao.getDoc(docId));
        HistoryDocs version = rule.dao.getHistoryDocLists(docId).get(0);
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
        HistoryDocs version = version(docId, sheet, 1000);

        HistoryDocsActivity activity = open(docId).get();
        DocScreens.tap(activity.findViewById(R.id.recyclerDocs), 0, R.id.rlDocItem);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(XlsxPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals((long) version.getID(), preview.getLongExtra("hId", 0));
        assertEquals("账目", preview.getStringExtra("title"));
        assertEquals(31, preview.getIntExtra("themeR", 0));
        assertEquals(187, preview.getIntExtra("themeG", 0));
        assertEquals(125, preview.getIntExtra("themeB", 0));
        assertEquals(0.15f, preview.getFloatExtra("themeA", 0), 0);
        assertFalse(preview.hasExtra("docId"));
    }

    @Test
    public void deletesAVersionWithItsSnapshotFile() throws Exception {
        rule.login("QQ_SEED_VIP", "会员用户");
        long docId = rule.dao.createDoc("风景", DaoManager.DEFALUTFOLDER, 9);
        HistoryDocs old = version(docId, picture("AAAA"), 1000);
        HistoryDocs kept = version(docId, picture("BBBB"), 2000);
        File snapshot = new File(DaoManager.docPath + "history_json/" + old.getFile().getFileName());

        HistoryDocsActivity activity = open(docId).get();
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
