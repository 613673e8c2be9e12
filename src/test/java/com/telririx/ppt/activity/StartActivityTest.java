/*
 * Launches StartActivity through the package manager's launch intent, after first checking that
 * this intent resolves to it, and follows both the first-start agreement dialog and the
 * later-start path to Home. Prefs set through SharedUtils before launch choose the path: the
 * agreement flag, the base URLs and the stored user. Time is driven on the main looper: idle
 * advances shadow time by a fixed span, while AppRule.waitFor polls for replies from the rule's
 * server. Results are read back from prefs, from UserContants' static beans and from the next
 * started intent.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.telririx.AppRule;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.view.AgreementView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (the manifest's launcher): the agreement on the first start, app info and the start
 * sync with the server replacement, then Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Asserting the launch intent's component ties every test to the manifest's launcher entry, so
     * a different launcher fails here instead of testing another screen.
     */
    private StartActivity launch() {
        Intent intent = rule.app.getPackageManager().getLaunchIntentForPackage(rule.app.getPackageName());
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper's tasks that fall due within the next ms milliseconds of shadow time,
     * which is how the fixed delays before Home are reached without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstStartRefusedClosesWithoutSavingTheAgreement() {
        StartActivity start = launch();
        assertTrue(AppRule.popup(start) instanceof AgreementView);

        // Refusing finishes the activity and leaves the agreement flag false; idling 3000 ms, past
        // both delays seen in the other tests, shows that no Home start was queued.
        start.findViewById(R.id.tvAgreeNo).performClick();
        assertTrue(start.isFinishing());
        assertFalse(SharedUtils.getAgreement(rule.app));
        idle(3000);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void firstStartAcceptedStoresTheAppInfoAndOpensHomeWithinASecond() {
        StartActivity start = launch();
        // Taken before the tap, so the elapsed shadow time below is measured from the moment of
        // agreeing.
        long agreed = SystemClock.uptimeMillis();
        start.findViewById(R.id.tvAgreeYes).performClick();
        assertTrue(SharedUtils.getAgreement(rule.app));

        AppRule.waitFor(start::isFinishing);
        // 1 s after agreeing, or 200 ms after the start reply when that comes first
        assertTrue(SystemClock.uptimeMillis() - agreed <= 1020);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The app info can be stored after Home is started, so it is awaited separately before
        // checking the prefs filled from it: the base URL becomes the test server's, along with
        // the period stamp and the blank document name.
        AppRule.waitFor(() -> UserContants.appBean != null);
        assertEquals(rule.server.baseUrl(), SharedUtils.getBaseUrl(rule.app));
        assertEquals(259200, SharedUtils.getPeriodStamp(rule.app));
        assertEquals("blank.docx", SharedUtils.getWpsDocxName(rule.app));
    }

    @Test
    public void agreementPagesOpenInTheWebPreview() {
        StartActivity start = launch();
        start.findViewById(R.id.tvAgreement).performClick();
        Intent agreement = shadowOf(start).getNextStartedActivity();
        assertEquals(WebPreviewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("服务协议", agreement.getStringExtra("title"));
        // Both links start the web preview as type 1 with a fixed title, so the page's own title
        // is not used there.
        assertEquals(1, agreement.getIntExtra("type", 0));
        assertTrue(agreement.getStringExtra("url").contains("/pages/userProtocol/userProtocol?name=PPT制作"));

        start.findViewById(R.id.tvPolicies).performClick();
        Intent policies = shadowOf(start).getNextStartedActivity();
        assertEquals("隐私政策", policies.getStringExtra("title"));
        assertTrue(policies.getStringExtra("url").contains("/pages/privacy/privacy?name=PPT制作&a=a1&v=v1"));
        // the dialog stays until the user decides
        assertTrue(AppRule.popup(start).isShow());
    }

    @Test
    public void laterStartRefreshesTheUserFromTheServerThenOpensHome() throws Exception {
        // The stored user gets an old nickname and the in-memory bean is cleared, so only a
        // refresh from the server can restore the server's nickname; both the bean and the
        // re-saved prefs JSON are checked.
        UserBean user = rule.login("QQ_LATER", "小李");
        user.setNickname("旧名字");
        SharedUtils.setUserInfo(rule.app, new Gson().toJson(user));
        UserContants.userBean = null;
        SharedUtils.setAgreement(rule.app, true);

        long created = SystemClock.uptimeMillis();
        StartActivity start = launch();
        // With the agreement already stored, no dialog is shown.
        assertNull(AppRule.popup(start));
        AppRule.waitFor(start::isFinishing);
        // Home must open within 2020 ms of launch, even though the server answers here.
        assertTrue(SystemClock.uptimeMillis() - created <= 2020);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        AppRule.waitFor(() -> UserContants.userBean != null && UserContants.appBean != null);
        assertEquals("小李", UserContants.userBean.getNickname());
        assertEquals("小李", new Gson().fromJson(SharedUtils.getUserInfo(rule.app), UserBean.class).getNickname());
    }

    @Test
    public void laterStartOpensHomeAfterTwoSecondsWhenTheServerIsUnreachable() {
        SharedUtils.setAgreement(rule.app, true);
        // Both base URLs point at port 1 on the loopback address, so the start requests get no
        // answer and only the two-second delay leads to Home.
        SharedUtils.setRedisBaseUrl(rule.app, "http://127.0.0.1:1/");
        SharedUtils.setBaseUrl(rule.app, "http://127.0.0.1:1/");
        long created = SystemClock.uptimeMillis();
        StartActivity start = launch();
        // Idles until 1999 ms after the time taken before launch; for example, if launching used 5
        // ms, this idles 1994 ms. The activity is then one millisecond short of two seconds, and
        // the next 100 ms crosses the mark.
        idle(created + 1999 - SystemClock.uptimeMillis());
        assertFalse(start.isFinishing());
        idle(100);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartForgetsABannedUser() throws Exception {
        // After logging in with the seeded banned account, the start clears the stored user info,
        // and the activity is still finishing once two seconds have been idled.
        rule.login("QQ_SEED_BANNED", "封禁用户");
        SharedUtils.setAgreement(rule.app, true);
        StartActivity start = launch();
        AppRule.waitFor(() -> SharedUtils.getUserInfo(rule.app) == null);
        idle(2000);
        assertTrue(start.isFinishing());
    }
}
