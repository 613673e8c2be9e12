package com.telririx.doclib.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Base of the app's page views (rich text, sheet, cloud office).
 */
public class WebViewBase extends WebView {

    /**
     * Only the attribute constructor exists, so the view is built from layouts.
     */
    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
