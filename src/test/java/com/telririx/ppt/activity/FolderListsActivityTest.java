/*
 * Drives FolderListsActivity, opened with a docId and a tag extra, against the DAO and server
 * replacement of AppRule. The tag picks the title and what a tapped folder does: 移动 moves the
 * document there, 恢复 takes it out of the recycle bin, and with no tag the screen titles itself 移动到
 * and offers a new folder from its menu. A move or restore is confirmed through a popup, after
 * which the DAO holds the new folder and the screen finishes. Folders are found by their shown
 * names through position, not by order.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.AppRule;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Folder;
import com.telririx.ppt.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The folder list as the ⋯ sheets open it: moving a document (移动), restoring one from the
 * recycle bin (恢复), and a new folder made from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderListsActivityTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    private FolderListsActivity open(long docId, String tag) {
        Intent intent = new Intent(rule.app, FolderListsActivity.class)
                .putExtra("docId", docId).putExtra("tag", tag);
        // setup() runs the lifecycle through resume, so the folder list is filled before a test
        // reads it.
        return Robolectric.buildActivity(FolderListsActivity.class, intent).setup().get();
    }

    /**
     * Reads each row through DocScreens.row, which idles the main looper first, and fails the test
     * with an AssertionError naming the folder when no row shows it.
     */
    private static int position(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(((TextView) DocScreens.row(list, i, R.id.tvFolder)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void movesADocumentToAnotherFolder() throws Exception {
        rule.login("QQ_MOVE", "移动者");
        Folder project = rule.dao.createFolder("项目");
        long docId = rule.dao.createDoc("周报", DaoManager.DEFALUTFOLDER, 1);
        FolderListsActivity activity = open(docId, "移动");
        RecyclerView list = activity.findViewById(R.id.recyclerFolders);
        assertEquals("移动到文件", activity.getSupportActionBar().getTitle().toString());
        // Two rows: 根目录, which the restore test ties to DEFALUTFOLDER, and 项目; the recycle bin is
        // not offered as a target.
        assertEquals(2, list.getAdapter().getItemCount());

        // The document already sits in DEFALUTFOLDER, so tapping 根目录 only shows a toast and raises
        // no confirm popup.
        DocScreens.tap(list, position(list, "根目录"), R.id.rlFolder);
        assertEquals("工作表已位于当前文件下", ShadowToast.getTextOfLatestToast());

        DocScreens.tap(list, position(list, "项目"), R.id.rlFolder);
        DocScreens.confirm(activity);
        // The cast makes assertEquals compare the two ids as long values.
        assertEquals((long) project.getID(), rule.dao.getDoc(docId).getFolderId());
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoresFromTheRecycleBinAndRecordsIt() throws Exception {
        rule.login("QQ_RESTORE", "恢复者");
        long docId = rule.dao.createDoc("手写", DaoManager.DEFALUTFOLDER, 9);
        rule.dao.recycleDoc(docId);
        FolderListsActivity activity = open(docId, "恢复");
        RecyclerView list = activity.findViewById(R.id.recyclerFolders);
        assertEquals("恢复到文件", activity.getSupportActionBar().getTitle().toString());

        DocScreens.tap(list, position(list, "根目录"), R.id.rlFolder);
        DocScreens.confirm(activity);
        assertEquals(DaoManager.DEFALUTFOLDER, rule.dao.getDoc(docId).getFolderId());
        assertTrue(activity.isFinishing());
        // The server's pic_recovery record arrives after the screen finishes, so it is polled for.
        AppRule.waitFor(() -> rule.server.records().stream().anyMatch(r -> "pic_recovery".equals(r.get("type"))));
    }

    @Test
    public void newFolderFromTheMenuRefusesTakenNames() throws Exception {
        rule.login("QQ_FOLDER", "建者");
        rule.dao.createFolder("项目");
        // docId 0 and a null tag give the plain 移动到 title.
        FolderListsActivity activity = open(0, null);
        RecyclerView list = activity.findViewById(R.id.recyclerFolders);
        assertEquals("移动到", activity.getSupportActionBar().getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        // A refused name leaves the input popup open, so the next input call types into the same
        // popup; only 合同 succeeds, which closes it and leaves no popup.
        DocScreens.input(activity, "回收站");
        assertEquals("系统文件名称不可使用", ShadowToast.getTextOfLatestToast());
        DocScreens.input(activity, "项目");
        assertEquals("文件名称已存在", ShadowToast.getTextOfLatestToast());
        DocScreens.input(activity, "合同");
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppRule.popup(activity));
        // The new folder is listed at row 0, ahead of 项目.
        assertEquals("合同", ((TextView) DocScreens.row(list, 0, R.id.tvFolder)).getText().toString());
        assertEquals("合同", rule.dao.getFolderByName("合同").getName());
    }
}
