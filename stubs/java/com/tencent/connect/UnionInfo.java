// Stand-in for the QQ open SDK (com.tencent.connect, not served; a sign-in service, not rebuilt):
// the union id of the signed-in stand-in account (derived from its open id), answered on the main
// thread. Like QQ's union id reply it has no "ret": {client_id (the app id), openid, unionid}.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UnionInfo {

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The union id is built here from the open id, unlike the QQ SDK, which asks its server.
     */
    public void getUnionId(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "未登录或登录已过期", null));
                    return;
                }
                JSONObject reply = new JSONObject();
                try {
                    reply.put("client_id", token.getAppId());
                    reply.put("openid", token.getOpenId());
                    reply.put("unionid", "UID_" + UUID.nameUUIDFromBytes(("unionid:" + token.getOpenId())
                            .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase());
                } catch (JSONException ignore) {
                }
                listener.onComplete(reply);
            }
        });
    }
}
