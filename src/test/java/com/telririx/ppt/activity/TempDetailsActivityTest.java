/*
 * Opens TempDetailsActivity with the extras the template lists send and waits for its loading view
 * to hide. It then checks what the details show and where 使用模板 leads: refusal dialogs, the order
 * and VIP screens, a failed or refused download, and, for a VIP, a download that writes the file,
 * creates the document record and starts the matching editor. TemplateSupport.seedTemplates
 * returns the server's template list, which tests edit in place to change what is served. Results
 * are read from views, popups, toasts, the next started intent, the DAO, the files in the user's
 * document folder and the server's records.
 */
package com.telririx.ppt.activity;

import static com.telririx.ppt.activity.TemplateSupport.text;
import static com.telririx.AppRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.ppt.R;
import com.telririx.ppt.dialog.DownProgressDialog;
import com.telririx.server.AppServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A template's details and its use: download, the new document and its editor, or the refusals. */
@RunWith(RobolectricTestRunner.class)
public class TempDetailsActivityTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    @Before
    public void setUp() {
        // Runs before each test, so no test starts with caches an earlier test filled.
        TemplateSupport.clearCaches();
    }

    /** As the template lists open it. */
    private TempDetailsActivity details(int id, int docType) {
        Intent intent = new Intent(rule.app, TempDetailsActivity.class)
                .putExtra("id", id).putExtra("folderId", 1L).putExtra("docType", docType);
        TempDetailsActivity activity = Robolectric.buildActivity(TempDetailsActivity.class, intent).setup().get();
        // A GONE loading view means the details reply has been applied, so callers can read the
        // fields at once.
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return activity;
    }

    private static String shown(TempDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowVideoOrCoverAndPriceOrVipOnly() throws Exception {
        // Template 9 has a price and no video address, so its price is shown and the cover image
        // is visible while the player is hidden.
        TempDetailsActivity priced = details(9, 2);
        assertEquals("家庭记账本", shown(priced, R.id.tvTitle));
        assertEquals("¥4.9", shown(priced, R.id.tvPrice));
        assertEquals("381", shown(priced, R.id.tvBrowse));
        assertEquals("70", shown(priced, R.id.tvDown));
        assertEquals("15", shown(priced, R.id.tvCollect));
        assertEquals(View.GONE, priced.findViewById(R.id.jz_video).getVisibility());
        assertEquals(View.VISIBLE, priced.findViewById(R.id.ivCover).getVisibility());

        // The entry at index 6 is the one opened below as id 7; giving it a video address makes
        // the details show the player instead of the cover, while its price line reads VIP-only.
        TemplateSupport.seedTemplates(rule.server).get(6).setVideoAddr("files/intro.mp4");
        TempDetailsActivity video = details(7, 2);
        assertEquals("会员专享", shown(video, R.id.tvPrice));
        assertEquals(View.VISIBLE, video.findViewById(R.id.jz_video).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.ivCover).getVisibility());
    }

    /** Taps 使用模板 and gives the dialog it leads to. */
    private static ConfirmPopupView use(TempDetailsActivity activity) {
        // The popup showing before the tap is remembered, so the wait needs a different
        // ConfirmPopupView and cannot return an older dialog that is still attached.
        BasePopupView before = AppRule.popup(activity);
        activity.findViewById(R.id.btnUse).performClick();
        waitFor(() -> AppRule.popup(activity) instanceof ConfirmPopupView && AppRule.popup(activity) != before);
        return (ConfirmPopupView) AppRule.popup(activity);
    }

    @Test
    public void useIsRefusedToGuestsAndToNonVipsForVipTemplates() throws Exception {
        // Without a login, template 8 is refused with a not-logged-in message.
        assertTrue(text(use(details(8, 2))).contains("您未登录"));

        rule.login("QQ_SEED_OLD", "老用户");
        TempDetailsActivity priced = details(9, 2);
        ConfirmPopupView tips = use(priced);
        assertTrue(text(tips).contains("非会员提醒\n此模板会员用户可免费使用"));
        // Cancel on the non-member tip leads to buying this one template: OrderActivity with type
        // 2 and a template bean whose id is 9.
        tips.getCancelTextView().performClick();
        Intent order = shadowOf(priced).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra("type", 0));
        assertEquals(9, ((TemplateBean) order.getSerializableExtra("template")).getId());

        TempDetailsActivity vipOnly = details(7, 2);
        // For a VIP-only template the two buttons go different ways: cancel opens
        // VipRemindActivity and confirm opens VipRechargeActivity with source TP; each use call
        // waits for a fresh dialog.
        use(vipOnly).getCancelTextView().performClick();
        assertEquals(VipRemindActivity.class.getName(), shadowOf(vipOnly).getNextStartedActivity().getComponent().getClassName());
        use(vipOnly).getConfirmTextView().performClick();
        Intent recharge = shadowOf(vipOnly).getNextStartedActivity();
        assertEquals(VipRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("TP", recharge.getStringExtra("source"));
    }

    @Test
    public void aTemplateWhoseFileOrRecordIsGoneEndsWithoutHanging() throws Exception {
        rule.downloadService();
        rule.login("QQ_SEED_VIP", "会员用户");
        // the file has gone from the server: the download fails
        TemplateSupport.seedTemplates(rule.server).get(7).setTempFileUrl("files/gone.xlsx");
        TempDetailsActivity sheet = details(8, 2);
        sheet.findViewById(R.id.btnUse).performClick();
        // The progress dialog is captured so the test can check that it has closed once the
        // failure toast shows, and that no editor was started.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(sheet).getNextStartedActivity());

        // the template itself is gone: its details are refused, then its file
        String path = "/v1/template/suimi/details";
        // The saved route is wrapped, so each details request still gets the normal reply (a
        // refusal for the unknown id 4040) while the counter shows that the request arrived.
        AppServer.Route details = TemplateSupport.route(rule.server, path);
        AtomicInteger refused = new AtomicInteger();
        rule.server.route(path, request -> {
            details.handle(request);
            refused.incrementAndGet();
        });
        TempDetailsActivity gone = Robolectric.buildActivity(TempDetailsActivity.class,
                new Intent(rule.app, TempDetailsActivity.class).putExtra("id", 4040)).setup().get();
        // Waiting for that one request ensures the refused details are in before 使用模板 is tapped,
        // and cancelling the dialog that follows starts nothing.
        waitFor(() -> refused.get() == 1);
        use(gone).getCancelTextView().performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    private boolean recorded(String type) {
        // True when any record the server has received carries the given type; used to confirm the
        // usage records sent after a document is made.
        for (Map<String, String> record : rule.server.records()) {
            if (type.equals(record.get("type"))) {
                return true;
            }
        }
        return false;
    }

    private byte[] served(String path) throws Exception {
        // Reads a file as the test server serves it, so the saved document can be compared byte
        // for byte.
        try (InputStream in = new URL(rule.server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static File userFile(String name) {
        // The folder for the current user id under the DAO's document path, where created
        // documents are written.
        return new File(DaoManager.docPath + "user_" + DaoManager.userId + "/" + name);
    }

    @Test
    public void useDownloadsTheTemplateMakesTheDocumentAndOpensItsEditor() throws Exception {
        rule.downloadService();
        rule.login("QQ_SEED_VIP", "会员用户");

        // an offline spreadsheet template
        TempDetailsActivity sheet = details(8, 2);
        sheet.findViewById(R.id.btnUse).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null);
        // Template 8 with docType 2 opens the spreadsheet editor with the new file's path and doc
        // id; the record is type 1 and titled with the template name minus its extension.
        Intent editor = shadowOf(sheet).getNextStartedActivity();
        assertEquals(XlsxEditorActivity.class.getName(), editor.getComponent().getClassName());
        File made = userFile("员工考勤表.xlsx");
        assertEquals(made.getPath(), new File(editor.getStringExtra("filePath")).getPath());
        assertArrayEquals(served("files/tpl_8.xlsx"), Files.readAllBytes(made.toPath()));
        Docs doc = rule.dao.getDoc(editor.getLongExtra("docId", 0));
        assertEquals("员工考勤表", doc.getTitle());
        assertEquals(1, doc.getType());
        assertTrue(sheet.isFinishing());
        // The progress dialog closes and both usage records arrive after the editor has started,
        // so they are awaited rather than asserted.
        waitFor(() -> !progress.isShowing() && recorded("xlsx_temp_use") && recorded("xlsx_create"));

        // a cloud presentation template
        TempDetailsActivity slides = details(2, 6);
        slides.findViewById(R.id.btnUse).performClick();
        waitFor(() -> shadowOf(slides).peekNextStartedActivity() != null);
        // docType 6 opens KdocsActivity with type 0 instead of a local editor, while the stored
        // record keeps type 6 and the pptx file is still written locally.
        Intent cloud = shadowOf(slides).getNextStartedActivity();
        assertEquals(KdocsActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals(0, cloud.getIntExtra("type", -1));
        assertEquals(6, rule.dao.getDoc(cloud.getLongExtra("docId", 0)).getType());
        assertArrayEquals(served("files/tpl_2.pptx"), Files.readAllBytes(userFile("课堂教学课件.pptx").toPath()));

        // the same template again: its title is taken, so the user is asked to overwrite
        TempDetailsActivity again = details(8, 2);
        ConfirmPopupView ask = use(again);
        assertTrue(text(ask).contains("工作表已存在，是否覆盖？"));
        // Status is set to 1 before confirming, so the check that overwriting resets it to 0 means
        // something; the editor reopens on the existing doc id rather than a new record.
        rule.dao.updateDocStatus(doc.getID(), 1);
        ask.getConfirmTextView().performClick();
        Intent reopened = shadowOf(again).getNextStartedActivity();
        assertEquals(XlsxEditorActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals((long) doc.getID(), reopened.getLongExtra("docId", 0));
        assertEquals(0, rule.dao.getDoc(doc.getID()).getStatus());
    }
}
