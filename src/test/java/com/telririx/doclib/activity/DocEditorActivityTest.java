/*
 * Drives DocEditorActivity with a fresh app and server for each test, and answers for the web page
 * through the JS callback receiver. Each test checks three outputs: the last script sent to the
 * WebView, the DocEventMsg stream caught by Events on the default EventBus, and the store and
 * files through DaoManager. Saves finish asynchronously, so tests wait on events or file contents
 * with AppRule.waitFor instead of idling once.
 */
package com.telririx.doclib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.longtu.base.util.MyMD5Util;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.R;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.ppt.activity.NewPdfActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rich-text / PDF editor run from its callers' intent (docId); the page's part is played by
 * calling EQ (JsDocCallbackReceiver) as editor.js does.
 */
@RunWith(RobolectricTestRunner.class)
public class DocEditorActivityTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * JUnit builds a new test instance for every test, so no event carries over.
     */
    private final Events events = new Events();

    /** What HomeActivity would receive. */
    public static class Events {
        final List<DocEventMsg> list = new ArrayList<>();

        /**
         * Synchronized together with types() and last(), so a post from another thread cannot
         * change the list during a read.
         */
        @Subscribe
        public synchronized void on(DocEventMsg msg) {
            list.add(msg);
        }

        /**
         * Returns a snapshot of types in posting order, so callers can compare it exactly, e.g.
         * with List.of(8001, 8002) after a save.
         */
        synchronized List<Integer> types() {
            List<Integer> types = new ArrayList<>();
            for (DocEventMsg msg : list) types.add(msg.getType());
            return types;
        }

        /**
         * Scans the whole list and keeps each match, so the newest event of that type wins; null
         * if none was posted.
         */
        synchronized DocEventMsg last(int type) {
            DocEventMsg found = null;
            for (DocEventMsg msg : list) if (msg.getType() == type) found = msg;
            return found;
        }
    }

    /**
     * No unregister is needed: the rule drops the default bus after each test.
     */
    @Before
    public void subscribe() {
        EventBus.getDefault().register(events);
    }

    /**
     * Builds the editor the way its callers do, with only the docId extra, and takes it through
     * create, start and resume.
     */
    private DocEditorActivity open(long docId) {
        Intent intent = new Intent(rule.app, DocEditorActivity.class).putExtra("docId", docId);
        DocEditorActivity activity = Robolectric.buildActivity(DocEditorActivity.class, intent).setup().get();
        // The shadow WebView loads nothing, so the page-finished callback is fired by hand with
        // the editor's asset URL; this lets the activity's page-loaded handling run.
        shadowOf(activity.<android.webkit.WebView>findViewById(R.id.webDoc)).getWebViewClient()
                .onPageFinished(activity.findViewById(R.id.webDoc), "file:///android_asset/editor.html");
        // Runs posted work up to 200 ms ahead, so scripts queued after the page load are evaluated
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /**
     * Only the newest script is kept, so each check must come right after the action that sends
     * it.
     */
    private static String lastJs(Activity activity) {
        return shadowOf(activity.<android.webkit.WebView>findViewById(R.id.webDoc)).getLastEvaluatedJavascript();
    }

    /**
     * Creates a document with no parent in the default folder and titles it at once; the untitled
     * cases call createDoc directly.
     */
    private long titledDoc(int type, String title) {
        long id = rule.dao.createDoc(null, DaoManager.DEFALUTFOLDER, type);
        rule.dao.saveDocTitle(id, title);
        return id;
    }

    /**
     * Gives the path an export goes to: the root's base path, user_ plus the current userId, then
     * the title and the type's suffix. With userId 7 and 周报 of type 3, that is <base>user_7/周报
     * followed by getDocSuffix(3).
     */
    private File userFile(Docs doc) {
        return new File(doc.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/"
                + doc.getTitle() + KeyUtils.getDocSuffix(doc.getType()));
    }

    /** BaseHomeActivity's part: the 8001 events go to the store. */
    private void apply8001() {
        // Iterates over a copy, so events posted while the store updates cannot break the loop;
        // each 8001 is applied in order with its own save flag.
        for (DocEventMsg msg : new ArrayList<>(events.list)) {
            if (msg.getType() == 8001) rule.dao.updateDoc(msg.getDocId(), msg.getDocData(), msg.isSave());
        }
    }

    /**
     * The file is written off the main thread, which then queues the save's end (8002) 300 ms on;
     * waiting for 8001 alone could run the clock on before that end was queued.
     */
    private void written() {
        AppRule.waitFor(() -> events.types().contains(8002));
    }

    /**
     * Sends a down and then an up, as a real key press gives; the idle then runs whatever the back
     * handling posted.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheSavedHtmlAndPostsEachEdit() throws Exception {
        rule.login("QQ_DOC_1", "小文");
        long id = titledDoc(3, "会议纪要");
        DocData saved = new DocData();
        saved.setHtml("<p>第一段</p>");
        // A saving update writes the file off the test thread, hence the wait on its content
        // before the status is checked.
        rule.dao.updateDoc(id, saved, true);
        AppRule.waitFor(() -> rule.dao.readFileJson(rule.dao.getDoc(id).getFile()).equals("<p>第一段</p>"));
        assertEquals(1, rule.dao.getDoc(id).getStatus());

        DocEditorActivity activity = open(id);
        assertEquals("javascript:RICHEditor.setHTML('\\u003cp\\u003e第一段\\u003c/p\\u003e');", lastJs(activity));

        // Plays the page reporting an edit; the 8001 is read right away, so it is posted during
        // this call.
        JsDocCallbackReceiver.create().onContentChange("<p>第一段</p><p>第二段</p>");
        DocEventMsg msg = events.last(8001);
        assertEquals(id, msg.getDocId());
        assertEquals("<p>第一段</p><p>第二段</p>", msg.getDocData().getHtml());
        assertEquals("会议纪要", msg.getDocData().getTitle());
        assertFalse(msg.isSave());
        // the saved document needs saving again
        AppRule.waitFor(() -> rule.dao.getDoc(id).getStatus() == 0);
        // The edit's 8001 carries save false; the file is only checked for the new text after this
        // replay.
        apply8001();
        AppRule.waitFor(() -> rule.dao.readFileJson(rule.dao.getDoc(id).getFile()).contains("第二段"));
    }

    @Test
    public void saveExportsTheDocxIntoTheUserFolder() throws Exception {
        rule.login("QQ_DOC_2", "小文");
        long id = titledDoc(3, "周报");
        DocEditorActivity activity = open(id);
        JsDocCallbackReceiver.create().onContentChange("<p>本周</p>");
        // Drops the 8001 from the edit, so the save's own events can be matched exactly.
        events.list.clear();

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving asks the page for a Word export tagged 'save' under the title; the test answers
        // with base64 of known bytes.
        assertEquals("javascript:RICHEditor.export('application/msword','save','周报')", lastJs(activity));
        byte[] docx = "PK docx".getBytes(StandardCharsets.UTF_8);
        JsDocCallbackReceiver.create().onExport("application/msword", "save", "周报",
                Base64.getEncoder().encodeToString(docx));

        written();
        // A save posts a fresh 8001 with save true and the latest HTML, then 8002 once the file is
        // written.
        assertEquals(List.of(8001, 8002), events.types());
        assertTrue(events.last(8001).isSave());
        assertEquals("<p>本周</p>", events.last(8001).getDocData().getHtml());
        Docs doc = rule.dao.getDoc(id);
        assertArrayEquals(docx, Files.readAllBytes(userFile(doc).toPath()));
        assertTrue(activity.isFinishing());
        apply8001();
        // Replaying the saving 8001 marks the document saved.
        assertEquals(1, rule.dao.getDoc(id).getStatus());
    }

    @Test
    public void pdfLoadsTheFontScriptAndSavesThePdfOnBack() throws Exception {
        rule.login("QQ_DOC_3", "小文");
        // HomeActivity.downJs: the font script of the app info's jsFontUrl, under the MD5 of the URL
        String url = rule.server.baseUrl() + "files/font.js";
        SharedUtils.setJsFontUrl(rule.app, url);
        // Fetches the script from the server into the path the editor looks under; the start and
        // length checks confirm that the whole script arrived.
        File script = new File(Config.jsPath + MyMD5Util.stringToMD5(url) + ".js");
        script.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, script.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String js = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        assertTrue(js.startsWith("this.pdfMake = this.pdfMake || {}; this.pdfMake.vfs = {\"DroidSansFallback.ttf\": \""));
        assertTrue(js.length() > 5_000_000);

        long id = titledDoc(7, "合同");
        DocEditorActivity activity = open(id);
        assertEquals("javascript:RICHEditor.loadScript('file://" + script.getPath() + "')", lastJs(activity));

        // For a logged-in user's titled document, back exports a PDF without any dialog.
        back(activity);
        assertEquals("javascript:RICHEditor.export('application/pdf','save','合同')", lastJs(activity));
        JsDocCallbackReceiver.create().onExport("application/pdf", "save", "合同", "JVBERi0xLjQ=");
        written();
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(userFile(rule.dao.getDoc(id)).toPath()), StandardCharsets.UTF_8));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUntitledDocumentIsNamedUniquelyInItsFamilyBeforeSaving() throws Exception {
        rule.login("QQ_DOC_4", "小文");
        // A type 4 document already holds this title; the clash below shows that a type 3 document
        // is checked against it.
        titledDoc(4, "报告");
        long id = rule.dao.createDoc(null, DaoManager.DEFALUTFOLDER, 3);
        DocEditorActivity activity = open(id);

        // Saving an untitled document first asks for a name in an input popup.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        InputConfirmPopupView popup = (InputConfirmPopupView) AppRule.popup(activity);
        popup.getEditText().setText("报告");
        popup.getConfirmTextView().performClick();
        // A taken name shows a toast and leaves the document untitled; the same popup is used for
        // the retry.
        assertEquals("文档名称已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rule.dao.getDoc(id).getIsTitle());

        popup.getEditText().setText("年报");
        popup.getConfirmTextView().performClick();
        // A free name sets the title and isTitle 1, then goes straight on to the Word export under
        // that name.
        shadowOf(Looper.getMainLooper()).idle();
        Docs doc = rule.dao.getDoc(id);
        assertEquals("年报", doc.getTitle());
        assertEquals(1, doc.getIsTitle());
        assertEquals("javascript:RICHEditor.export('application/msword','save','年报')", lastJs(activity));
    }

    @Test
    public void leavingWithoutLoginAndGivingUpRecyclesTheDocument() {
        // With no login, back offers a confirm popup instead of exporting.
        long id = rule.dao.createDoc(null, DaoManager.DEFALUTFOLDER, 3);
        DocEditorActivity activity = open(id);

        back(activity);
        ConfirmPopupView popup = (ConfirmPopupView) AppRule.popup(activity);
        assertEquals("放弃", popup.getCancelTextView().getText().toString());
        // Giving up moves the document to the recycle folder, posts only 8003 and closes the
        // editor.
        popup.getCancelTextView().performClick();

        assertEquals(DaoManager.RECYCLEFOLDER, rule.dao.getDoc(id).getFolderId());
        assertEquals(List.of(8003), events.types());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedExportKeepsTheScreenAndLeavesTheDocumentUnsaved() throws Exception {
        rule.login("QQ_DOC_5", "小文");
        long id = titledDoc(3, "草稿");
        // Status 1 is set with no file behind it, to see that a failed export resets it.
        rule.dao.updateDocStatus(id, 1);   // saved once, but its file is gone
        DocEditorActivity activity = open(id);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        JsDocCallbackReceiver.create().onExport("application/msword", "save", "草稿", "");
        // 500 ms is past the save's 300 ms delay, so a queued 8002 would be seen by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rule.dao.getDoc(id).getStatus());
        assertFalse(userFile(rule.dao.getDoc(id)).exists());
        assertFalse(events.types().contains(8002));
        // After the failure the editor stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newPdfMakesATypeSevenDocumentAndOpensTheEditor() {
        // No extras are given: the activity creates the document itself.
        NewPdfActivity activity = Robolectric.buildActivity(NewPdfActivity.class).setup().get();

        // getNewDoc returns the document just created, which is type 7 and untitled.
        Docs doc = rule.dao.getNewDoc();
        assertEquals(7, doc.getType());
        assertEquals(0, doc.getIsTitle());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocEditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((long) doc.getID(), started.getLongExtra("docId", 0));
        // Only 8002 is posted, and the activity finishes after handing the docId to the editor.
        assertEquals(List.of(8002), events.types());
        assertTrue(activity.isFinishing());
        // The server's pdf_create record arrives off the test thread, hence the wait.
        AppRule.waitFor(() -> rule.server.records().stream().anyMatch(r -> "pdf_create".equals(r.get("type"))));
    }

    @Test
    public void aDrawingIsInsertedIntoThePage() throws Exception {
        long id = titledDoc(3, "手绘");
        DocEditorActivity activity = open(id);

        activity.findViewById(R.id.tvDraw).performClick();
        // The draw button starts DoodleActivity for a result, with sourceType 1.
        Intent draw = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DoodleActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(1, draw.getIntExtra("sourceType", 0));

        File png = new File(Config.picCompressPath, "drawing.png");
        png.getParentFile().mkdirs();
        // These four bytes are returned to the editor as the drawing's imgPath.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(activity).receiveResult(draw, Activity.RESULT_OK, new Intent().putExtra("imgPath", png.getPath()));
        // Insertion is posted, so the clock runs 200 ms before the script is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        String js = lastJs(activity);
        assertNotNull(js);
        assertTrue(js, js.startsWith("javascript:RICHEditor.insertImage('"));
        // Only the tail is fixed: a data URL with the file's bytes in base64, the file name taken
        // from the path, and a final 0.
        assertTrue(js, js.endsWith("','data:image/png;base64,iVBORw==','drawing.png',0);"));
    }
}
