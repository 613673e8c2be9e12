/*
 * Tests of XlsxPreviewActivity showing a workbook's history version and restoring it over the
 * document. documentWithHistory writes an old workbook, snapshots it and then writes a newer one,
 * and open launches the preview on that snapshot with the theme extras. The page's side is played
 * through JsXlsxCallbackReceiver, either from a separate thread by fromPage or from the test
 * thread. pageReady fires page load and returns the JS the activity then evaluates. On restore,
 * the activity asks the page for Sheet.save, the test answers with xlsx bytes, and the test checks
 * the file, the content, the event, the history count and the toast. The package-private static
 * helpers are also used by XlsxEditorActivityTest.
 */
package com.telririx.doclib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.web.xlsx.XlsxWebView;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;
import com.telririx.doclib.web.xlsx.data.DocData;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A history version of a workbook shown in the preview and restored over the document.
 */
@RunWith(RobolectricTestRunner.class)
public class XlsxPreviewActivityTest {

    /**
     * Each test gets its own rule, with its own app, dao, login and server.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Builds one sheet, 100 rows by 26 columns, whose cell at row 0 and column 0 holds text as
     * both shown text m and value v. The text goes in unescaped, so it must not contain a quote or
     * a backslash.
     */
    static String book(String text) {
        return "{\"data\":[{\"name\":\"账目\",\"row\":100,\"column\":26,\"celldata\":[{\"r\":0,\"c\":0,"
                + "\"v\":{\"ct\":{\"fa\":\"General\",\"t\":\"g\"},\"m\":\"" + text + "\",\"v\":\"" + text + "\"}}],"
                + "\"config\":{\"merge\":{},\"rowlen\":{},\"columnlen\":{}}}]}";
    }

    /** A document with one history version (旧版) and newer content (新版); returns the history. */
    private HistoryDocs documentWithHistory(long docId) {
        // The same file handle is used for both waits below.
        com.telririx.doclib.dao.File file = rule.dao.getDoc(docId).getFile();
        rule.dao.updateDoc(docId, new Gson().fromJson(book("旧版"), DocData.class), true);
        AppRule.waitFor(() -> rule.dao.readFileJson(file).contains("旧版"));
        // The snapshot is taken only after the wait confirms 旧版 was written, so the history holds
        // the old content and not whatever preceded it.
        rule.dao.saveHistoryDoc(rule.dao.getDoc(docId));
        rule.dao.updateDoc(docId, new Gson().fromJson(book("新版"), DocData.class), true);
        AppRule.waitFor(() -> rule.dao.readFileJson(file).contains("新版"));
        // At this point the document has exactly one version, so get(0) is the 旧版 snapshot.
        return rule.dao.getHistoryDocLists(docId).get(0);
    }

    /**
     * Opens the preview by history id and title, with the RGBA theme extras the editor test also
     * passes.
     */
    private XlsxPreviewActivity open(HistoryDocs history) {
        Intent intent = new Intent(rule.app, XlsxPreviewActivity.class);
        intent.putExtra("hId", history.getID());
        intent.putExtra("title", history.getTitle());
        intent.putExtra("themeR", 31);
        intent.putExtra("themeG", 187);
        intent.putExtra("themeB", 125);
        intent.putExtra("themeA", 0.15f);
        return Robolectric.buildActivity(XlsxPreviewActivity.class, intent).setup().get();
    }

