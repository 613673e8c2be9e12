/*
 * Starts the app the way a user reaches Home: StartActivity with the agreement set waits for its
 * app info and login replies, and HomeActivity is then built from the intent StartActivity
 * started. The tests cover tab switches, the create menu, EventBus messages from the editors, a
 * stale token, an order created over HTTP on the server replacement and found by polling, and the
 * trial reminder. They also cover the maintenance panel, back presses and a spreadsheet shared in
 * through ACTION_SEND. Session state is read or set through UserContants and SharedUtils. The
 * public static helpers start, idle, field, text and next are reused by other tests, as
 * FolderDocActivityTest does with text.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.activity.ReceiveFileActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.ppt.R;
import com.telririx.ppt.fragment.DocFragment;
import com.telririx.ppt.fragment.FolderFragment;
import com.telririx.ppt.fragment.MyFragment;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, reached from the real start (StartActivity with the agreement given), against the server
 * replacement: tabs, the create menu, the editors' events, token refresh, order polling, the trial
 * reminder, the maintenance panel, leaving, and a file shared into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    /** StartActivity (agreement given) until both replies are in, then Home with the intent it sends. */
    public static ActivityController<HomeActivity> start(AppRule rule) {
        // The agreement is stored before StartActivity is built, giving the started-with-agreement
        // path this class tests.
        SharedUtils.setAgreement(rule.app, true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Waits for both replies: the app info in UserContants.appBean and StartActivity's private
        // userLoginBean, read through field.
        AppRule.waitFor(() -> UserContants.appBean != null && field(start, "userLoginBean") != null);
        // Advances the main looper's clock 2000 ms so the steps StartActivity posts after the
        // replies run before its started intent is read.
        idle(2000);
        rule.downloadService();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        downloaded(rule);
        return home;
    }

    /**
     * Home's downloads (the PDF font, the blank templates the app info names) end within the
     * test, their news reaching the main looper at its pace.
     */
    private static void downloaded(AppRule rule) {
        // Done once the font for key 7 is non-empty and, unless app info or its template info is
        // missing, all three blank templates exist; with getTemp() null only the font is needed.
        AppRule.waitFor(() -> !KeyUtils.getJsFont(7, rule.app).isEmpty() && (UserContants.appBean == null
                || UserContants.appBean.getTemp() == null || new File(Config.docTempPath + "blank.pptx").exists()
                && new File(Config.docTempPath + "blank.docx").exists() && new File(Config.docTempPath + "blank.xlsx").exists()));
        // Gives results posted to the main looper by the downloads time to run.
        idle(100);
    }

    public static void idle(long ms) {
        // Advances Robolectric's main looper clock by ms and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * getDeclaredField sees only fields declared on the owner's own class, not inherited ones;
     * reflection failures are rethrown as IllegalStateException.
     */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first shown view under root whose text holds text. */
    public static View text(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case;
        // skipping views that are not shown makes null mean the text is not on screen, which is
        // how the create menu is seen as closed.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) return view;
        }
        return null;
    }

    public static String next(Activity activity) {
        // Null when nothing was started; each call takes the next started intent, so a second call
        // does not see the same one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Checks the header title, the right icon by its resource id, the create menu's visibility,
     * and that only the shown fragment class is not hidden, naming any failing fragment by its
     * simple name.
     */
    private static void assertTab(HomeActivity home, String title, int icon, int fab, Class<? extends Fragment> shown) {
        View header = home.getSupportActionBar().getCustomView();
        assertEquals(title, ((TextView) header.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) header.findViewById(R.id.ivRight)).getDrawable()).getCreatedFromResId());
        assertEquals(fab, home.findViewById(R.id.rfaContainer).getVisibility());
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment.getClass().getSimpleName(), fragment.getClass() != shown, fragment.isHidden());
        }
    }

    @Test
    public void tabsSwitchTheHeaderTheCreateButtonAndTheFragments() {
        ActivityController<HomeActivity> controller = start(rule);
        HomeActivity home = controller.get();
        assertTab(home, "文件", R.mipmap.icon_search, View.VISIBLE, DocFragment.class);

        home.findViewById(R.id.btnFolder).performClick();
        idle(0);
        assertTab(home, "文件夹", R.mipmap.icon_add_folder, View.GONE, FolderFragment.class);
        assertTrue(home.findViewById(R.id.btnFolder).isSelected());

        home.findViewById(R.id.btnMy).performClick();
        idle(0);
        assertTab(home, "我的", R.mipmap.icon_setting_dark, View.GONE, MyFragment.class);

        home.findViewById(R.id.btnClock).performClick();
        idle(0);
        assertTab(home, "文件", R.mipmap.icon_search, View.VISIBLE, DocFragment.class);
        assertFalse(home.findViewById(R.id.btnMy).isSelected());
        // back from another screen: the hidden My tab leaves the title alone
        controller.pause().stop().restart().start().resume();
        assertTab(home, "文件", R.mipmap.icon_search, View.VISIBLE, DocFragment.class);
    }

    @Test
    public void createMenuOpensEachNewDocumentScreen() {
        shadowOf(rule.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = start(rule).get();
        View menu = home.findViewById(R.id.rfaContainer);
        // Labels and screens pair by index: 文档 opens NewWordActivity, and so on down to 手写 and
        // NewDoobleActivity.
        String[] labels = {"文档", "演示", "表格", "PDF", "手写"};
        Class<?>[] screens = {NewWordActivity.class, NewPptxActivity.class, NewXlsxActivity.class,
                NewPdfActivity.class, NewDoobleActivity.class};
        for (int i = 0; i < labels.length; i++) {
            // Each label is off screen before the create button is pressed and again after an
            // entry is chosen; idle(500) moves the clock on before the next round.
            assertNull(text(menu, labels[i]));
            home.findViewById(R.id.rfabtnCreate).performClick();
            text(menu, labels[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
            assertNull(text(menu, labels[i]));
            idle(500);
        }
    }

    @Test
    public void editorSavesAndListUpdatesGoThroughHome() {
        HomeActivity home = start(rule).get();
        long id = rule.dao.createDoc("周报", 1L, 3);
        DocData data = new DocData();
        data.setHtml("<p>本周完成</p>");
        DocEventMsg save = new DocEventMsg();
        // A type-8001 message with save true and data is handled by Home: the wait checks the
        // document's status is 1 and its docs-info describe holds the html's text without tags.
        save.setType(8001);
        save.setDocId(id);
        save.setSave(true);
        save.setDocData(data);
        EventBus.getDefault().post(save);
        AppRule.waitFor(() -> rule.dao.getDoc(id).getStatus() == 1
                && rule.dao.getDocsInfo(id) != null && "本周完成".equals(rule.dao.getDocsInfo(id).getDescribe()));

        RecyclerView docs = home.findViewById(R.id.recyclerDocs);
        // The saved document stays out of the list until a type-8002 message for it arrives, then
        // shows as one row and hides the empty view.
        assertEquals(0, docs.getAdapter().getItemCount());
        DocEventMsg update = new DocEventMsg();
        update.setType(8002);
        update.setDocId(id);
        EventBus.getDefault().post(update);
        AppRule.waitFor(() -> docs.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, home.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void expiredTokenIsRenewedThroughTheSession() throws Exception {
        rule.login("QQ_TOKEN", "小张");
        HomeActivity home = start(rule).get();
        UserContants.userBean.setToken("stale");
        // The stale token is put both in memory and in the stored user info, so neither place
        // holds the good one.
        SharedUtils.setUserInfo(rule.app, new Gson().toJson(UserContants.userBean));

        // any call with the stale token answers 80003: here signing out from the My tab
        home.findViewById(R.id.btnMy).performClick();
        idle(0);
        home.findViewById(R.id.tvSignOut).performClick();
        ((ConfirmPopupView) AppRule.popup(home)).getConfirmTextView().performClick();
        // A renewed token replaces the stale one in memory and in the stored user info, and the
        // server maps it back to the QQ_TOKEN user.
        AppRule.waitFor(() -> !"stale".equals(UserContants.userBean.getToken()));
        UserBean kept = new Gson().fromJson(SharedUtils.getUserInfo(rule.app), UserBean.class);
        assertEquals(UserContants.userBean.getToken(), kept.getToken());
        assertEquals("QQ_TOKEN", rule.server.userByToken(kept.getToken()).getUnionid());
    }

    @Test
    public void paidOrderFoundByPollingGrantsVip() throws Exception {
        rule.login("QQ_SEED_OLD", "老用户");
        HomeActivity home = start(rule).get();
        // The order is created straight over HTTP with the current token, and its number is read
        // from the reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(rule.server.baseUrl()
                + "v1/order/auth/ali/create?id=1&type=1&source=test&tradeType=MWEB").openConnection();
        connection.setRequestProperty("token", UserContants.userBean.getToken());
        String no = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8),
                OrderCreateBean.class).getData().getOrder().getNo();

        OrderEventMsg order = new OrderEventMsg();
        order.setType(6000);
        order.setNo(no);
        EventBus.getDefault().post(order);
        // A type-6000 message with the order number starts polling; the first reply Home keeps has
        // status 0 and grants no VIP yet.
        AppRule.waitFor(() -> field(home, "orderStatusBean") != null);
        assertEquals(0, ((OrderStatusBean) field(home, "orderStatusBean")).getData().getStatus());
        assertNull(UserContants.userBean.getUser_vip());

        assertTrue(rule.server.markOrderPaid(no));
        // After the order is marked paid, 3000 ms of looper time lets the next poll see it; the
        // VIP end time is in seconds, so it is compared with currentTimeMillis / 1000.
        idle(3000);
        AppRule.waitFor(() -> UserContants.userBean.getUser_vip() != null);
        assertTrue(UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000);
        assertTrue(new Gson().fromJson(SharedUtils.getUserInfo(rule.app), UserBean.class).getUser_vip() != null);
    }

    @Test
    public void trialOverRemindsOnceAndLeadsToVip() throws Exception {
        rule.login("QQ_SEED_OLD", "老用户");
        HomeActivity home = start(rule).get();
        idle(0);
        // The reminder shows as the newest popup once Home starts for the QQ_SEED_OLD user;
        // confirming it starts VipRechargeActivity with source T.
        ConfirmPopupView tips = (ConfirmPopupView) AppRule.popup(home);
        assertTrue(text(tips, "您的会员试用已到期") != null);
        tips.getConfirmTextView().performClick();
        Intent vip = shadowOf(home).getNextStartedActivity();
        assertEquals(VipRechargeActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("T", vip.getStringExtra("source"));

        // A second Home for the same user shows no popup, so the reminder appears only once.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(0);
        assertNull(AppRule.popup(again));
    }

    @Test
    public void maintenanceCoversHomeForGuestsOnly() throws Exception {
        // Replaces the app info reply with one carrying a repair description and time, which the
        // panel shows joined by a newline.
        rule.server.route("/v1/app/info", request -> request.send(200, "application/json", ("{\"stateCode\":0,\"data\":{"
                + "\"baseUrl\":\"" + request.base() + "\",\"jsFontUrl\":\"" + request.base() + "files/font.js\",\"periodStamp\":259200,\"v3Code\":{\"qq\":106},\"isV3Cloud\":1,"
                + "\"repair\":0,\"repairDesc\":\"系统升级中\",\"repairTime\":\"22:00-23:00\"}}").getBytes(StandardCharsets.UTF_8)));
        HomeActivity home = start(rule).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlService).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rfaContainer).getVisibility());
        assertEquals("系统升级中\n22:00-23:00", ((TextView) home.findViewById(R.id.tvServiceDesc)).getText().toString());

        // After logging in, a newly built Home hides the panel and shows the create menu.
        rule.login("QQ_REPAIR", "小赵");
        HomeActivity user = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, user.findViewById(R.id.rlService).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.rfaContainer).getVisibility());
    }

    @Test
    public void secondBackWithinFiveSecondsLeaves() {
        HomeActivity home = start(rule).get();
        View menu = home.findViewById(R.id.rfaContainer);
        home.findViewById(R.id.rfabtnCreate).performClick();
        assertTrue(text(menu, "手写") != null);

        // The first back press closes the open create menu and shows the toast; after 5000 ms it
        // counts as a first press again, so it toasts and stays, and the third press moves the
        // task back.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertNull(text(menu, "手写"));
        idle(5000);
        // Clearing toasts makes the next check see only the toast from the second press.
        ShadowToast.reset();
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.dispatchKeyEvent(back);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    @Test
    public void sharedSpreadsheetBecomesADocumentInItsEditor() throws Exception {
        String mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        Intent send = new Intent(Intent.ACTION_SEND).setType(mime);
        // The manifest must resolve an ACTION_SEND of this type to HomeActivity first.
        assertEquals(HomeActivity.class.getName(),
                rule.app.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);
        rule.login("QQ_SHARE", "小王");
        shadowOf(rule.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SharedUtils.setAgreement(rule.app, true);
        File shared = new File(rule.app.getCacheDir(), "月度报表.xlsx");
        Files.write(shared.toPath(), "PK-sheet".getBytes(StandardCharsets.UTF_8));

        send.setClass(rule.app, HomeActivity.class).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // kept from an earlier start's app info
        SharedUtils.setJsFontUrl(rule.app, rule.server.baseUrl() + "files/font.js");
        rule.downloadService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, send).setup().get();
        downloaded(rule);
        // Home forwards the shared stream to ReceiveFileActivity, keeping its type.
        Intent forward = shadowOf(home).getNextStartedActivity();
        assertEquals(ReceiveFileActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(mime, forward.getType());

        ReceiveFileActivity receive = Robolectric.buildActivity(ReceiveFileActivity.class, forward).setup().get();
        assertEquals("月度报表.xlsx", ((TextView) receive.findViewById(R.id.tvFileName)).getText().toString());
        receive.findViewById(R.id.btnOpen).performClick();
        // Opening the file creates a type-1 document titled without the extension, copies the
        // bytes under its root file's base path and starts XlsxEditorActivity with that path;
        // Home's list then gains its row.
        Docs doc = rule.dao.getDocByTitle("月度报表", KeyUtils.getDocTypes(1));
        assertEquals(1, doc.getType());
        Intent editor = shadowOf(receive).getNextStartedActivity();
        assertEquals(XlsxEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals((long) doc.getID(), editor.getLongExtra("docId", 0));
        String copy = doc.getFile().getRootFile().getBasePath() + "月度报表.xlsx";
        assertEquals(copy, editor.getStringExtra("filePath"));
        assertEquals("PK-sheet", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));
        assertTrue(receive.isFinishing());
        RecyclerView docs = home.findViewById(R.id.recyclerDocs);
        AppRule.waitFor(() -> docs.getAdapter().getItemCount() == 1);
    }
}
