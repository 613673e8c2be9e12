/*
 * Runs the app's ApiAskService against a local AppServer started for each test and stopped after
 * it. setUp points the app's context at the server, builds an OkHttp client whose interceptor
 * reads UserContants.userBean at each request to set the token header, and then fetches app info
 * from the redis base URL. The base URL, period stamp, version and cloud flag from that app info
 * are stored in SharedUtils, so every later api() call goes to the base URL the server returned.
 * Tests switch the logged-in user by setting the shared userBean, which changes the token sent on
 * the next call. userBean is cleared before and after each test.
 */
package com.telririx.doclib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telririx.doclib.bean.AppBean;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.VipBean;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.server.AppServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The app's ApiAskService against the server replacement, pointed at it as the start does. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplacementTest {

    /**
     * These fields are set in setUp before each test: the server, the app context it is pointed
     * at, and the client shared by every ApiAskService.
     */
    private AppServer server;
    private Context context;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        context = RuntimeEnvironment.getApplication();
        server.pointApp(context);
        // userBean is cleared before the app-info call, so that call goes out with an empty token
        // header.
        UserContants.userBean = null;
        // the token header as BaseActivity's interceptor adds it
        client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .addHeader("token", UserContants.userBean != null ? UserContants.userBean.getToken() : "").build())).build();
        // StartActivity asks the redis base for the app info and keeps its baseUrl
        AppBean app = api(SharedUtils.getRedisBaseUrl(context)).appInfo("telririx.doc").execute().body().getData();
        // api() reads this stored base URL, so every call after setUp goes wherever the app info
        // pointed; the first test checks that this is the server's own base URL.
        SharedUtils.setBaseUrl(context, app.getBaseUrl());
        SharedUtils.setPeriodStamp(context, app.getPeriodStamp());
        SharedUtils.setVersion(context, app.getV3Code().getQq());
        SharedUtils.setCould(context, app.getIsV3Cloud());
        // The app info is kept globally; the first test reads its repair value and template URL
        // from here.
        UserContants.appBean = app;
    }

    @After
    public void tearDown() {
        // userBean is cleared so that a login from this test is not seen by the next one.
        UserContants.userBean = null;
        server.stop();
    }

    /**
     * Builds a fresh Retrofit service over the shared client on each call; because the interceptor
     * reads userBean per request, changing userBean between calls changes the token sent.
     */
    private ApiAskService api(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .client(client).build().create(ApiAskService.class);
    }

    private ApiAskService api() {
        return api(SharedUtils.getBaseUrl(context));
    }

    /**
     * Logs in with the given unionid and stores the returned user in userBean, so later calls
     * carry that user's token.
     */
    private UserBean qqLogin(String unionid) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("unionid", unionid);
        params.put("nickname", "小明");
        params.put("imgUrl", server.baseUrl() + "covers/avatar.png");
        params.put("userType", "qq");
        params.put("source", "PPT制作①QQ");
        UserBean user = api().userLogin("docthree", params).execute().body().getData();
        UserContants.userBean = user;
        return user;
    }

    @Test
    public void appInfoPointsTheAppAtTheServer() throws Exception {
        assertEquals(server.baseUrl(), SharedUtils.getBaseUrl(context));
        assertTrue(SharedUtils.getPeriodStamp(context) > 0);
        assertTrue(SharedUtils.getVersion(context) >= UserContants.initVerCode);
        assertEquals(1, SharedUtils.getCould(context));
        assertNotEquals(0, UserContants.appBean.getRepair());
        String xlsx = UserContants.appBean.getTemp().getXlsxUrl();
        assertTrue(xlsx.startsWith(server.baseUrl()));
        byte[] file = client.newCall(new Request.Builder().url(xlsx).build()).execute().body().bytes();
        // The first two bytes of an xlsx file are PK, the ZIP signature, which shows the template
        // URL serves a real workbook.
        assertEquals("PK", new String(file, 0, 2));
    }

    @Test
    public void loginTokenGuardsAuthCallsUntilQuit() throws Exception {
        UserBean user = qqLogin("QQ_TEST_NEW");
        assertEquals(1, user.getStatus());
        assertFalse(user.getToken().isEmpty());
        // The creation time must be within 60 seconds of now; dividing by 1000 turns milliseconds
        // into the seconds that dateToTimestamp is compared with.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - TimeUtils.dateToTimestamp(user.getCreateTime())) < 60);
        assertNull(user.getUser_vip());

        Map<String, String> mobile = new HashMap<>();
        mobile.put("mobile", "13912345678");
        // With an empty token, binding is refused with 80003; restoring the user gives 0.
        UserContants.userBean = null;
        assertEquals(80003, api().userBinding(mobile).execute().body().getStateCode());
        UserContants.userBean = user;
        assertEquals(0, api().userBinding(mobile).execute().body().getStateCode());

        Map<String, String> session = new HashMap<>();
        session.put("unionid", user.getUnionid());
        session.put("userType", "qq");
        // A session lookup by unionid returns the same user, now carrying the bound mobile number.
        UserBean stored = api().userSession("docthree", session).execute().body().getData();
        assertEquals(user.getId(), stored.getId());
        assertEquals("13912345678", stored.getUser_binding().getMobile());

        assertEquals(0, api().userQuit().execute().body().getStateCode());
        // After quit, the same token is refused with 80003 again.
        assertEquals(80003, api().userBinding(mobile).execute().body().getStateCode());
    }

    @Test
    public void vipTemplateIsRefusedToAUserPastTheTrial() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", "1");
        params.put("page", "1");
        params.put("num", "40");
        List<TemplateBean> templates = api().templateSuimiLists(params).execute().body().getData();
        // The loop keeps the last VIP and the last free template among the first 40 of category 1;
        // the list must hold at least one of each, or the later getId calls throw
        // NullPointerException.
        TemplateBean vip = null, free = null;
        for (TemplateBean template : templates) {
            if (template.getIsVip() == 1) {
                vip = template;
            } else {
                free = template;
            }
        }
        qqLogin("QQ_SEED_OLD"); // seed user made in 2023, never paid
        // For this user the VIP template is refused with a nonzero code, while the free template
        // still gets a download URL on the server.
        assertNotEquals(0, api().templateDownUrl(vip.getId()).execute().body().getStateCode());
        String url = api().templateDownUrl(free.getId()).execute().body().getData().getTemplate().getTempFileUrl();
        assertTrue(url.startsWith(server.baseUrl()));

        // This second login replaces userBean, so the next call carries the new user's token.
        qqLogin("QQ_TEST_TRIAL"); // made now: within the trial period
        assertEquals(0, api().templateDownUrl(vip.getId()).execute().body().getStateCode());
    }

    @Test
    public void orderStaysUnpaidUntilMarkedPaid() throws Exception {
        UserBean user = qqLogin("QQ_SEED_OLD");
        VipBean year = null;
        // Keeps the last plan whose type is 6 as year; it stays null if no such plan exists.
        for (VipBean plan : api().viplists("docthree").execute().body().getData()) {
            if (plan.getType() == 6) {
                year = plan;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + year.getId());
        params.put("type", "1");
        params.put("source", "PPT制作①QQS");
        params.put("tradeType", "MWEB");
        OrderCreateBean.DataBean order = api().orderCreate("ali", params).execute().body().getData();
        assertTrue(order.getPay().getUrl().startsWith(server.baseUrl()));
        String no = order.getOrder().getNo();
        // A new order has status 0 until the server marks it paid.
        assertEquals(0, api().orderStatus(no).execute().body().getData().getStatus());

        assertTrue(server.markOrderPaid(no));
        OrderStatusBean.DataBean paid = api().orderStatus(no).execute().body().getData();
        assertEquals(1, paid.getStatus());
        assertEquals(1, paid.getType());
        assertEquals(year.getId(), paid.getUserVip().getVipId());
        // The VIP end time, in seconds, must be more than 300 days from now: 300 × 86400 =
        // 25,920,000 seconds, and the L keeps this sum in long arithmetic.
        assertTrue(paid.getUserVip().getVipEndTime() > System.currentTimeMillis() / 1000 + 300 * 86400L);
        // The server's stored user for this token must carry the same VIP end time as the order
        // status reports.
        assertEquals(paid.getUserVip().getVipEndTime(), server.userByToken(user.getToken()).getUser_vip().getVipEndTime());
    }
}
