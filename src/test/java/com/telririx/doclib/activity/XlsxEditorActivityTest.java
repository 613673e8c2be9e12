package com.telririx.doclib.activity;

import static com.telririx.AppRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.web.xlsx.XlsxWebView;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The spreadsheet editor, launched as the new-workbook, template, import and document screens
 * launch it; the page's part is played through its JS interface.
 */
@RunWith(RobolectricTestRunner.class)
public class XlsxEditorActivityTest {

    private static final String EMPTY = "{\"data\":[{\"name\":\"Sheet1\",\"row\":100,\"column\":26,\"celldata\":[],"
            + "\"config\":{\"merge\":{},\"rowlen\":{},\"columnlen\":{}}}]}";

    @Rule
    public AppRule rule = AppRule.withServer();

    private final JsXlsxCallbackReceiver page = JsXlsxCallbackReceiver.create();
    private XlsxEditorActivity activity;
    private XlsxWebView web;

    private String launch(long docId, String extra, Object value) {
        Intent intent = new Intent(rule.app, XlsxEditorActivity.class);
        intent.putExtra("themeR", 31);
        intent.putExtra("themeG", 187);
        intent.putExtra("themeB", 125);
        intent.putExtra("themeA", 0.15f);
        intent.putExtra("docId", docId);
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else if (value != null) {
            intent.putExtra(extra, (String) value);
        }
        activity = Robolectric.buildActivity(XlsxEditorActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webXlsx);
        return XlsxPreviewActivityTest.pageReady(web);
    }

    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The page has drawn a new workbook and reported it. */
    private void workbookReady() throws InterruptedException {
        page.setSheetMaxNum("15");
        page.setSheetActive("[1]");
        page.setXlsxData(EMPTY);
        page.setSelectCell(true);
        idle(600);
        waitFor(() -> tabs().size() == 1);
    }

