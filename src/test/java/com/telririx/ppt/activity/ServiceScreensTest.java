/*
 * Starts the web page, customer service, feedback and cloud setting activities under Robolectric
 * with the intents or prefs their callers use. It then drives their views and checks toasts,
 * started intents, stored prefs and the feedback the rule's server keeps. installQQ changes the
 * shadow package manager, so the chat-link branch can be seen both with and without the package.
 * request builds the minimal WebResourceRequest that the web view client's
 * shouldOverrideUrlLoading reads. Tests that depend on server replies poll with AppRule.waitFor
 * instead of idling a fixed time.
 */
package com.telririx.ppt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.telririx.AppRule;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.ppt.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page screen, customer service, feedback and the cloud setting, each started as its
 * caller starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    /**
     * JUnit applies the rule around every test; its app is the context the intents target, and its
     * server is read back for the kept feedback.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Registers a package under the QQ package name with the shadow package manager, so an
     * installed-package check finds it; before this call that check fails, which is the first
     * branch the chat-link test covers.
     */
    private void installQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(rule.app.getPackageManager()).installPackage(qq);
    }

    /**
     * A main-frame GET request for the given url with no headers, which is all the tests need to
     * call the client's shouldOverrideUrlLoading directly rather than navigating.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * setup() creates, starts and resumes the activity; the title extra is added only when not
     * null, so the type 0 case runs with no title at all.
     */
    private WebPreviewActivity webPreview(String title, int type) {
        // as MyFragment's about row and the agreement links send it
        Intent intent = new Intent(rule.app, WebPreviewActivity.class)
                .putExtra("url", "http://m.docsite.example/pages/about/about").putExtra("type", type);
        if (title != null) {
            intent.putExtra("title", title);
        }
        return Robolectric.buildActivity(WebPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void webPreviewLoadsTheUrlAndTakesThePageTitleOnlyForType0() {
        // With type 1 the title extra wins, so a title later reported by the page leaves the
        // action bar unchanged; with no title and type 0 the page's title is taken instead.
        WebPreviewActivity about = webPreview("关于我们", 1);
        WebView webView = about.findViewById(R.id.webPreview);
        assertEquals("http://m.docsite.example/pages/about/about", shadowOf(webView).getLastLoadedUrl());
        // Fires the chrome client's title callback directly, as a loaded page would.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "页面标题");
        assertEquals("关于我们", about.getSupportActionBar().getTitle().toString());

        WebPreviewActivity page = webPreview(null, 0);
        WebView pageView = page.findViewById(R.id.webPreview);
        shadowOf(pageView).getWebChromeClient().onReceivedTitle(pageView, "隐私政策");
        assertEquals("隐私政策", page.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void webPreviewHandsQQChatLinksToQQ() {
        WebPreviewActivity activity = webPreview("客服", 1);
        WebView webView = activity.findViewById(R.id.webPreview);
        String link = "http://wpa.qq.com/msgrd?v=3&uin=10000001";

        // Returning true means the web view does not load the link itself; with the package absent
        // only the not-installed toast appears and nothing is started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(link)));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        installQQ();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(link)));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The uin value of the web link, 10000001, is carried into the chat URI, and the other
        // link parameters are dropped.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000001", chat.getDataString());
        // other links load in the page
        assertFalse(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, request("http://m.docsite.example/a")));
    }

    @Test
    public void customerShowsTheServersQQAndOpensTheChat() {
        installQQ();
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        TextView tvCustomer = activity.findViewById(R.id.tvCustomer);
        // The number arrives from the server after setup, so the test polls until the label shows
        // it before clicking.
        AppRule.waitFor(() -> tvCustomer.getText().toString().equals("在线客服QQ：10000001"));

        tvCustomer.performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000001",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackNeedsBothFieldsThenTheServerKeepsIt() throws Exception {
        rule.login("QQ_FEEDBACK", "反馈用户");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText etContact = activity.findViewById(R.id.etContact);
        EditText etContent = activity.findViewById(R.id.etContent);

        // Contact is checked before content: with both empty the contact toast shows, and with
        // only contact filled the content toast shows; neither attempt reaches the server.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入微信/QQ", ShadowToast.getTextOfLatestToast());
        etContact.setText("QQ 123456");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(rule.server.feedbacks().isEmpty());

        etContent.setText("表格打不开");
        // tapped twice before the reply: each reply closes the loading popup that is showing
        activity.findViewById(R.id.btnSubmit).performClick();
        activity.findViewById(R.id.btnSubmit).performClick();
        // Both submissions reach the server, so it keeps two entries, and the wait also requires
        // that no popup is left showing.
        AppRule.waitFor(() -> rule.server.feedbacks().size() == 2 && AppRule.popup(activity) == null);
        // Finishing follows the reply, so it is awaited on its own before the thank-you toast is
        // read.
        AppRule.waitFor(activity::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Both taps sent the same fields, so entry 0 holds the same values as entry 1.
        Map<String, String> kept = rule.server.feedbacks().get(0);
        assertEquals("QQ 123456", kept.get("contactUs"));
        assertEquals("表格打不开", kept.get("description"));
    }

    @Test
    public void cloudSettingSwitchIsKeptInPrefs() {
        // Set before the activity starts, so the switch's initial checked state comes from this
        // pref.
        SharedUtils.setWpsSwitchAccount(rule.app, true);
        CloudSettingActivity activity = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
        Switch switchAccount = activity.findViewById(R.id.switchAccount);
        assertTrue(switchAccount.isChecked());

        // performClick toggles the switch, and the pref already reads false right after, with no
        // waiting.
        switchAccount.performClick();
        assertFalse(SharedUtils.getWpsSwitchAccount(rule.app));
    }
}
