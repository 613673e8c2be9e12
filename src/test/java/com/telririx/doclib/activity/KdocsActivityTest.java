/*
 * Runs KdocsActivity's cloud-document flow against the rule's server, which answers the authorize,
 * token, file-create, upload and office requests. No JavaScript runs, so the tests act as browser
 * and page. They fetch sign-in pages with HttpURLConnection, set the cookie, and call the
 * WebViewClient's onPageFinished and shouldOverrideUrlLoading. They also call
 * JsKdocCallbackReceiver where kdoc.html would. setUp stores the login-check and redirect URLs
 * from the app-info reply; signedIn stores a sid and tokens as if from an earlier sign-in;
 * openPage waits until the screen has loaded kdoc.html and handed it the document link. Assertions
 * read the stored tokens, the doc's kopenfileid, the server's cloud copies and the last evaluated
 * JavaScript.
 */
package com.telririx.doclib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.R;
import com.telririx.doclib.bean.AppInfoBean;
import com.telririx.doclib.bean.WpsAccessTokenBean;
import com.telririx.doclib.bean.WpsCreateFileBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.web.kdoc.callback.JsKdocCallbackReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud documents: KdocsActivity launched as its callers launch it, against the server
 * replacement and its cloud office stand-in. No JavaScript runs here, so the tests take the
 * parts of the browser (loading the authorize page, finishing pages, following links) and of
 * kdoc.html (the KDOC calls).
 */
@RunWith(RobolectricTestRunner.class)
public class KdocsActivityTest {

    /**
     * The asset page the activity loads once the cloud sign-in holds; several tests wait for it as
     * the last loaded URL.
     */
    private static final String SETUP_HTML = "file:///android_asset/kdoc.html";

    @Rule
    public AppRule rule = AppRule.withServer();

    private final Gson gson = new Gson();

    @Before
    public void setUp() throws IOException {
        // what the start keeps from the app-info reply
        AppInfoBean info = gson.fromJson(get("v1/app/info?codeId=telririx.doc"), AppInfoBean.class);
        SharedUtils.setWpsIsLoginUrl(rule.app, info.getData().getWps_islogin_url());
        SharedUtils.setWpsRedirectUrl(rule.app, info.getData().getWps_redirect_uri());
    }

    @Test
    public void authorizeKeepsTheTokensAndOpensTheDocument() throws IOException {
        long docId = rule.dao.createDoc("周报", DaoManager.DEFALUTFOLDER, 4);
        // With nothing signed in, launching loads the authorize URL. It must carry the stored
        // redirect_uri and end with switch_account=disabled.
        WebView web = launch(docId, KdocsActivity.CLOUDNO).findViewById(R.id.webKdoc);

        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("&redirect_uri=" + SharedUtils.getWpsRedirectUrl(rule.app)));
        assertTrue(url, url.endsWith("&switch_account=disabled"));
        // the browser: the sign-in page sets its cookie and finishes, then goes on to redirect_uri
        String[] page = open(url.substring(url.indexOf("oauthapi/")));
        // Puts the page's cookie into CookieManager under the authorize URL. The sid checked below
        // must come from there.
        CookieManager.getInstance().setCookie(url, page[0]);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
        // True means the activity handles the redirect link itself instead of letting the WebView
        // load it.
        assertTrue(client.shouldOverrideUrlLoading(web, request(page[1])));

