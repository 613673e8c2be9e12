/*
 * Drives the signed-in user's screens under Robolectric, with AppRule supplying a local server and
 * signing users in. Personal info shows the user and starts BindingActivity with a type and the
 * current value. BindingActivity checks a mobile or email before binding it on the server and
 * saving the user locally. SettingActivity opens the agreement pages, the cloud settings and
 * account withdrawal. Results are read from started intents, the latest toast and the rule's
 * server, and AppRule.waitFor waits for a screen to finish after a network reply.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.view.ClearEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The signed-in user's screens: account info, binding a mobile or email, and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * withServer gives the rule a local server, whose users the tests read back by token.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    @Test
    public void personalInfoShowsTheUserAndOpensBindingWithTheCurrentValue() throws Exception {
        rule.login("QQ_INFO", "小明");
        // The binding is changed in memory before the screen is built, so the screen shows this
        // email.
        UserContants.userBean.getUser_binding().setEmail("ming@example.com");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

        assertEquals("小明", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        // With no mobile bound, the row shows 去绑定 instead of a number.
        assertEquals("去绑定", ((TextView) activity.findViewById(R.id.tvMobile)).getText().toString());
        assertEquals("ming@example.com", ((TextView) activity.findViewById(R.id.tvEmail)).getText().toString());

        activity.findViewById(R.id.rlMobile).performClick();
        Intent mobile = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), mobile.getComponent().getClassName());
        // Type 1 opens binding for a mobile; the email row below uses type 2.
        assertEquals(1, mobile.getIntExtra("type", 0));
        // No mobile extra is passed when none is bound.
        assertFalse(mobile.hasExtra("mobile"));

        activity.findViewById(R.id.rlEmail).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, email.getIntExtra("type", 0));
        assertEquals("ming@example.com", email.getStringExtra("email"));
        // the name BindingActivity reads
        assertTrue(email.hasExtra("skip"));
    }

    @Test
    public void bindingRefusesABadMobileThenBindsOnTheServer() throws Exception {
        UserBean user = rule.login("QQ_BIND", "小红");
        // skip is false here, unlike the after-login case further down.
        Intent intent = new Intent(rule.app, BindingActivity.class).putExtra("type", 1).putExtra("skip", false);
        BindingActivity activity = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
        ClearEditText etContent = activity.findViewById(R.id.etContent);

        // Eleven digits are still refused, so the check is more than a length test, and the screen
        // stays open.
        etContent.setText("12345678901");
        activity.findViewById(R.id.btnBinding).performClick();
        assertEquals("手机格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        etContent.setText("13800138000");
        activity.findViewById(R.id.btnBinding).performClick();
        // The bind reply arrives asynchronously, and the screen finishes once it succeeds.
        AppRule.waitFor(activity::isFinishing);
        assertEquals("13800138000", rule.server.userByToken(user.getToken()).getUser_binding().getMobile());
        // SharedUtils keeps the user as JSON; parsing it shows that the new mobile was saved there
        // too.
        UserBean kept = new Gson().fromJson(SharedUtils.getUserInfo(rule.app), UserBean.class);
        assertEquals("13800138000", kept.getUser_binding().getMobile());
    }

    @Test
    public void bindingRefusesABadEmailAndBindsAGoodOne() throws Exception {
        UserBean user = rule.login("QQ_MAIL", "小刚");
        Intent intent = new Intent(rule.app, BindingActivity.class).putExtra("type", 2).putExtra("skip", false);
        BindingActivity activity = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
        ClearEditText etContent = activity.findViewById(R.id.etContent);

        etContent.setText("gang@");
        activity.findViewById(R.id.btnBinding).performClick();
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());

        // an ordinary address longer than twenty characters
        etContent.setText("zhang.xiaogang@mail.example.cn");
        activity.findViewById(R.id.btnBinding).performClick();
        AppRule.waitFor(activity::isFinishing);
        assertEquals("zhang.xiaogang@mail.example.cn", rule.server.userByToken(user.getToken()).getUser_binding().getEmail());
        // The in-memory signed-in user is updated as well as the server's copy.
        assertEquals("zhang.xiaogang@mail.example.cn", UserContants.userBean.getUser_binding().getEmail());
    }

    @Test
    public void bindingAfterLoginCanBeSkipped() throws Exception {
        rule.login("QQ_SKIP", "小李");
        // as LoginActivity opens it for a user with no mobile
        Intent intent = new Intent(rule.app, BindingActivity.class).putExtra("type", 1).putExtra("skip", true);
        BindingActivity activity = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
        // A PopupMenu provides a Menu object for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.btnBinding)).getMenu();
        activity.onCreateOptionsMenu(menu);

        // Choosing the skip item finishes the screen without any binding.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_jump));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingOpensTheAgreementPagesAndCloudSetting() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.tvProtocol).performClick();
        Intent protocol = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPreviewActivity.class.getName(), protocol.getComponent().getClassName());
        // The agreement page opens in WebPreviewActivity with a url that carries a name parameter.
        assertTrue(protocol.getStringExtra("url").contains("/pages/userProtocol/userProtocol?name="));
        activity.findViewById(R.id.tvPrivacy).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("/pages/privacy/privacy?"));

        activity.findViewById(R.id.tvCloudSetting).performClick();
        assertEquals(CloudSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalConfirmedRemovesTheAccountAndClearsTheUser() throws Exception {
        UserBean user = rule.login("QQ_GONE", "小王");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.tvWithdraw).performClick();
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        // Withdrawal answers asynchronously, and the screen finishes once it is done.
        AppRule.waitFor(activity::isFinishing);

        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Afterwards the server no longer knows the token, the in-memory and saved users are
        // cleared, and DaoManager.userId is back to 0.
        assertNull(rule.server.userByToken(user.getToken()));
        assertNull(UserContants.userBean);
        assertNull(SharedUtils.getUserInfo(rule.app));
        assertEquals(0, DaoManager.userId);
    }
}
