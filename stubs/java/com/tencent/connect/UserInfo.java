// Stand-in for the QQ open SDK (com.tencent.connect, not served; a sign-in service, not rebuilt):
// the profile of the signed-in stand-in account, answered on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** {ret 0, nickname, gender, figureurl_qq_2 (empty: no large avatar), year, province, city}. */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "未登录或登录已过期", null));
                    return;
                }
                // These are fixed values, unlike the QQ SDK, which fetches the signed-in user's
                // profile from its server.
                JSONObject reply = new JSONObject();
                try {
                    reply.put("ret", 0);
                    reply.put("msg", "");
                    reply.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
                    reply.put("gender", "男");
                    reply.put("figureurl_qq_2", "");
                    reply.put("year", "1990");
                    reply.put("province", "广东");
                    reply.put("city", "深圳");
                } catch (JSONException ignore) {
                }
                listener.onComplete(reply);
            }
        });
    }
}
