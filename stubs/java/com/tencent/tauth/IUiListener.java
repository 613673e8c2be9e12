// Stand-in for the QQ open SDK (com.tencent.tauth, not served; a sign-in service, not rebuilt):
// the answer of each QQ call.
package com.tencent.tauth;

public interface IUiListener {

    /** response is an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
