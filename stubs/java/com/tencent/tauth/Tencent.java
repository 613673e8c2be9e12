// Stand-in for the QQ open SDK (com.tencent.tauth, not served; a sign-in service, not rebuilt).
// There is no QQ app: login answers at once, as QQ would for a stand-in account of the app id
// (its open id is derived from the app id, so it is the same on every sign-in; each sign-in gets a
// new access token). Answers come on the main thread, posted after the call returns.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void setAccessToken(String token, String expiresIn) {
        qqToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** Signs in the stand-in account: {ret 0, openid, access_token, expires_in (90 days)}. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("openid", UUID.nameUUIDFromBytes(("openid:" + qqToken.getAppId()).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").toUpperCase());
            reply.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            reply.put("expires_in", "7776000");
            reply.put("pay_token", "");
        } catch (JSONException ignore) {
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(reply);
            }
        });
        return 0;
    }

    /** login answers by itself, so no result of another activity is waited for. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
