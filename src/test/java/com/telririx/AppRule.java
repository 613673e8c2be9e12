package com.telririx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lxj.xpopup.core.BasePopupView;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.UserLoginBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.server.AppServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test's app start. The app keeps its store, its user and its settings in statics that
 * outlive Robolectric's application, so they are cleared and the start is run again on the new
 * one; with a server, the app is pointed at a fresh server replacement as the start does.
 */
public class AppRule extends ExternalResource {

    private final boolean withServer;
    public Application app;
    public DaoManager dao;
    public AppServer server;

    private AppRule(boolean withServer) {
        this.withServer = withServer;
    }

    public static AppRule local() {
        return new AppRule(false);
    }

    public static AppRule withServer() {
        return new AppRule(true);
    }

    @Override
    protected void before() {
        // Clears statics left by an earlier test before the start runs again on the new
        // application.
        clear();
        app = RuntimeEnvironment.getApplication();
        app.onCreate();
        dao = DaoManager.getInstance(app);
        if (withServer) {
            server = AppServer.start();
            // The start takes the base URL from the app-info reply; with no real start reply it is
            // stored directly.
            server.pointApp(app);
            // what the start stores from the app-info reply
            SharedUtils.setBaseUrl(app, server.baseUrl());
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
        clear();
    }

    /**
     * Signs in on the server as the login screen does (QQ) and keeps the user as it does: stored
     * user info, UserContants and the local user row.
     */
    public UserBean login(String unionid, String nickname) throws IOException {
        String url = server.baseUrl() + "v1/user/docthree/login?userType=qq&unionid=" + unionid
                + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&source=test";
        String json;
        try (Scanner scanner = new Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // "\\A" matches only at input start, so the whole reply comes back as one token.
            json = scanner.useDelimiter("\\A").next();
        }
        UserBean user = new Gson().fromJson(json, UserLoginBean.class).getData();
        SharedUtils.setUserInfo(app, new Gson().toJson(user));
        UserContants.userBean = user;
        dao.addUser();
        return user;
    }

    /**
     * Runs the main looper, its clock going on (screens post delayed work), until the condition
     * holds (replies and background work arrive from other threads), failing after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds of 20 ms looper time give the 10 s; the 20 ms sleep lets other threads
        // deliver between rounds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling continues until the limit.
                Thread.currentThread().interrupt();
            }
        }
        Assert.fail("condition not met in 10 s");
    }

    /** The newest popup shown over the activity, or null. */
    public static BasePopupView popup(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Scans from the last child, since the newest popup is added last.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof BasePopupView) {
                return (BasePopupView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Runs FileDownloader's service in the test's process, where the app has it in its own
     * ":filedownloader" process: bindService gets the service's binder, and the service's download
     * messages go to the app's side of the library (both sides share one JVM, so the service took
     * them over). Downloads then end with the listener's calls on the main looper.
     */
    public void downloadService() {
        // The service must be bound and given the receiver before a download starts, or its
        // messages have no app side to reach.
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
                service.onBind(new Intent(app, service.getClass())));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    private static void clear() {
        set(DaoManager.class, "daoManager", null);
        DaoManager.userId = DaoManager.NOUSERID;
        DaoManager.rootFileID = 0L;
        DaoManager.docData = "";
        UserContants.userBean = null;
        UserContants.listVips = null;
        UserContants.listCates = null;
        UserContants.appBean = null;
        UserContants.wxCode = null;
        UserContants.wxErrCode = 0;
        // verCode goes back to its initial value, not to 0.
        UserContants.verCode = UserContants.initVerCode;
        set(SharedUtils.class, "sharedPreferences", null);
        set(EventBus.class, "defaultInstance", null);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            // The field names must match the classes' own; a missing field fails the test with
            // IllegalStateException.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
