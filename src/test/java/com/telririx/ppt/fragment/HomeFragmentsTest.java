/*
 * Drives HomeActivity under Robolectric from its real start, with AppRule's server replacement and
 * DAO behind it, to check the document list, the folder list and the My tab. Each test seeds data
 * through rule.dao or rule.login, starts the screen with HomeActivityTest.start, then taps rows
 * and the popups that AppRule.popup finds. Results are read from the next started Intent, the
 * latest toast and the DAO. The private helpers wrap the repeated steps: finding a bound row,
 * reading a visible text, opening a row's ⋯ sheet, and filling or confirming a popup.
 */
package com.telririx.ppt.fragment;

import static com.telririx.ppt.activity.HomeActivityTest.idle;
import static com.telririx.ppt.activity.HomeActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.activity.DocEditorActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.activity.CustomerActivity;
import com.telririx.ppt.activity.FeedbackActivity;
import com.telririx.ppt.activity.FolderDocActivity;
import com.telririx.ppt.activity.FolderListsActivity;
import com.telririx.ppt.activity.HistoryDocsActivity;
import com.telririx.ppt.activity.HomeActivity;
import com.telririx.ppt.activity.HomeActivityTest;
import com.telririx.ppt.activity.LoginActivity;
import com.telririx.ppt.activity.VipRechargeActivity;
import com.telririx.ppt.activity.WebPreviewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Home's pages from the real start: the document list (grouped by date, its ⋯ actions), the
 * folders (create, rename, delete) and the My tab (VIP status, service entries, sign out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeFragmentsTest {

    /**
     * Every test reaches the app through this rule: dao seeds documents and folders, login signs
     * an account in, app gives the context for SharedUtils, and server is asked whether a token is
     * still known.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Returns null when no holder is bound at that adapter position, for example past the item
     * count. Callers dereference the result directly, so a missing row fails the test with a
     * NullPointerException.
     */
    private static View row(HomeActivity home, int list, int position) {
        // Runs idle(20) from HomeActivityTest before every lookup, so changes made by a tap or a
        // DAO call can reach the list before the row is read.
        idle(20);
        RecyclerView.ViewHolder holder = ((RecyclerView) home.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A TextView that is not VISIBLE reads as "", so a row whose date header is hidden can be
     * asserted with an empty string.
     */
    private static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "";
    }

    /** Taps the row's ⋯ and then the item of the sheet that opens. */
    private static void more(HomeActivity home, int list, int position, int item) {
        // The sheet is looked up only after the ⋯ click, and item is a view id inside that sheet,
        // such as R.id.tvRename.
        row(home, list, position).findViewById(R.id.ibtnMore).performClick();
        AppRule.popup(home).findViewById(item).performClick();
    }

    private static void input(HomeActivity home, String text) {
        // The cast throws ClassCastException if the popup on screen is not an input popup, which
        // makes a wrong dialog fail loudly.
        InputConfirmPopupView popup = (InputConfirmPopupView) AppRule.popup(home);
        popup.getEditText().setText(text);
        popup.getConfirmTextView().performClick();
    }

    /**
     * Accepts whichever ConfirmPopupView is on screen, whether it is a reminder, a VIP prompt or a
     * delete question.
     */
    private static void confirm(HomeActivity home) {
        ((ConfirmPopupView) AppRule.popup(home)).getConfirmTextView().performClick();
    }

    /**
     * Creates the document and then overwrites its update time, in seconds, and stores it with
     * update(). That lets a test place a document in any date group. Folder 2 is where deleted
     * documents end up, as the second test shows.
     */
    private long doc(String title, long folder, long updateTime) {
        long id = rule.dao.createDoc(title, folder, 3);
        Docs doc = rule.dao.getDoc(id);
        doc.setUpdateTime(updateTime);
        doc.update();
        return id;
    }

    @Test
    public void documentsAreGroupedByDateAndTheUnsavedNewestIsRecalled() {
        // Update times are in seconds, so 86400 is one day. The six listed documents lie 0 s, 1 s,
        // 1 day, 3 days, 20 days and 400 days back, and each falls in a different group except the
        // first two.
        long now = System.currentTimeMillis() / 1000;
        long newest = doc("今天甲", 1L, now);
        doc("今天乙", 1L, now - 1);
        doc("昨天的", 1L, now - 86400);
        doc("三天前", 1L, now - 3 * 86400);
        doc("二十天前", 1L, now - 20 * 86400);
        doc("去年的", 1L, now - 400 * 86400);
        // This document is in folder 2, so it is not listed, and the expected item count stays 6.
        doc("回收的", 2L, now);
        HomeActivity home = HomeActivityTest.start(rule).get();

        // Row 1 expects "" because it is the second document of today, and only the first row of a
        // group shows its header.
        String[] headers = {"今天", "", "昨天", "一周内", "一月内", "更早"};
        String[] titles = {"今天甲", "今天乙", "昨天的", "三天前", "二十天前", "去年的"};
        assertEquals(6, ((RecyclerView) home.findViewById(R.id.recyclerDocs)).getAdapter().getItemCount());
        for (int i = 0; i < headers.length; i++) {
            assertEquals(headers[i], text(row(home, R.id.recyclerDocs, i), R.id.tvCycleTime));
            assertEquals(titles[i], text(row(home, R.id.recyclerDocs, i), R.id.tvDocName));
        }

        // 300 ms after the start the newest document, never saved, is recalled
        idle(300);
        BasePopupView reminder = AppRule.popup(home);
        // The reminder names the document with the newest update time.
        assertNotNull(HomeActivityTest.text(reminder, "“今天甲”文档未保存"));
        confirm(home);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(DocEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is opened for the recalled document, the one created with time now.
        assertEquals(newest, editor.getLongExtra("docId", 0));
    }

    @Test
    public void documentActionsOpenRenameMoveShareAndDelete() throws Exception {
        // The comments below show that this seeded account's trial is over, which is why a
        // reminder shows at start and sharing is refused.
        rule.login("QQ_SEED_OLD", "老用户");
        long id = doc("方案", 1L, System.currentTimeMillis() / 1000);
        // saved: its file is in the user's folder
        rule.dao.updateDocStatus(id, 1);
        // The saved file goes under the root base path, then "user_" plus the signed-in user id,
        // then the title plus .docx. Writing it gives the saved document real content on disk.
        File saved = new File(rule.dao.getDoc(id).getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/方案.docx");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "方案".getBytes(StandardCharsets.UTF_8));
        HomeActivity home = HomeActivityTest.start(rule).get();
        // the trial-over reminder comes first
        ((ConfirmPopupView) AppRule.popup(home)).getCancelTextView().performClick();

        // A tap on the row body opens the editor, and only the ⋯ button opens the sheet.
        row(home, R.id.recyclerDocs, 0).findViewById(R.id.rlDocItem).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(DocEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(id, editor.getLongExtra("docId", 0));

        // sharing is for VIPs: this user's trial is over
        more(home, R.id.recyclerDocs, 0, R.id.tvShare);
        assertNotNull(HomeActivityTest.text(AppRule.popup(home), "此功能VIP用户独享"));
        confirm(home);
        Intent vip = shadowOf(home).getNextStartedActivity();
        assertEquals(VipRechargeActivity.class.getName(), vip.getComponent().getClassName());
        // The recharge screen is told where the request came from through the "source" extra.
        assertEquals("S", vip.getStringExtra("source"));

        more(home, R.id.recyclerDocs, 0, R.id.tvHistory);
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryDocsActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(id, history.getLongExtra("docId", 0));

        more(home, R.id.recyclerDocs, 0, R.id.tvMove);
        Intent move = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderListsActivity.class.getName(), move.getComponent().getClassName());
        // FolderListsActivity is reused for moving. The "tag" extra picks the mode, and docId
        // names the document to move.
        assertEquals("移动", move.getStringExtra("tag"));
        assertEquals(id, move.getLongExtra("docId", 0));

        more(home, R.id.recyclerDocs, 0, R.id.tvRename);
        input(home, "新方案");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新方案", rule.dao.getDoc(id).getTitle());
        // The list redraws the row with the new title without a restart.
        assertEquals("新方案", text(row(home, R.id.recyclerDocs, 0), R.id.tvDocName));

        more(home, R.id.recyclerDocs, 0, R.id.tvDelete);
        confirm(home);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting does not remove the record. It moves the document to folder 2, after which the
        // list is empty and the empty view shows.
        assertEquals(2L, (long) rule.dao.getDoc(id).getFolderId());
        idle(20);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerDocs)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void foldersAreCreatedRenamedAndDeletedWhenEmpty() throws Exception {
        HomeActivity home = HomeActivityTest.start(rule).get();
        // Switches to the folders tab. idle(0) lets the switch finish before rows are read.
        home.findViewById(R.id.btnFolder).performClick();
        idle(0);
        // With no user folders, the recycle bin is the only row.
        assertEquals("回收站", text(row(home, R.id.recyclerFolders, 0), R.id.tvFolder));
        // creating a folder needs a login
        home.getSupportActionBar().getCustomView().findViewById(R.id.ivRight).performClick();
        assertNotNull(HomeActivityTest.text(AppRule.popup(home), "您未登录"));
        confirm(home);
        // next returns the class name of the next started activity.
        assertEquals(LoginActivity.class.getName(), next(home));

        rule.login("QQ_FOLDER", "小周");
        home.getSupportActionBar().getCustomView().findViewById(R.id.ivRight).performClick();
        // The recycle bin's name is reserved. The next input call finds an input popup again, so
        // the popup is still open after the rejection.
        input(home, "回收站");
        assertEquals("系统文件名称不可使用", ShadowToast.getTextOfLatestToast());
        input(home, "项目");
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // The new folder is listed ahead of the recycle bin.
        assertEquals("项目", text(row(home, R.id.recyclerFolders, 0), R.id.tvFolder));
        long folderId = rule.dao.getFolderByName("项目").getID();

        more(home, R.id.recyclerFolders, 0, R.id.tvRename);
        input(home, "项目");
        // Renaming to the current name is refused with its own toast, and the popup stays for a
        // second try.
        assertEquals("文件名称未改变", ShadowToast.getTextOfLatestToast());
        input(home, "项目二");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("项目二", text(row(home, R.id.recyclerFolders, 0), R.id.tvFolder));

        row(home, R.id.recyclerFolders, 0).findViewById(R.id.rlFolder).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderDocActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(folderId, open.getLongExtra("folderId", 0));

        // A folder that holds a document cannot be deleted. Once recycleDoc moves the document
        // out, the same delete succeeds, the folder is gone from the DAO, and the recycle bin is
        // row 0 again.
        long docId = rule.dao.createDoc("合同", folderId, 3);
        more(home, R.id.recyclerFolders, 0, R.id.tvDelete);
        confirm(home);
        assertEquals("此文件含有内容，不可删除", ShadowToast.getTextOfLatestToast());
        rule.dao.recycleDoc(docId);
        more(home, R.id.recyclerFolders, 0, R.id.tvDelete);
        confirm(home);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(rule.dao.getFolder(folderId));
        assertEquals("回收站", text(row(home, R.id.recyclerFolders, 0), R.id.tvFolder));
    }

    @Test
    public void myTabShowsVipStatusServicesAndSignsOut() throws Exception {
        // The token is kept to check below that sign-out also ends the session on the server
        // replacement.
        String token = rule.login("QQ_SEED_VIP", "会员用户").getToken();
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<HomeActivity> controller = HomeActivityTest.start(rule);
        HomeActivity home = controller.get();
        home.findViewById(R.id.btnMy).performClick();
        idle(0);
        // Only the prefix of the end date is checked, so the assertion does not depend on the
        // seeded date itself.
        assertTrue(((TextView) home.findViewById(R.id.tvVipEndTime)).getText().toString().startsWith("会员到期：2"));
        assertEquals("会员用户", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString());

        home.findViewById(R.id.tvCustomer).performClick();
        assertEquals(CustomerActivity.class.getName(), next(home));
        home.findViewById(R.id.tvFeedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(home));
        home.findViewById(R.id.tvAbout).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPreviewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        // The about URL carries the app info as JSON in its query, including the version string
        // checked next.
        assertTrue(about.getStringExtra("url").contains("/pages/about/about?appInfo={"));
        assertTrue(about.getStringExtra("url").contains("\"version\":\"v 1.0.6\""));

        home.findViewById(R.id.tvSignOut).performClick();
        confirm(home);
        // The checks below run only after waitFor has seen the signed-in user cleared.
        AppRule.waitFor(() -> UserContants.userBean == null);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertNull(SharedUtils.getUserInfo(rule.app));
        assertEquals(0L, DaoManager.userId);
        assertNull(rule.server.userByToken(token));
        assertEquals(View.GONE, home.findViewById(R.id.tvSignOut).getVisibility());
        assertEquals("我的", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString());

        // a new account, back on the tab: in its trial
        rule.login("QQ_NEW", "新用户");
        // Pausing and resuming makes the tab read the newly signed-in account. A fresh account
        // shows the trial text, and sign out becomes visible again.
        controller.pause().resume();
        assertEquals("会员试用期", ((TextView) home.findViewById(R.id.tvVipEndTime)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvSignOut).getVisibility());
    }
}
