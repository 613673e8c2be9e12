/*
 * Covers the two search screens against AppRule's server and DAO. The history test seeds sixteen
 * keyword records with rising create times through the DAO session reached by reflection, then
 * reads SearchActivity's list through words to check the cap, the filter, deletion, a new search
 * and clearing. The result tests seed documents with doc and their exported .docx files with
 * export, open SearchDocActivity through results, and drive each row's ⋯ menu with DocScreens
 * helpers, checking toasts, DAO rows, files on disk and started intents.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.AppRule;
import com.telririx.doclib.activity.DocEditorActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.DaoSession;
import com.telririx.doclib.dao.SearchRecord;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.ppt.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Searching one's documents from the home header: the keyword history (SearchActivity) and the
 * results with their ⋯ actions (SearchDocActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Renders each row but the last and reads its tvHistory text; when the adapter holds only the
     * footer the list is empty.
     */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount() - 1; i++) { // the last row is the 清空 footer
            words.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tvHistory)).getText().toString());
        }
        return words;
    }

    @Test
    public void keywordHistoryKeepsFifteenFiltersSearchesAndIsCleared() throws Exception {
        rule.login("QQ_SEARCH", "搜索者");
        // mDaoSession is private, so reflection reaches the session to update the records
        // directly.
        Field session = DaoManager.class.getDeclaredField("mDaoSession");
        session.setAccessible(true);
        // Sixteen records with create times 1001 to 1016, so 词16 is the newest.
        for (int i = 1; i <= 16; i++) { // searched a second apart
            SearchRecord record = rule.dao.addSearckKeyWord("词" + i, 0);
            record.setCreateTime(1000 + i);
            ((DaoSession) session.get(rule.dao)).getSearchRecordDao().update(record);
        }
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvSearchs);
        EditText input = activity.findViewById(R.id.etSearch);
        // Only fifteen of the sixteen are shown, newest first, so 词1 is left out.
        assertEquals(15, words(list).size());
        assertEquals("词16", words(list).get(0));

        input.setText("词1");
        // "词1" matches 词10 to 词16 among the fifteen shown, seven words, newest first.
        assertEquals(List.of("词16", "词15", "词14", "词13", "词12", "词11", "词10"), words(list));
        // Deleting the first filtered row, 词16, leaves six; with the filter cleared the full list
        // has fourteen with 词15 first.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivClose).performClick();
        assertEquals(6, words(list).size());
        input.setText("");
        assertEquals(14, words(list).size());
        assertEquals("词15", words(list).get(0));

        input.setText("预算");
        // The IME search action opens SearchDocActivity with the keyword and folderId 0 and
        // records the keyword.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchDocActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("预算", search.getStringExtra("keyWord"));
        assertEquals(0, search.getLongExtra("folderId", -1));
        input.setText("");
        assertEquals("预算", words(list).get(0));
        // With 预算 now first, position 1 is 词15.
        list.performItemClick(null, 1, 1);
        assertEquals("词15", shadowOf(activity).getNextStartedActivity().getStringExtra("keyWord"));

        activity.findViewById(R.id.rlClear).performClick();
        assertEquals(0, words(list).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmpty).getVisibility());
        // The stored records under 0, the value the records were added with, are gone too.
        assertEquals(0, rule.dao.getSearchRecord(0).size());
    }

    /** A document with saved content (status 1), as the editor's 8001 leaves it. */
    private long doc(String title, String html) {
        // Created in the default folder; the wait covers the saved content appearing
        // asynchronously.
        long docId = rule.dao.createDoc(title, DaoManager.DEFALUTFOLDER, 3);
        DocData data = new DocData();
        data.setHtml(html);
        rule.dao.updateDoc(docId, data, true);
        AppRule.waitFor(() -> rule.dao.getDocsInfo(docId) != null);
        return docId;
    }

    /** The exported file the editor writes on save. */
    private File export(String title) throws Exception {
        // For user 7 and 季度预算 the path is docPath + "user_7/季度预算.docx".
        File file = new File(DaoManager.docPath + "user_" + DaoManager.userId + "/" + title + ".docx");
        file.getParentFile().mkdirs();
        // The content includes the title so the share test can compare bytes with the copy.
        Files.write(file.toPath(), ("内容 " + title).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private SearchDocActivity results(String keyWord) {
        // folderId is passed as a long, 0L, so getLongExtra reads it.
        return Robolectric.buildActivity(SearchDocActivity.class, new Intent(rule.app, SearchDocActivity.class)
                .putExtra("keyWord", keyWord).putExtra("folderId", 0L)).setup().get();
    }

    @Test
    public void aResultIsRenamedMovedLookedBackAndDeleted() throws Exception {
        rule.login("QQ_SEED_OLD", "老用户");
        long docId = doc("季度预算", "<p>三月预算表</p>");
        doc("旅行计划", "<p>出行</p>");
        File exported = export("季度预算");

        SearchDocActivity activity = results("预算");
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        assertEquals("预算", activity.getSupportActionBar().getTitle().toString());
        // Only the title containing 预算 matches; 旅行计划 does not.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row's info line shows the document's text content.
        assertEquals("三月预算表", ((TextView) DocScreens.row(list, 0, R.id.tvDocInfo)).getText().toString());

        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvRename);
        DocScreens.input(activity, "旅行计划");
        // A title already in use is refused with a toast; the second name is entered without
        // reopening the menu.
        assertEquals("文档名称已存在", ShadowToast.getTextOfLatestToast());
        DocScreens.input(activity, "年度预算");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("年度预算", ((TextView) DocScreens.row(list, 0, R.id.tvDocName)).getText().toString());
        assertEquals("年度预算", rule.dao.getDoc(docId).getTitle());
        // Renaming also renames the exported file in the same directory.
        assertTrue(new File(exported.getParentFile(), "年度预算.docx").exists());

        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvMove);
        Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderListsActivity.class.getName(), move.getComponent().getClassName());
        assertEquals(docId, move.getLongExtra("docId", 0));
        assertEquals("移动", move.getStringExtra("tag"));

        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvHistory);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryDocsActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(docId, history.getLongExtra("docId", 0));

        // sharing needs VIP: this user is past the trial
        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvShare);
        // The 会员提醒 popup shows and nothing is started.
        assertTrue(DocScreens.shows(AppRule.popup(activity), "会员提醒"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppRule.popup(activity).dismiss();

        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvDelete);
        DocScreens.confirm(activity);
        // Delete moves the document to RECYCLEFOLDER instead of removing its row; the list empties
        // and emptyView shows.
        assertEquals(DaoManager.RECYCLEFOLDER, rule.dao.getDoc(docId).getFolderId());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void aVipSharesACopyOfTheSavedFileOrIsSentToSaveFirst() throws Exception {
        rule.login("QQ_SEED_VIP", "会员用户");
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(rule.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/*"), weChat);
        doc("季度预算", "<p>三月</p>");
        File exported = export("季度预算");
        long unsaved = doc("预算草稿", "<p>四月</p>");
        // Status 0 marks the second document as unsaved.
        rule.dao.updateDocStatus(unsaved, 0);

        SearchDocActivity activity = results("预算");
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        // The test does not rely on result order; the saved row is found by its name.
        int savedRow = "季度预算".equals(((TextView) DocScreens.row(list, 0, R.id.tvDocName)).getText().toString()) ? 0 : 1;
        DocScreens.tap(list, savedRow, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvShare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority.
        assertEquals("com.telririx.ppt.file.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/季度预算.docx"));
        // Sharing copies the file into a subdirectory of share/doc under external files; exactly
        // one such directory holds a byte-for-byte copy.
        File[] copies = new File(activity.getExternalFilesDir(null), "share/doc").listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(exported.toPath()),
                Files.readAllBytes(new File(copies[0], "季度预算.docx").toPath()));
        // The server gets a docx_share record asynchronously, so it is polled for.
        AppRule.waitFor(() -> rule.server.records().stream().anyMatch(r -> "docx_share".equals(r.get("type"))));

        // an unsaved document is opened in its editor to be saved first
        DocScreens.tap(list, 1 - savedRow, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvShare);
        assertTrue(DocScreens.shows(AppRule.popup(activity), "操作提醒"));
        // Confirming the 操作提醒 popup opens DocEditorActivity for the unsaved document.
        DocScreens.confirm(activity);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(unsaved, editor.getLongExtra("docId", 0));
    }
}
