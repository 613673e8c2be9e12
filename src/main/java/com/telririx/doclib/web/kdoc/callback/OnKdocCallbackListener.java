package com.telririx.doclib.web.kdoc.callback;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * What the cloud-document page and its view report: intercepted links (auth, login, back, report,
 * meeting), the page's load, file, save and status, and its file inputs.
 */
public interface OnKdocCallbackListener {

    /**
     * onAuth to onMeeting each receive the intercepted link's value, passed on unchanged by
     * executeCallback.
     */
    void onAuth(String url);

    void onBack(String json);

    void onLogin(String json);

    void onReport(String json);

    void onMeeting(String json);

    void setKdocLoad(boolean isLoad);

    void setKdocFile(String fileinfo);

    void setKdocSave(String saveResult);

    void setKdocStatus(String status);

    /**
     * Called by the view, not the page; the listener then owns filePathCallback.
     */
    void onFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
