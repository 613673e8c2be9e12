package com.telririx.doclib.web.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;


import com.telririx.doclib.R;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;
import com.telririx.doclib.web.doc.view.DocFooterView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page's edit state reaching the toolbar, and DocWebView's calls reaching the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DocToolbarAndPageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static int tint(View view) {
        return ((ImageButton) view).getImageTintList().getDefaultColor();
    }

    @Test
    public void editStatusTintsTheFormatAndParagraphPanels() {
        DocFooterView footer = new DocFooterView(context, null);
        footer.setThemeColor("#1FBB7D");
        footer.setEditStatus("{\"bold\":true,\"italic\":false,\"justifyCenter\":true,\"justifyLeft\":false,"
                + "\"insertOrderedList\":true,\"fontSize\":7,\"textColor\":\"rgb(233, 75, 60)\"}");

        int on = Color.parseColor("#A01FBB7D");
        int off = Color.parseColor("#41464b");
        assertEquals(on, tint(footer.findViewById(R.id.ibtnBold)));
        assertEquals(off, tint(footer.findViewById(R.id.ibtnItalic)));
        assertNull(((ImageButton) footer.findViewById(R.id.ibtnUnderline)).getImageTintList());
        assertEquals(on, tint(footer.findViewById(R.id.ibtnCenter)));
        assertEquals(off, tint(footer.findViewById(R.id.ibtnLeft)));
        assertEquals(on, tint(footer.findViewById(R.id.ibtnOrdered)));
        // fontSize 7 is the large size; only one size label is highlighted
        assertEquals(on, ((TextView) footer.findViewById(R.id.tvLarge)).getCurrentTextColor());
        assertEquals(context.getColor(R.color.color_404040),
                ((TextView) footer.findViewById(R.id.tvStandard)).getCurrentTextColor());
        // the page's rgb() colour selects the matching swatch
        View colors = footer.findViewById(R.id.docColor);
        assertTrue(colors.findViewWithTag("#E94B3C").isSelected());
        assertFalse(colors.findViewWithTag("#000000").isSelected());
    }

    @Test
    public void callsWaitForTheEditorPageAndReachItEscaped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocWebView web = new DocWebView(activity);
        // queued calls run from the view's own queue, as in the editor screen
        activity.setContentView(web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/editor.html", shadow.getLastLoadedUrl());
        assertSame(JsDocCallbackReceiver.create(), shadow.getJavascriptInterface("EQ"));

        web.setHTML("<p>It's \"50%\"</p>\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadow.getLastEvaluatedJavascript());

        shadow.getWebViewClient().onPageFinished(web, "file:///android_asset/editor.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("javascript:RICHEditor.setHTML('\\u003cp\\u003eIt\\u0027s \\u002250\\u0025\\u0022"
                + "\\u003c/p\\u003e\\u000a');", shadow.getLastEvaluatedJavascript());

        web.export("application/pdf", "save", "文档'1.pdf");
        assertEquals("javascript:RICHEditor.export('application/pdf','save','文档\\u00271.pdf')",
                shadow.getLastEvaluatedJavascript());
    }
}
