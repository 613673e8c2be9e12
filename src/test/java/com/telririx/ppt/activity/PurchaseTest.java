/*
 * Exercises buying under Robolectric. vipPayPage walks VipRemindActivity to VipRechargeActivity,
 * feeds its web page the server's plans and fires the page's JavaScript callbacks until
 * WebPayActivity is started with the order number and pay URL. The WebPayActivity tests then drive
 * the WebView client by hand, overriding app-scheme URLs and reporting finished status pages, and
 * wait for the activity's private orderStatusBean, read through field. Every test starts logged in
 * as the seeded old user with the WeChat pay page preset; onOrder collects EventBus order events
 * once a test registers this instance.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.utils.EncodingUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying VIP (VipRemindActivity → VipRechargeActivity and its page) or a template (OrderActivity),
 * and paying in WebPayActivity, against the server replacement whose orders stay unpaid unless the
 * test marks them paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Prefix of the order status page; the test appends the order number and "&v=v3" to get the
     * URL WebPayActivity loads once the user confirms payment.
     */
    private static final String STATUS_PAGE = "https://m.orderpages.example/pages/order/status?no=";

    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Entries of the form "type:no" added by onOrder; stays empty unless a test registers this
     * instance on EventBus.
     */
    private final List<String> orderEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // what the start stores from the app info
        SharedUtils.setWxPayUrl(rule.app, rule.server.baseUrl() + "pages/wxpay/wxpay");
        // Every test starts from this login; the refusal test later ages and then removes it.
        rule.login("QQ_SEED_OLD", "老用户");
    }

    @Subscribe
    public void onOrder(OrderEventMsg msg) {
        // An event of type 6000 for order "A1" adds "6000:A1".
        orderEvents.add(msg.getType() + ":" + msg.getNo());
    }

    @Test
    public void vipPlanChosenInThePageOpensItsWeChatPayPage() {
        LoginActivityTest.install("com.tencent.mm");
        Intent pay = vipPayPage("wx");
        String no = pay.getStringExtra("no");
        assertEquals("订单支付", pay.getStringExtra("title"));
        // The WeChat URL is the wxpay page stored in setUp with the server's pay/wx?no=… URL,
        // URI-encoded, as its payUrl parameter.
        assertEquals(rule.server.baseUrl() + "pages/wxpay/wxpay?payUrl="
                + EncodingUtils.encodeURIComponent(rule.server.baseUrl() + "pay/wx?no=" + no), pay.getStringExtra("url"));
    }

    @Test
    public void unpaidOrderAfterWeChatLeavesVipAsItWas() throws Exception {
        LoginActivityTest.install("com.tencent.mm");
        Intent pay = vipPayPage("wx");
        String no = pay.getStringExtra("no");
        // The controller is kept so the activity can be paused and resumed like a trip to WeChat
        // and back.
        ActivityController<WebPayActivity> controller = Robolectric.buildActivity(WebPayActivity.class, pay).setup();
        WebPayActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.webPay);
        // Setup loads the intent's url straight into the WebView.
        assertEquals(pay.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        // the pay page hands over to WeChat; the user comes back and says it is paid
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=" + no));
        assertEquals("weixin://wap/pay?prepayid=" + no, shadowOf(activity).getNextStartedActivity().getDataString());
        // Returning after the pause shows a confirm popup; confirming it loads the status page.
        controller.pause().resume();
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        String statusUrl = STATUS_PAGE + no + "&v=v3";
        assertEquals(statusUrl, shadowOf(web).getLastLoadedUrl());
        // Registered only now so orderEvents holds just what follows the status page.
        EventBus.getDefault().register(this);
        // Reporting the status page as finished starts the activity's status query; the wait polls
        // until the private field is filled.
        shadowOf(web).getWebViewClient().onPageFinished(web, statusUrl);
        AppRule.waitFor(() -> field(activity, "orderStatusBean") != null);

        // The server leaves orders unpaid unless marked, so status is 0 and the user's VIP stays
        // null in memory and in the stored copy.
        assertEquals(0, ((OrderStatusBean) field(activity, "orderStatusBean")).getData().getStatus());
        assertNull(UserContants.userBean.getUser_vip());
        assertNull(new Gson().fromJson(SharedUtils.getUserInfo(rule.app), UserBean.class).getUser_vip());
        // Exactly one event, type 6000, for this order.
        assertEquals("[6000:" + no + "]", orderEvents.toString());
    }

    @Test
    public void alipayPageLeadsToTheStatusPageAndPollingGrantsThePlanOncePaid() throws Exception {
        // HomeActivity is started first because it also queries the order status; its
        // orderStatusBean is checked once the order is paid.
        HomeActivity home = HomeActivityTest.start(rule).get();
        LoginActivityTest.install("com.eg.android.AlipayGphone");
        Intent pay = vipPayPage("ali");
        String no = pay.getStringExtra("no");
        // For Alipay the pay URL is the server's pay/ali URL itself, not wrapped like WeChat's.
        assertEquals(rule.server.baseUrl() + "pay/ali?no=" + no, pay.getStringExtra("url"));
        WebPayActivity activity = Robolectric.buildActivity(WebPayActivity.class, pay).setup().get();
        WebView web = activity.findViewById(R.id.webPay);
        String alipay = "alipays://platformapi/startapp?appId=20000067&orderNo=" + no;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, alipay));
        assertEquals(alipay, shadowOf(activity).getNextStartedActivity().getDataString());

        // back from Alipay, the pay page's 支付完成 link is followed, still unpaid
        String page;
        // Fetches the pay page from the server; the \A delimiter makes the whole stream one token.
        try (Scanner scanner = new Scanner(new URL(pay.getStringExtra("url")).openStream(), "UTF-8")) {
            page = scanner.useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">支付完成</a>").matcher(page);
        assertTrue(page, link.find());
        // The href is HTML-escaped, so &amp; is turned back into & before it is reported as the
        // finished page.
        shadowOf(web).getWebViewClient().onPageFinished(web, link.group(1).replace("&amp;", "&"));
        // Both the pay screen and the home screen must have fetched a status before the unpaid
        // state is checked.
        AppRule.waitFor(() -> field(activity, "orderStatusBean") != null && field(home, "orderStatusBean") != null);
        assertEquals(0, ((OrderStatusBean) field(activity, "orderStatusBean")).getData().getStatus());
        assertNull(UserContants.userBean.getUser_vip());

        // After marking the order paid, the home screen's polling sees status 1 and the user gains
        // the plan.
        assertTrue(rule.server.markOrderPaid(no));
        AppRule.waitFor(() -> UserContants.userBean.getUser_vip() != null);
        assertEquals(1, ((OrderStatusBean) field(home, "orderStatusBean")).getData().getStatus());
        // Plan 2 is the quarterly plan chosen in vipPayPage; its end time, in seconds, must lie
        // after now.
        assertEquals(2, UserContants.userBean.getUser_vip().getVipId());
        assertTrue(UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000);
        UserBean saved = new Gson().fromJson(SharedUtils.getUserInfo(rule.app), UserBean.class);
        assertEquals(2, saved.getUser_vip().getVipId());
    }

    @Test
    public void purchaseIsRefusedWithoutLoginOrAFreshLoginOrThePayApp() {
        VipRechargeActivity activity = Robolectric.buildActivity(VipRechargeActivity.class).setup().get();

        // a login older than a day
        UserContants.userBean.setTimestamp(System.currentTimeMillis() / 1000 - 86400);
        // executeCallback takes a name and a value, as the page's JavaScript calls it.
        activity.executeCallback("vipBtn", "click");
        // Runs the main looper so the posted popup is shown before it is read.
        idle();
        assertTrue(texts(AppRule.popup(activity)).contains("您的登录已过期，请重新登录"));
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // fresh login, Alipay (the default way) not installed
        UserContants.userBean.setTimestamp(System.currentTimeMillis() / 1000);
        activity.executeCallback("vipBtn", "click");
        idle();
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());

        // no login
        UserContants.userBean = null;
        SharedUtils.setUserInfo(rule.app, null);
        activity.executeCallback("vipBtn", "click");
        idle();
        assertTrue(texts(AppRule.popup(activity)).contains("您未登录，请先进行登录"));
        // Idles again after the popup: nothing is started until the user confirms.
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void templateOrderOpensThePayPageOfTheChosenWay() {
        LoginActivityTest.install("com.eg.android.AlipayGphone");
        TemplateBean template = new TemplateBean();
        template.setId(3);
        template.setName("产品营销方案");
        // The price is shown as "¥" followed by 9.9.
        template.setPrice(9.9f);
        template.setImgUrl(rule.server.baseUrl() + "covers/tpl_3.png");
        Intent intent = new Intent(rule.app, OrderActivity.class);
        intent.putExtra("template", template);
        intent.putExtra("type", 2);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertEquals("¥9.9", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        // Alipay is preselected: its icon is ico_selected and WeChat's is ico_select.
        assertEquals(R.mipmap.ico_selected, resOf(activity, R.id.ivalipaySelect));
        assertEquals(R.mipmap.ico_select, resOf(activity, R.id.ivWeixinSelect));

        activity.findViewById(R.id.rlWeixinSelect).performClick();
        assertEquals(R.mipmap.ico_selected, resOf(activity, R.id.ivWeixinSelect));
        activity.findViewById(R.id.btnPay).performClick();
        // WeChat is chosen but not installed, so paying only gives a toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.rlAlipaySelect).performClick();
        activity.findViewById(R.id.btnPay).performClick();
        // Order creation goes through the server, so the started intent is polled for.
        Intent pay = awaitStarted(activity);
        assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(rule.server.baseUrl() + "pay/ali?no=" + pay.getStringExtra("no"), pay.getStringExtra("url"));
    }

    /**
     * From the members-only notice to VIP purchase: the page gets the server's plans, the user
     * picks the quarterly plan (id 2) and a pay way, and buys; returns the pay page's intent.
     */
    private Intent vipPayPage(String payWay) {
        VipRemindActivity remind = Robolectric.buildActivity(VipRemindActivity.class).setup().get();
        remind.findViewById(R.id.btnRecharge).performClick();
        Intent recharge = shadowOf(remind).getNextStartedActivity();
        // The notice passes source "TP" on to the recharge screen.
        assertEquals("TP", recharge.getStringExtra("source"));

        VipRechargeActivity activity = Robolectric.buildActivity(VipRechargeActivity.class, recharge).setup().get();
        WebView web = activity.findViewById(R.id.webPay);
        assertEquals("file:///android_asset/vip.html", shadowOf(web).getLastLoadedUrl());
        // The plans come from the server; waiting for them before reporting the page finished lets
        // setVipInfo include them.
        AppRule.waitFor(() -> UserContants.listVips != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/vip.html");
        idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:VIPHandle.setVipInfo('{\"nickname\":\"老用户\""));
        // The quarterly plan, id 2, costs 45.0.
        assertTrue(js, js.contains("\"id\":2,\"price\":45.0,\"unit\":\"季\",\"tempNum\":15,\"tempType\":0,\"idname\":\"other\",\"name\":\"季度会员\""));

        // Plan, then pay way, then the buy click, in the order the page sends them.
        activity.executeCallback("vipId", "2");
        activity.executeCallback("payWay", payWay);
        activity.executeCallback("vipBtn", "click");
        Intent pay = awaitStarted(activity);
        assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
        assertNotNull(pay.getStringExtra("no"));
        return pay;
    }

    private static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps
        // what the poll found instead of polling again.
        AppRule.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void idle() {
        // Runs the main looper's tasks due within 200 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static int resOf(Activity activity, int id) {
        // The resource id Robolectric records for the ImageView's drawable.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A TextView gives its text plus a newline, a ViewGroup its children's texts depth-first, any
     * other view "". A popup with a title and a message TextView gives "title\nmessage\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself; a field declared in a
            // superclass fails and comes out as IllegalStateException.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
