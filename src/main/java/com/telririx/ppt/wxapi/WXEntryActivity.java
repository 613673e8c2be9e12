/*
 * Receives the OpenSDK's callback intent and lets the SDK parse it into onReq or onResp. An
 * authorization result is stored in UserContants, and the activity closes in every case.
 */
package com.telririx.ppt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.UserContants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调：微信授权的结果经此交给 LoginActivity（UserContants.wxCode / wxErrCode，onResume 时读取）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false for an intent it cannot parse; the activity then closes
        // without any callback.
        if (!WXAPIFactory.createWXAPI(this, CommonUtils.WX_APP_ID, true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // A failed authorization leaves wxCode as it was and records only the error code.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                UserContants.wxCode = ((SendAuth.Resp) baseResp).code;
            } else {
                UserContants.wxErrCode = baseResp.errCode;
            }
        }
        finish();
    }
}
