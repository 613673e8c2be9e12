/*
 * Drives LoginActivity under Robolectric with AppRule's server and checks what a finished login
 * leaves behind: the static UserContants.userBean, its Gson copy in SharedUtils, the user row in
 * the DAO and the next started activity. The QQ test clicks the QQ row three times to pass the
 * gates in order: agreement unticked, QQ package absent, then the real login. The WeChat test
 * pauses the screen, delivers WeChat's response through WXEntryActivity via weChatAnswers, then
 * resumes it, because the answer is only acted on at resume.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.gson.Gson;
import com.telririx.AppRule;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Login with QQ (through the QQ SDK stand-in) and with WeChat (its answer through WXEntryActivity),
 * against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each test gets a fresh rule with its own server; rule.server, rule.app and rule.dao below
     * all come from it.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    @Test
    public void qqLoginKeepsTheUserAndOpensBindingWithoutAMobile() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.rlQQ).performClick();
        // The agreement check comes before the install check, so with neither met only the
        // agreement toast shows.
        assertEquals("请先同意协议后登录", ShadowToast.getTextOfLatestToast());
        // Ticks the agreement so the next click gets past the first gate and stops at the install
        // check.
        activity.findViewById(R.id.llUserAgree).performClick();
        activity.findViewById(R.id.rlQQ).performClick();
        assertEquals("手机没有安装QQ", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the package registered, the third click gets past both checks and starts the login.
        install("com.tencent.mobileqq");
        activity.findViewById(R.id.rlQQ).performClick();
        // login → user info → union id, then the server's login
        AppRule.waitFor(activity::isFinishing);

        UserBean user = UserContants.userBean;
        assertTrue(user.getUnionid().startsWith("UID_"));
        assertEquals("qq", user.getUserType());
        // The server must map the token the app kept to the same union id.
        assertEquals(user.getUnionid(), rule.server.userByToken(user.getToken()).getUnionid());
        // The stored preference must equal a fresh Gson serialisation of the in-memory bean, so
        // both copies agree field for field.
        assertEquals(new Gson().toJson(user), SharedUtils.getUserInfo(rule.app));
        // DaoManager.userId must be the ID of the local row found by the user's union id.
        assertEquals(DaoManager.userId, (long) rule.dao.findUser(user.getUnionid()).getID());
        // The finished QQ login starts BindingActivity with type 1 and skip set.
        Intent binding = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals(1, binding.getIntExtra("type", 0));
        assertTrue(binding.getBooleanExtra("skip", false));
    }

    @Test
    public void weChatAnswerReachesTheLoginOnResume() {
        install("com.tencent.mm");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.llUserAgree).performClick();

        // the user turns the request down in WeChat
        activity.findViewById(R.id.rlWX).performClick();
        // Pausing stands for leaving the app for WeChat; the answer arrives while LoginActivity is
        // paused.
        controller.pause();
        // WXEntryActivity finishes itself once it has handed the answer on.
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        // The cancellation only shows on resume: toast and still-null user are checked after it.
        controller.resume();
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertNull(UserContants.userBean);

        activity.findViewById(R.id.rlWX).performClick();
        controller.pause();
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1").isFinishing());
        // A successful answer leaves the code in UserContants.wxCode before resume; the login
        // consumes it on resume and clears it, as checked after the wait.
        assertEquals("wx-code-1", UserContants.wxCode);
        controller.resume();
        AppRule.waitFor(activity::isFinishing);

        UserBean user = UserContants.userBean;
        assertEquals("wx", user.getUserType());
        assertNull(UserContants.wxCode);
        assertEquals(new Gson().toJson(user), SharedUtils.getUserInfo(rule.app));
        assertFalse(rule.dao.findUser(user.getUnionid()) == null);
    }

    /** WeChat's answer to the app's SendAuth request, sent to the app's entry as WeChat does. */
    private WXEntryActivity weChatAnswers(int errCode, String code) {
        // Writes the response into a Bundle as the SDK's Resp serialises itself, then wraps it in
        // the Args MMessageActV2 sends.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "WordLine";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = rule.app.getPackageName();
        // The content names the app's WX_APP_ID so the message addresses this app.
        args.content = "weixin://sendresp?appid=" + CommonUtils.WX_APP_ID;
        args.bundle = bundle;
        // Clears queued intents so the one read after send is the one send started.
        shadowOf(rule.app).clearNextStartedActivities();
        assertTrue(MMessageActV2.send(rule.app, args));
        Intent intent = shadowOf(rule.app).getNextStartedActivity();
        // WXEntryActivity is built from that intent; setup runs its handling of the answer.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** The pay and login apps the app looks for (ValidateUtils). */
    static void install(String packageName) {
        // A minimal PackageInfo registered with Robolectric's package manager, enough for lookups
        // by package name to find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A single signature is given so code reading the signatures sees a non-empty array.
        info.signatures = new Signature[]{new Signature("3082")}; // not the real app's
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