    private List<String> tabs() {
        RecyclerView recycler = activity.findViewById(R.id.recyclerSheets);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 120);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                names.add(((TextView) holder.itemView.findViewById(R.id.tvSheetText)).getText().toString());
            }
        }
        return names;
    }

    private void tapTab(int position) {
        tabs();
        RecyclerView recycler = activity.findViewById(R.id.recyclerSheets);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rlSheetItem).performClick();
        idle(100);
    }

    @Test
    public void newWorkbookIsEditedNamedAndSavedUnderTheUsersFolder() throws Exception {
        rule.login("QQ_EDITOR_NEW", "新用户");
        long docId = rule.dao.createDoc(null, 1, 1);
        String title = rule.dao.getDoc(docId).getTitle();
        DocEvents events = new DocEvents(rule.dao);
        assertEquals("javascript:Sheet.create(1,'" + title + "','');", launch(docId, null, null));
        workbookReady();
        assertEquals(Collections.singletonList("Sheet1"), tabs());

        page.setStyles("{\"backgroundColor\":\"\",\"undo\":true,\"redo\":false}");
        idle(100);
        assertTrue(activity.findViewById(R.id.rlUndo).isEnabled());
        assertFalse(activity.findViewById(R.id.rlRedo).isEnabled());
        String edited = EMPTY.replace("\"celldata\":[]", "\"celldata\":[{\"r\":0,\"c\":0,"
                + "\"v\":{\"v\":123,\"ct\":{\"fa\":\"General\",\"t\":\"n\"},\"m\":\"123\"}}]");
        page.setXlsxData(edited);
        Docs doc = rule.dao.getDoc(docId);
        waitFor(() -> rule.dao.readFileJson(doc.getFile()).contains("\"m\":\"123\""));

        // an untitled workbook is named before its first save
        activity.findViewById(R.id.rlSave).performClick();
        InputConfirmPopupView name = (InputConfirmPopupView) AppRule.popup(activity);
        name.getEditText().setText("月报");
        name.getConfirmTextView().performClick();
        idle(100);
        assertEquals("javascript:Sheet.save('application/octet-stream');", js());
        page.setXlsxData(edited);
        byte[] xlsx = getClass().getResourceAsStream("/server/files/blank.xlsx").readAllBytes();
        page.setSheetXlsxSave(Base64.encodeToString(xlsx, Base64.NO_WRAP));
        waitFor(() -> events.types.contains(8002));
        File out = new File(DaoManager.docPath + "user_" + DaoManager.userId + "/月报.xlsx");
        assertArrayEquals(xlsx, Files.readAllBytes(out.toPath()));
        waitFor(() -> rule.dao.getDoc(docId).getStatus() == 1);
        assertEquals("月报", rule.dao.getDoc(docId).getTitle());
        assertTrue(events.types.contains(8001));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedWorkbookOpensWithItsStoredSheets() throws Exception {
        long docId = rule.dao.createDoc("账本", 1, 1);
        rule.dao.updateDoc(docId, new com.google.gson.Gson().fromJson(XlsxPreviewActivityTest.book("房租"),
                com.telririx.doclib.web.xlsx.data.DocData.class), true);
        waitFor(() -> rule.dao.readFileJson(rule.dao.getDoc(docId).getFile()).contains("房租"));
        String create = launch(docId, null, null);
        assertTrue(create, create.startsWith("javascript:Sheet.create(1,'账本','[{\\u0022name\\u0022:\\u0022账目")
                && create.contains("房租"));
    }

    @Test
    public void templateWorkbookComesFromTheServersSheetFile() throws Exception {
        long docId = rule.dao.createDoc(null, 1, 1);
        launch(docId, "templateId", 8);
        waitFor(() -> js().startsWith("javascript:Sheet.create("));
        assertTrue(js(), js().contains("出勤天数"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void importedFileGoesToThePageAndThePickedFileIsRemoved() throws Exception {
        byte[] xlsx = getClass().getResourceAsStream("/server/files/tpl_7.xlsx").readAllBytes();
        File picked = new File(rule.app.getCacheDir(), "收支.xlsx");
        Files.write(picked.toPath(), xlsx);
        long docId = rule.dao.createDoc("收支", 1, 1);
        assertEquals("javascript:Sheet.importData('" + Base64.encodeToString(xlsx, Base64.NO_WRAP) + "','收支');",
                launch(docId, "filePath", picked.getPath()));
        assertFalse(picked.exists());
    }

    @Test
    public void closingWithoutLoginAndGivingUpRecyclesTheDocument() throws Exception {
        long docId = rule.dao.createDoc(null, 1, 1);
        DocEvents events = new DocEvents(rule.dao);
        launch(docId, null, null);
        workbookReady();
        activity.findViewById(R.id.rlClose).performClick();
        ConfirmPopupView login = (ConfirmPopupView) AppRule.popup(activity);
        assertEquals("放弃", login.getCancelTextView().getText().toString());
        login.getCancelTextView().performClick();
        assertEquals(2L, (long) rule.dao.getDoc(docId).getFolderId());
        assertTrue(events.types.contains(8003));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sheetsAreAddedRenamedAndDeleted() throws Exception {
        launch(rule.dao.createDoc(null, 1, 1), null, null);
        workbookReady();
        activity.findViewById(R.id.rlAddSheet).performClick();
        assertEquals("javascript:Sheet.setSheetIndex(1);", js());
        page.setSelectSheet("1");
        idle(400);
        assertEquals(List.of("Sheet1", "Sheet2"), tabs());

        // tapping the active tab opens its menu
        tapTab(1);
        AppRule.popup(activity).findViewById(R.id.tvRename).performClick();
        InputConfirmPopupView name = (InputConfirmPopupView) AppRule.popup(activity);
        name.getEditText().setText("支出");
        name.getConfirmTextView().performClick();
        idle(100);
        assertEquals("javascript:Sheet.setSheetName(1,'支出');", js());
        page.setSheetName("{\"index\":1,\"name\":\"支出\"}");
        page.setXlsxData(EMPTY);
        idle(400);
        assertEquals(List.of("Sheet1", "支出"), tabs());

        tapTab(1);
        AppRule.popup(activity).findViewById(R.id.tvDelete).performClick();
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        idle(100);
        assertEquals("javascript:Sheet.setSheetDelete(1);", js());
        page.setSheetDeleteIndex("1");
        page.setSelectSheet("0");
        page.setXlsxData(EMPTY);
        idle(400);
        assertEquals(List.of("Sheet1"), tabs());
    }

    @Test
    public void thePageReportsFromItsOwnThreadAndTheTabsChangeOnTheMainThread() throws Exception {
        launch(rule.dao.createDoc(null, 1, 1), null, null);
        workbookReady();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recyclerSheets)).getAdapter();
        String two = EMPTY.replace("}}]}", "}},{\"name\":\"Sheet2\",\"row\":100,\"column\":26,\"celldata\":[],"
                + "\"config\":{\"merge\":{},\"rowlen\":{},\"columnlen\":{}}}]}");
        // a workbook of two sheets loaded in the page
        XlsxPreviewActivityTest.fromPage(() -> {
            page.setSheetActive("[1,1]");
            page.setXlsxData(two);
        });
        assertEquals(1, adapter.getItemCount());
        waitFor(() -> tabs().size() == 2);
        // and its second sheet deleted there
        XlsxPreviewActivityTest.fromPage(() -> {
            page.setSheetDeleteIndex("1");
            page.setSelectSheet("0");
        });
        assertEquals(2, adapter.getItemCount());
        idle(400);
        assertEquals(List.of("Sheet1"), tabs());
    }

    @Test
    public void footerToolsReachThePage() throws Exception {
        launch(rule.dao.createDoc(null, 1, 1), null, null);
        workbookReady();
        View footer = activity.findViewById(R.id.xlsxFooter);
        String[][] clicks = {
                {"bold", "Sheet.setBold();"},
                {"size:18", "Sheet.setFontSize(18);"},
                {"border-outside", "Sheet.setRangeBorder('border-outside',1,'#41464b');"},
                {"style:13", "Sheet.setRangeBorder('border-outside',13,'#41464b');"},
                {"merge", "Sheet.setRangeMerge();"},
                {"rowBelow", "Sheet.insertRow(1);"}};
        for (String[] click : clicks) {
            footer.findViewWithTag(click[0]).performClick();
            idle(10);
            assertEquals("javascript:" + click[1], js());
        }
        // the highlight toggles on the selected cell's background
        page.setStyles("{\"backgroundColor\":\"\"}");
        footer.findViewWithTag("background").performClick();
        idle(10);
        assertEquals("javascript:Sheet.setBackgroundColor('#fcf1b4');", js());
        page.setStyles("{\"backgroundColor\":\"#fcf1b4\"}");
        footer.findViewWithTag("background").performClick();
        idle(10);
        assertEquals("javascript:Sheet.setBackgroundColor('');", js());
    }

    @Test
    public void pickedPictureGoesIntoTheCell() throws Exception {
        launch(rule.dao.createDoc(null, 1, 1), null, null);
        workbookReady();
        page.setRangeWH("{\"width\":120.4,\"height\":40.6}");
        activity.findViewById(R.id.xlsxFooter).findViewWithTag("album").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(120, PictureSelectionConfig.getInstance().aspect_ratio_x);
        assertEquals(41, PictureSelectionConfig.getInstance().aspect_ratio_y);

        File png = new File(rule.app.getCacheDir(), "pic.png");
        Files.write(png.toPath(), getClass().getResourceAsStream("/server/covers/tpl_1.png").readAllBytes());
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        media.setCompressPath(png.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        idle(10);
        assertTrue(js(), js().startsWith("javascript:Sheet.setCellImage('data:image/"));
    }

    @Test
    public void zoomLabelFollowsThePinch() throws Exception {
        launch(rule.dao.createDoc(null, 1, 1), null, null);
        TextView scale = activity.findViewById(R.id.tvScale);
        XlsxPreviewActivityTest.fromPage(() -> page.setSheetScale("ScaleBegin"));
        page.setSheetZoom("0.85");
        idle(10);
        assertEquals(View.VISIBLE, scale.getVisibility());
        assertEquals("85%", scale.getText().toString());
        assertEquals("javascript:Sheet.initScale(0.85);", js());
        page.setSheetZoom("1.01");
        idle(10);
        assertEquals("100%", scale.getText().toString());
        page.setSheetScale("ScaleEnd");
        idle(600);
        assertEquals(View.GONE, scale.getVisibility());
    }
}