        AppRule.waitFor(() -> SETUP_HTML.equals(shadowOf(web).getLastLoadedUrl()));
        // page[0] is a Set-Cookie header of the form "wps_sid=<value>;…". The stored sid must be
        // the text between that prefix and the first ';'.
        assertEquals(page[0].substring("wps_sid=".length(), page[0].indexOf(';')), SharedUtils.getWpsSid(rule.app));
        assertEquals(32, SharedUtils.getWpsAccessToken(rule.app).length());
        assertEquals(32, SharedUtils.getWpsRefreshToken(rule.app).length());
        assertEquals("YOUR_WPS_APP_ID", SharedUtils.getWpsAppId(rule.app));
        // the tokens are live: the new document is made in the cloud
        AppRule.waitFor(() -> rule.server.cloudFile(rule.dao.getDoc(docId).getKopenfileid()) != null);
    }

    @Test
    public void openingANewDocumentCreatesItInTheCloudAndLoadsItsLink() throws IOException {
        String refreshToken = signedIn();
        long docId = rule.dao.createDoc("方案", DaoManager.DEFALUTFOLDER, 6);
        WebView web = openPage(launch(docId, KdocsActivity.CLOUDNO));

        // the token was refreshed and the sign-in checked before the page was loaded
        assertNotEquals(refreshToken, SharedUtils.getWpsRefreshToken(rule.app));
        String id = rule.dao.getDoc(docId).getKopenfileid();
        // The document link is office/office.html?id=<kopenfileid>, passed with a second argument
        // of 0.
        assertEquals("javascript:Kdoc.loadUrl('" + rule.server.baseUrl() + "office/office.html?id=" + id + "', 0)",
                shadowOf(web).getLastEvaluatedJavascript());
        // A new type-6 doc's cloud copy must equal the bundled blank.pptx bytes.
        assertArrayEquals(resource("/server/files/blank.pptx"), rule.server.cloudFile(id));
    }

    @Test
    public void overwriteDeletesTheCloudCopyAndUploadsTheLocalFile() throws IOException {
        signedIn();
        long docId = rule.dao.createDoc("合同", DaoManager.DEFALUTFOLDER, 4);
        // Creates a cloud file directly through the server's create endpoint with the user's
        // access token, then links it to the doc as the copy to be overwritten.
        String old = gson.fromJson(get("v1/kdocs/YOUR_APP_KEY/file/create?open_parentid=0&file_name="
                + URLEncoder.encode("合同.docx", "UTF-8") + "&access_token=" + SharedUtils.getWpsAccessToken(rule.app)),
                WpsCreateFileBean.class).getData().getOpen_fileid();
        rule.dao.updateKopenfileid(docId, old);
        // A local file in the user's folder is what CLOUDDELETE must upload in place of the old
        // cloud copy.
        File local = userFile(docId, "合同.docx");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "本地的合同".getBytes(StandardCharsets.UTF_8));

        WebView web = openPage(launch(docId, KdocsActivity.CLOUDDELETE));

        // The doc gets a fresh id whose cloud bytes match the local file, and the old cloud file
        // is gone.
        String id = rule.dao.getDoc(docId).getKopenfileid();
        assertNotEquals(old, id);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("office/office.html?id=" + id + "'"));
        assertArrayEquals(Files.readAllBytes(local.toPath()), rule.server.cloudFile(id));
        assertNull(rule.server.cloudFile(old));
    }

    @Test
    public void savingDownloadsTheCloudCopyIntoTheUsersFolder() throws IOException {
        rule.downloadService();
        // A logged-in user is needed; savingAsksAGuestToLogInFirst shows that a guest gets a popup
        // instead.
        rule.login("kdoc_user", "云文档用户");
        signedIn();
        long docId = rule.dao.createDoc("总结", DaoManager.DEFALUTFOLDER, 4);
        KdocsActivity activity = launch(docId, KdocsActivity.CLOUDNO);
        WebView web = openPage(activity);
        // Registered after openPage, so only the save phase's event types are collected.
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Marks the page as loaded, as kdoc.html's load callback would. Only then does Back ask
        // the page to save with Kdoc.save() instead of closing.
        JsKdocCallbackReceiver.create().setKdocLoad(true);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:Kdoc.save()", shadowOf(web).getLastEvaluatedJavascript());
        // the office page saves its text, then kdoc.html reports it
        String id = rule.dao.getDoc(docId).getKopenfileid();
        // Stands in for the office page storing its text in the cloud copy; the server answers
        // 204.
        HttpURLConnection post = (HttpURLConnection) new URL(rule.server.baseUrl() + "office/file?id=" + id).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
        try (OutputStream out = post.getOutputStream()) {
            out.write("第一季度总结".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(204, post.getResponseCode());
        // kdoc.html's save report. The activity then downloads the cloud copy into the user's
        // file, sets status 1, posts 8001 and 8002, and finishes.
        JsKdocCallbackReceiver.create().setKdocSave("{\"result\":\"ok\"}");

        AppRule.waitFor(() -> events.types.contains(8002));
        assertEquals("第一季度总结", new String(Files.readAllBytes(userFile(docId, "总结.docx").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, rule.dao.getDoc(docId).getStatus());
        assertTrue(events.types.contains(8001));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingAsksAGuestToLogInFirst() throws IOException {
        signedIn();
        // No rule.login here, so the user is a guest.
        KdocsActivity activity = launch(rule.dao.createDoc("草稿", DaoManager.DEFALUTFOLDER, 4), KdocsActivity.CLOUDNO);
        WebView web = openPage(activity);
        JsKdocCallbackReceiver.create().setKdocLoad(true);

        // A guest's Back shows a ConfirmPopupView. No Kdoc.save() is evaluated, because the last
        // JavaScript is still the loadUrl, and the screen stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(AppRule.popup(activity) instanceof ConfirmPopupView);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:Kdoc.loadUrl("));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theEditorClosesWhenItHasNothingToShow() throws IOException {
        // no document, or one no longer stored
        assertTrue(launch(0, KdocsActivity.CLOUDNO).isFinishing());
        // docId 0 and docId 404 both finish at once, and the missing doc also shows the data-error
        // toast.
        assertTrue(launch(404, KdocsActivity.CLOUDNO).isFinishing());
        assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());

        // back on the cloud sign-in page
        rule.login("kdoc_back", "返回");
        // Logged in but without a cloud sign-in, the screen stays on the authorize page, and Back
        // finishes it.
        KdocsActivity signIn = launch(rule.dao.createDoc("待登录", DaoManager.DEFALUTFOLDER, 4), KdocsActivity.CLOUDNO);
        signIn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(signIn.isFinishing());

        // the local file's upload refused by the cloud
        signedIn();
        // Every upload now gets a 507. The doc has a local file, so opening it tries the upload,
        // fails, toasts and finishes.
        rule.server.route("/kdocs/upload/", request -> request.send(507, "text/plain", new byte[0]));
        long docId = rule.dao.createDoc("满了", DaoManager.DEFALUTFOLDER, 4);
        File local = userFile(docId, "满了.docx");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "本地".getBytes(StandardCharsets.UTF_8));
        KdocsActivity upload = launch(docId, KdocsActivity.CLOUDNO);
        AppRule.waitFor(upload::isFinishing);
        assertEquals("加载数据失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStaleCloudSignInLeadsBackToAuthorize() throws IOException {
        signedIn();
        // An invalid sid fails the sign-in check, so the authorize page is loaded again and no
        // cloud file is created.
        SharedUtils.setWpsSid(rule.app, "stale");
        long docId = rule.dao.createDoc("日报", DaoManager.DEFALUTFOLDER, 2);
        WebView web = launch(docId, KdocsActivity.CLOUDNO).findViewById(R.id.webKdoc);

        // String.valueOf keeps the poll from failing on a null URL before anything is loaded.
        AppRule.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/oauthapi/v2/authorize?"));
        assertTrue(StringUtils.isEmpty(rule.dao.getDoc(docId).getKopenfileid()));
    }

    @Test
    public void thePagesFileChooserGetsAPictureOrNothing() throws IOException {
        KdocsActivity activity = launch(rule.dao.createDoc("插图", DaoManager.DEFALUTFOLDER, 4), KdocsActivity.CLOUDNO);
        WebView web = activity.findViewById(R.id.webKdoc);
        List<Object> answers = new ArrayList<>();
        // Records "null" for a null answer and otherwise the first Uri, so the list order shows
        // each call's answer.
        ValueCallback<Uri[]> callback = uris -> answers.add(uris == null ? "null" : uris[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        idle();
        // Choosing a photo in the sheet starts PictureSelectorActivity for a result, and the page
        // gets no answer yet.
        AppRule.popup(activity).findViewById(R.id.rlSelectPhoto).performClick();
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(answers.isEmpty());
        // the picker hands back its compressed picture
        File picture = new File(rule.app.getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        // The picker's result hands the page a Uri of a copy under Config.picCompressPath with the
        // same name and bytes.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        Uri uri = (Uri) answers.get(0);
        assertEquals(Config.picCompressPath + "picked.jpg", uri.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(uri.getPath()).toPath()));

        // closing the sheet without a choice releases the page's file input
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        idle();
        // Cancelling the sheet must still answer the page, with null, as the second entry.
        AppRule.popup(activity).findViewById(R.id.tvCancel).performClick();
        idle();
        assertEquals("null", answers.get(1));
    }

    @Test
    public void linksInThePageOpenInThePreview() {
        KdocsActivity activity = launch(rule.dao.createDoc("链接", DaoManager.DEFALUTFOLDER, 4), KdocsActivity.CLOUDNO);
        WebView web = activity.findViewById(R.id.webKdoc);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = rule.server.baseUrl() + "covers/banner.png";

        // Any link the page follows opens KdocsPreviewActivity with the link as the url extra.
        assertTrue(client.shouldOverrideUrlLoading(web, request(link)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KdocsPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("url"));
        // an office link names its target
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.kdocs.cn/office/link?target=" + link)));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // among other parameters
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.kdocs.cn/office/link?from=doc&target=" + link + "&lang=zh")));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The preview screen loads the url extra in its own webKdoc view.
        KdocsPreviewActivity preview = Robolectric.buildActivity(KdocsPreviewActivity.class, intent).setup().get();
        assertEquals(link, shadowOf((WebView) preview.findViewById(R.id.webKdoc)).getLastLoadedUrl());
    }

    /** Collects the documents' events. */
    public static class Events {
        /**
         * Synchronized, because EventBus may deliver from the posting thread while waitFor polls
         * the list.
         */
        final List<Integer> types = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void on(DocEventMsg msg) {
            types.add(msg.getType());
        }
    }

    private KdocsActivity launch(long docId, int type) {
        // Launches the way the callers do: docId and the cloud mode go in extras, and setup() runs
        // the lifecycle up to resume.
        Intent intent = new Intent(rule.app, KdocsActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(KdocsActivity.class, intent).setup().get();
    }

    /** The browser finishes kdoc.html once the screen loads it; the screen then hands it the link. */
    private WebView openPage(KdocsActivity activity) {
        // Waits for kdoc.html to be loaded, reports it finished as the browser would, then waits
        // until the activity evaluates Kdoc.loadUrl with the link.
        WebView web = activity.findViewById(R.id.webKdoc);
        AppRule.waitFor(() -> SETUP_HTML.equals(shadowOf(web).getLastLoadedUrl()));
        shadowOf(web).getWebViewClient().onPageFinished(web, SETUP_HTML);
        AppRule.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:Kdoc.loadUrl("));
        return web;
    }

    /**
     * A cloud sign-in kept from an earlier visit: the stand-in's cookie and the tokens of its
     * code, as KdocsActivity stores them. Returns the refresh token.
     */
    private String signedIn() throws IOException {
        // Goes through the server's authorize page with the stored redirect URL; page[1] is the
        // redirect link carrying the code.
        String[] page = open("oauthapi/v2/authorize?response_type=code&appid=YOUR_WPS_APP_ID&state=STATE&redirect_uri="
                + SharedUtils.getWpsRedirectUrl(rule.app));
        // Takes the text after "code=" up to the first '&' in the link. For
        // "…?code=abc&state=STATE" it gives "abc", so the code must come before any other
        // parameter.
        String code = page[1].substring(page[1].indexOf("code=") + 5, page[1].indexOf('&'));
        // Trades the code at the token endpoint and stores sid, access and refresh tokens the way
        // KdocsActivity does.
        WpsAccessTokenBean.DataBean tokens = gson.fromJson(get("v1/kdocs/YOUR_APP_KEY/token?code=" + code),
                WpsAccessTokenBean.class).getData();
        SharedUtils.setWpsSid(rule.app, page[0].substring("wps_sid=".length(), page[0].indexOf(';')));
        SharedUtils.setWpsAccessToken(rule.app, tokens.getAccess_token());
        SharedUtils.setWpsRefreshToken(rule.app, tokens.getRefresh_token());
        return tokens.getRefresh_token();
    }

    /** The stand-in's sign-in page at path: {its cookie, where it goes on to}. */
    private String[] open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(rule.server.baseUrl() + path).openConnection();
        String html = new String(read(connection.getInputStream()), StandardCharsets.UTF_8);
        // Takes the first href in the page; "&amp;" is unescaped because the link is HTML-escaped.
        Matcher go = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, go.find());
        // Returns the raw Set-Cookie header together with the followed link.
        return new String[]{connection.getHeaderField("Set-Cookie"), go.group(1).replace("&amp;", "&")};
    }

    private String get(String path) throws IOException {
        return new String(read(new URL(rule.server.baseUrl() + path).openStream()), StandardCharsets.UTF_8);
    }

    private static byte[] resource(String name) throws IOException {
        return read(KdocsActivityTest.class.getResourceAsStream(name));
    }

    /**
     * try-with-resources closes the stream even when transferTo throws.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The document's file in the user's folder, as KdocsActivity names it. */
    private File userFile(long docId, String name) {
        // The file path is the doc file's root base path, then user_<userId>, then the given name.
        Docs doc = rule.dao.getDoc(docId);
        return new File(doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + name);
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a gesture, not a redirect and with no headers; only the URL
        // differs between calls.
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
     * Runs main-looper work queued within the next 300 ms, such as the popups and starts the
     * chooser tests check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
