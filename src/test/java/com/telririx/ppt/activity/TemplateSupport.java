package com.telririx.ppt.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.longtu.base.util.FileUtils;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.config.Config;
import com.telririx.server.AppServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Helpers for the template and new-document tests. */
class TemplateSupport {

    /** Every text shown in a view tree. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            // One line per TextView in depth-first tree order, hidden views included, so callers
            // can search the result for a substring.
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
        // Follows server.store.seed.templates by reflection. The list object itself comes back,
        // not a copy, so adding to it adds to the server's own field.
        return (List<TemplateBean>) field(field(field(server, "store"), "seed"), "templates");
    }

    /** The server replacement's handler of a path, to put back after a test replaced it. */
    @SuppressWarnings("unchecked")
    static AppServer.Route route(AppServer server, String path) throws ReflectiveOperationException {
        // A path with no handler gives null.
        return ((Map<String, AppServer.Route>) field(server, "routes")).get(path);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