    /** Runs the page's calls on a thread of their own, as the WebView's JS bridge does. */
    static void fromPage(Runnable calls) throws Exception {
        // A one-element array lets the lambda record a failure, since a lambda can only capture
        // effectively final locals.
        Throwable[] thrown = new Throwable[1];
        // Catching Throwable also catches AssertionError. It is rethrown on the test thread after
        // join, so a failure inside the calls fails the test instead of ending only the bridge
        // thread.
        Thread bridge = new Thread(() -> {
            try {
                calls.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // join ensures the calls have returned, but any work they post to the main looper still
        // waits until the test idles it.
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError("the page's call failed", thrown[0]);
        }
    }

    /**
     * Simulates the page finishing its load, idles the main looper for 200 ms so the activity can
     * react, and returns the last evaluated JS, such as the Sheet.create call.
     */
    static String pageReady(XlsxWebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/sheet.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void restoresTheVersionOverTheDocument() throws Exception {
        // A login is made first, because without one the restore shows a login popup, as the
        // second test shows.
        rule.login("QQ_SEED_VIP", "会员用户");
        long docId = rule.dao.createDoc("账本", 1, 1);
        HistoryDocs history = documentWithHistory(docId);
        DocEvents events = new DocEvents(rule.dao);
        XlsxPreviewActivity activity = open(history);
        XlsxWebView web = activity.findViewById(R.id.webXlsx);
        String create = pageReady(web);
        // The create call must carry the title and the version's 旧版 content, not the document's
        // current 新版.
        assertTrue(create, create.startsWith("javascript:Sheet.create(1,'账本','") && create.contains("旧版"));

        // the page draws the version and reports it from its own thread; the tabs and the
        // zoom label change on the main thread
        JsXlsxCallbackReceiver page = JsXlsxCallbackReceiver.create();
        fromPage(() -> {
            page.setSheetActive("[1]");
            page.setXlsxData(book("旧版"));
            page.setSheetScale("ScaleBegin");
        });
        RecyclerView tabs = activity.findViewById(R.id.recyclerSheets);
        // No tabs yet, because the page's reports only post their tab update to the main looper;
        // the idle that follows runs it.
        assertEquals(0, tabs.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvScale).getVisibility());
        page.setSelectCell(true);
        shadowOf(activity).clickMenuItem(R.id.action_recy);
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the restore makes the activity ask the page for the workbook as an xlsx file.
        assertEquals("javascript:Sheet.save('application/octet-stream');", shadowOf(web).getLastEvaluatedJavascript());

        byte[] xlsx = getClass().getResourceAsStream("/server/files/blank.xlsx").readAllBytes();
        // Answers the save request with the bytes of blank.xlsx, which the activity must write out
        // unchanged.
        page.setSheetXlsxSave(Base64.encodeToString(xlsx, Base64.NO_WRAP));
        AppRule.waitFor(activity::isFinishing);
        Docs doc = rule.dao.getDoc(docId);
        // The expected path is the root file's base path plus user_<userId>/ and the title with
        // .xlsx.
        File out = new File(doc.getFile().getRootFile().getBasePath() + "user_" + doc.getUserId() + "/账本.xlsx");
        assertArrayEquals(xlsx, Files.readAllBytes(out.toPath()));
        // The document's stored JSON must go back to the version's 旧版 content.
        AppRule.waitFor(() -> rule.dao.readFileJson(doc.getFile()).contains("旧版"));
        assertTrue(events.types.contains(8005));
        // the replaced content (新版) is kept as a version of its own
        assertEquals(2, rule.dao.getHistoryDocLists(docId).size());
        // The 200 ms idle lets the toast posted by the restore appear before its text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoringAsksForLoginThenForVip() throws Exception {
        // No login is made before the first attempt.
        long docId = rule.dao.createDoc("账本", 1, 1);
        XlsxPreviewActivity activity = open(documentWithHistory(docId));
        XlsxWebView web = activity.findViewById(R.id.webXlsx);
        pageReady(web);
        JsXlsxCallbackReceiver.create().setSelectCell(true);

        shadowOf(activity).clickMenuItem(R.id.action_recy);
        ConfirmPopupView popup = (ConfirmPopupView) AppRule.popup(activity);
        // With no login, the popup's confirm text is 去登录; cancel closes it so the menu can be
        // tried again.
        assertEquals("去登录", popup.getConfirmTextView().getText().toString());
        popup.getCancelTextView().performClick();

        // After this login the same menu item shows a popup whose confirm text is 升级VIP instead.
        rule.login("QQ_SEED_OLD", "老用户");
        shadowOf(activity).clickMenuItem(R.id.action_recy);
        popup = (ConfirmPopupView) AppRule.popup(activity);
        assertEquals("升级VIP", popup.getConfirmTextView().getText().toString());
        // The save script was never evaluated, so nothing was restored.
        assertNotEquals("javascript:Sheet.save('application/octet-stream');", shadowOf(web).getLastEvaluatedJavascript());
    }
}
