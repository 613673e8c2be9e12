/*
 * Drives FolderDocActivity under Robolectric, opened with a folderId extra, against the DAO and
 * server replacement that AppRule supplies. Each test seeds documents through rule.dao and builds
 * the screen through open. It then taps rows and their ⋯ sheets through DocScreens and checks the
 * intents started, the DAO state and the records the server keeps. The folder tests cover listing,
 * opening, moving, history, recycling, search and creating. The recycle-bin test covers restoring
 * through FolderListsActivity and deleting for good. A pause and resume makes the screen reread
 * its list, which is how the tests see changes made elsewhere.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.AppRule;
import com.telririx.doclib.activity.DoodleActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.ppt.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A folder's documents as the folder tab opens them (folderId), handled as on the home list, and
 * the recycle bin, whose documents are restored or deleted for good.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderDocActivityTest {

    /**
     * JUnit builds a fresh rule for each test; it supplies rule.app, rule.dao and rule.server,
     * which every test here uses.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    private ActivityController<FolderDocActivity> open(long folderId) {
        // setup() runs the lifecycle through resume, so the list is already filled when a test
        // reads it.
        return Robolectric.buildActivity(FolderDocActivity.class,
                new Intent(rule.app, FolderDocActivity.class).putExtra("folderId", folderId)).setup();
    }

    /** A handwriting note with saved content, as the editor's 8001 leaves it. */
    private long note(String title, long folderId) {
        // Type 9 is the type that the 手写 create menu produces, as the search test below checks.
        long docId = rule.dao.createDoc(title, folderId, 9);
        DocData data = new DocData();
        data.setBase64("AAAA");
        rule.dao.updateDoc(docId, data, true);
        // updateDoc's write is waited for by reading the document's file back until it holds the
        // saved string, so later steps see the saved content.
        AppRule.waitFor(() -> "AAAA".equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));
        return docId;
    }

    @Test
    public void listsTheFolderAndOpensAndHandlesItsDocumentsAsTheHomeList() throws Exception {
        rule.login("QQ_FOLDER_DOCS", "用户");
        long folderId = rule.dao.createFolder("项目").getID();
        long docId = note("草图", folderId);
        // A document in the root folder (DEFALUTFOLDER) that must stay out of this folder's list,
        // so the count below is 1 and not 2.
        rule.dao.createDoc("根目录里的", DaoManager.DEFALUTFOLDER, 3);

        ActivityController<FolderDocActivity> controller = open(folderId);
        FolderDocActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        assertEquals("项目", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("草图", ((TextView) DocScreens.row(list, 0, R.id.tvDocName)).getText().toString());

        // Opening the note starts DoodleActivity with its docId, adds one history entry and leads
        // the server to record a pic_update, which arrives later and is polled for.
        DocScreens.tap(list, 0, R.id.rlDocItem);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoodleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(docId, editor.getLongExtra("docId", 0));
        assertEquals(1, rule.dao.getHistoryDocLists(docId).size());
        AppRule.waitFor(() -> rule.server.records().stream().anyMatch(r -> "pic_update".equals(r.get("type"))));

        // Each choice is made in the newest popup, so the ⋯ sheet is opened again before every
        // choice.
        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvMove);
        Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderListsActivity.class.getName(), move.getComponent().getClassName());
        assertEquals(docId, move.getLongExtra("docId", 0));
        // The tag extra picks FolderListsActivity's mode; with 移动 that screen titles itself 移动到文件,
        // as its own test checks.
        assertEquals("移动", move.getStringExtra("tag"));
        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvHistory);
        assertEquals(docId, shadowOf(activity).getNextStartedActivity().getLongExtra("docId", 0));

        DocScreens.tap(list, 0, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvDelete);
        // Deleting after confirmation moves the document into RECYCLEFOLDER instead of removing
        // it, and the now empty folder shows its empty view.
        DocScreens.confirm(activity);
        assertEquals(DaoManager.RECYCLEFOLDER, rule.dao.getDoc(docId).getFolderId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        // moved back by another screen: the list follows on return
        rule.dao.updateDocFolder(docId, folderId);
        // Pause then resume makes the screen reread the folder, so the count goes back to 1.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void searchesTheFolderAndCreatesDocumentsInIt() throws Exception {
        shadowOf(rule.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        rule.login("QQ_FOLDER_DOCS", "用户");
        long folderId = rule.dao.createFolder("项目").getID();
        // Both documents hold 预算 in title and content, one in the folder and one in the root, so a
        // search from the folder finding 1 shows it is limited to the folder; the loop waits for
        // each docs-info record to exist before searching.
        for (long docId : new long[]{rule.dao.createDoc("项目预算", folderId, 3), rule.dao.createDoc("家庭预算", DaoManager.DEFALUTFOLDER, 3)}) {
            DocData data = new DocData();
            data.setHtml("<p>预算</p>");
            rule.dao.updateDoc(docId, data, true);
            AppRule.waitFor(() -> rule.dao.getDocsInfo(docId) != null);
        }
        ActivityController<FolderDocActivity> controller = open(folderId);
        FolderDocActivity activity = controller.get();

        // Search runs through two screens: SearchActivity takes the text, its IME search action
        // starts SearchDocActivity, and each is built from the intent the one before started.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.etSearch);
        input.setText("预算");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchDocActivity results = Robolectric.buildActivity(SearchDocActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        RecyclerView found = results.findViewById(R.id.recyclerDocs);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("项目预算", ((TextView) DocScreens.row(found, 0, R.id.tvDocName)).getText().toString());

        activity.findViewById(R.id.rfabtnCreate).performClick();
        HomeActivityTest.text(activity.findViewById(R.id.rfaContainer), "手写").performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewDoobleActivity.class.getName(), create.getComponent().getClassName());
        // Setting up NewDoobleActivity from that intent creates the note in this folder; after the
        // resume the list holds 项目预算 and the new type-9 note, so 2 rows.
        Robolectric.buildActivity(NewDoobleActivity.class, create).setup();
        controller.pause().resume();
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rule.dao.getDocLists(folderId).stream().anyMatch(doc -> doc.getType() == 9));
    }

    @Test
    public void recycleBinRestoresThroughTheFolderListOrDeletesForGood() throws Exception {
        rule.login("QQ_RECYCLE", "用户");
        long restored = note("旧图", DaoManager.DEFALUTFOLDER);
        long deleted = note("废图", DaoManager.DEFALUTFOLDER);
        rule.dao.recycleDoc(restored);
        rule.dao.recycleDoc(deleted);
        Docs doc = rule.dao.getDoc(deleted);
        // The JSON path is built while the document still exists, since getDoc returns null for it
        // after the delete.
        File json = new File(DaoManager.docPath + "json/" + doc.getFile().getFileName());

        FolderDocActivity activity = open(DaoManager.RECYCLEFOLDER).get();
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        assertEquals("回收站", activity.getSupportActionBar().getTitle().toString());
        // The recycle bin hides the create menu.
        assertEquals(View.GONE, activity.findViewById(R.id.rfaContainer).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not assumed: if row 0 reads 废图, restoredRow is 1 and the row to delete is 1
        // - 1 = 0.
        int restoredRow = "旧图".equals(((TextView) DocScreens.row(list, 0, R.id.tvDocName)).getText().toString()) ? 0 : 1;

        DocScreens.tap(list, restoredRow, R.id.rlDocItem);
        // A recycled document opens no editor when tapped.
        assertNull(shadowOf(activity).getNextStartedActivity());
        DocScreens.tap(list, restoredRow, R.id.ibtnMore);
        // Only the hand-off to FolderListsActivity with tag 恢复 is checked here; the restore itself
        // is covered by FolderListsActivityTest.
        DocScreens.choose(activity, R.id.tvRecovery);
        Intent restore = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderListsActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(restored, restore.getLongExtra("docId", 0));
        assertEquals("恢复", restore.getStringExtra("tag"));

        DocScreens.tap(list, 1 - restoredRow, R.id.ibtnMore);
        DocScreens.choose(activity, R.id.tvDelete);
        // Deleting from the bin removes the document and its history; the JSON file removal and
        // the server's pic_delete record happen later and are polled for.
        DocScreens.confirm(activity);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(rule.dao.getDoc(deleted));
        assertEquals(0, rule.dao.getHistoryDocLists(deleted).size());
        assertEquals(1, list.getAdapter().getItemCount());
        AppRule.waitFor(() -> !json.exists());
        AppRule.waitFor(() -> rule.server.records().stream().anyMatch(r -> "pic_delete".equals(r.get("type"))));
    }
}
