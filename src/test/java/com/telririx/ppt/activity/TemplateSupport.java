package com.telririx.ppt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.longtu.base.util.FileUtils;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.config.Config;
import com.telririx.server.AppServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;

/** Helpers for the template and new-document tests. */
class TemplateSupport {

    /**
     * Runs the main looper, its clock included (the screens post delayed work), until the
     * condition holds; fails after 10 s.
     */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Assert.fail("condition not met in 10 s");
    }

    /** Every text shown in a view tree. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The template cache and downloaded templates live in fixed paths that outlive a test. */
    static void clearCaches() {
        FileUtils.deleteFile(Config.jsonCachePath);
        FileUtils.deleteFile(Config.docTempPath);
    }

    /** The server replacement's template list, to add to it. */
    @SuppressWarnings("unchecked")
    static List<TemplateBean> seedTemplates(AppServer server) throws ReflectiveOperationException {
        return (List<TemplateBean>) field(field(field(server, "store"), "seed"), "templates");
    }

    /**
     * The system binds filedownloader's service (it runs in its own process); Robolectric answers
     * bindService with no binder unless given one, so it is handed the real service's binder.
     */
    static void bindDownloadService(Application app) {
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
