/*
 * Splash screen that gates startup on the user agreement, fetches user and app settings, then
 * opens HomeActivity. If the agreement is already stored, initDatas sends two requests: a start
 * call with app and device details, and an app info call. setDatas then schedules navigation after
 * 2000 ms. Otherwise the AgreementView popup waits for onAgreeYes or onAgreeNo. onSuccess passes
 * each response to the handler: what 1 is the user result, 2 is the app config saved by setShared,
 * and 66 navigates. The start flag lets only the first 66 message navigate.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.AppInfoBean;
import com.telririx.doclib.bean.UserLoginBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnAgreeListener;
import com.telririx.ppt.view.AgreementView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * @Description 欢迎界面
 */
public class StartActivity extends BaseActivity implements OnAgreeListener {

    /**
     * Key passed to the app info request in appInfo.
     */
    private String codeId = "telririx.doc";
    //是否已进入HomeActivity
    private boolean start = false, isAgree = true;
    private UserLoginBean userLoginBean;
    private AppInfoBean appInfoBean;
    private AgreementView agreementView;
    private Message msg;
    private DaoManager daoManager;

    /**
     * Copies server config into SharedUtils; only non-empty strings overwrite, so a blank field
     * keeps the value stored before.
     */
    private void setShared() {
        if (!StringUtils.isEmpty(appInfoBean.getData().getBaseUrl())) {
            SharedUtils.setBaseUrl(StartActivity.this, appInfoBean.getData().getBaseUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getWxPayUrl())) {
            SharedUtils.setWxPayUrl(StartActivity.this, appInfoBean.getData().getWxPayUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getJsFontUrl())) {
            SharedUtils.setJsFontUrl(StartActivity.this, appInfoBean.getData().getJsFontUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getMpId())) {
            SharedUtils.setMpID(StartActivity.this, appInfoBean.getData().getMpId());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getTemp_list_suffix())) {
            SharedUtils.setXlsxListsSuffix(StartActivity.this, appInfoBean.getData().getTemp_list_suffix());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getWps_appid())) {
            SharedUtils.setWpsAppId(StartActivity.this, appInfoBean.getData().getWps_appid());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getWps_islogin_url())) {
            SharedUtils.setWpsIsLoginUrl(StartActivity.this, appInfoBean.getData().getWps_islogin_url());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getWps_redirect_uri())) {
            SharedUtils.setWpsRedirectUrl(StartActivity.this, appInfoBean.getData().getWps_redirect_uri());
        }

        // Any exception here skips the remaining settings in the block and is swallowed, so
        // startup continues.
        try {
            //设置周期时间戳
            SharedUtils.setPeriodStamp(this, appInfoBean.getData().getPeriodStamp());
            //设置版本类型
            if (appInfoBean.getData().getV3Code() != null) {
                SharedUtils.setVersion(StartActivity.this, appInfoBean.getData().getV3Code().getQq());
            }
            SharedUtils.setCould(StartActivity.this, appInfoBean.getData().getIsV3Cloud());
            if (appInfoBean.getData().getTemp() != null) {
                if (!StringUtils.isEmpty(appInfoBean.getData().getTemp().getPptxUrl())) {
                    // This local start is a filename offset, separate from the start field; for
                    // "a/b/t.pptx", lastIndexOf gives 3, start is 4 and "t.pptx" is stored. With
                    // no slash, start is 0 and nothing is stored.
                    int start = appInfoBean.getData().getTemp().getPptxUrl().lastIndexOf("/") + 1;
                    if (start > 0) {
                        SharedUtils.setWpsPptxName(StartActivity.this,
                                appInfoBean.getData().getTemp().getPptxUrl().substring(start));
                    }
                }
                if (!StringUtils.isEmpty(appInfoBean.getData().getTemp().getDocxUrl())) {
                    int start = appInfoBean.getData().getTemp().getDocxUrl().lastIndexOf("/") + 1;
                    if (start > 0) {
                        SharedUtils.setWpsDocxName(StartActivity.this,
                                appInfoBean.getData().getTemp().getDocxUrl().substring(start));
                    }
                }
                if (!StringUtils.isEmpty(appInfoBean.getData().getTemp().getXlsxUrl())) {
                    int start = appInfoBean.getData().getTemp().getXlsxUrl().lastIndexOf("/") + 1;
                    if (start > 0) {
                        SharedUtils.setWpsXlsxName(StartActivity.this,
                                appInfoBean.getData().getTemp().getXlsxUrl().substring(start));
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what values are set in onSuccess (1 and 2) and by the delayed navigation calls (66).
            switch (msg.what) {
                case 1:
                    userLoginBean = (UserLoginBean) msg.obj;
                    //用户已登录
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0 &&
                            userLoginBean.getData() != null) {
                        // A non-zero status persists the user as JSON, sets the shared bean and
                        // adds it to the database; status 0 clears the stored user info. A failed
                        // or empty response leaves stored info unchanged.
                        if (userLoginBean.getData().getStatus() != 0) {
                            SharedUtils.setUserInfo(StartActivity.this, new Gson().toJson(userLoginBean.getData()));
                            UserContants.userBean = userLoginBean.getData();
                            daoManager.addUser();
                        } else {
                            SharedUtils.setUserInfo(StartActivity.this, null);
                        }
                    }
                    // Navigation waits 1000 ms normally and 200 ms after the popup was accepted;
                    // either way, 66 may also arrive from setDatas or onAgreeYes.
                    sendEmptyMessageDelayed(66, isAgree ? 1000 : 200);
                    break;
                case 2:
                    appInfoBean = (AppInfoBean) msg.obj;
                    if (appInfoBean != null && appInfoBean.getStateCode() == 0 && appInfoBean.getData() != null) {
                        UserContants.appBean = appInfoBean.getData();
                        setShared();
                    }
                    break;
                case 66:
                    // Several 66 messages can be queued, so this flag keeps HomeActivity from
                    // opening twice.
                    if (start) return;
                    start = true;
                    finish();
                    intent = new Intent(StartActivity.this, HomeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    public void initViews() {
        //注意：既然这样些，那显示判断 是否已同意，若已同意，则不需要new
        agreementView = new AgreementView(this);
    }

    @Override
    public void initDatas() {
        daoManager = DaoManager.getInstance(this);
        if (SharedUtils.getAgreement(this)) {
            initInfo();
        } else {
            // The popup cannot be closed by back or an outside tap, so the user must pick one of
            // the listener callbacks.
            isAgree = false;
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false) //点击外部是否关闭弹窗
                    .asCustom(agreementView)
                    .show();
        }
    }

    private void initInfo() {
        // Builds the start request body; entries are skipped where their lookups fail rather than
        // aborting the request.
        params = new HashMap<>();
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            params.put("appVer", packageInfo.versionName);
            UserContants.appVer = packageInfo.versionName;
            // The version code is stored here and may later be replaced in setShared by the
            // server's getV3Code value.
            UserContants.verCode = packageInfo.versionCode;
            SharedUtils.setVersion(StartActivity.this, UserContants.verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("appName", "PPT制作①QQ");
        params.put("mobileVer", android.os.Build.VERSION.RELEASE);
        // Models longer than 15 characters are sent as a fixed placeholder string.
        params.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);
        params.put("type", CommonUtils.ANDROID);

        // Previously saved user JSON supplies userType and unionid, each sent as an empty string
        // when absent; a parse failure is logged and skips them.
        if (SharedUtils.getUserInfo(this) != null) {
            try {
                JSONObject jsonObject = new JSONObject(SharedUtils.getUserInfo(this));
                params.put("userType", jsonObject.has("userType") ? jsonObject.getString("userType") : "");
                params.put("unionid", jsonObject.has("unionid") ? jsonObject.getString("unionid") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sendParams(apiAskService.userStart("docthree", params), 0);

        appInfo();
    }

    private void appInfo() {
        // Must run before otherApiService is used, so the request goes to the stored Redis base
        // URL.
        initOtherApi(SharedUtils.getRedisBaseUrl(this));
        sendParams(otherApiService.appInfo(codeId), 0);
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setDatas() {
        if (SharedUtils.getAgreement(this)) {
            // Fallback navigation after 2000 ms in case the user response arrives late or never.
            handler.sendEmptyMessageDelayed(66, 2000);
        }
    }

    @Override
    public void setListener() {
        agreementView.setOnAgreeListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(Response response, int action) {
        super.onSuccess(response, action);
        msg = new Message();
        // A body of neither type leaves what at 0, which handleMessage ignores.
        if (response.body() instanceof UserLoginBean) {
            msg.what = 1;
        } else if (response.body() instanceof AppInfoBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        // Routes the response through the handler so the stored state and navigation are updated
        // in handleMessage.
        handler.sendMessage(msg);
    }

    @Override
    public void onSeeAgreement() {
        intent = new Intent(this, WebPreviewActivity.class);
        intent.putExtra("title", "服务协议");
        intent.putExtra("type", 1);
        // The app name is appended as the name query parameter.
        intent.putExtra("url", "http://m.docmaker.example/pages/userProtocol/userProtocol?" +
                "name=" + getString(R.string.app_name));
        Jump(intent);
    }

    @Override
    public void onSeePolicies() {
        intent = new Intent(this, WebPreviewActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("type", 1);
        intent.putExtra("url", "http://m.docmaker.example/pages/privacy/privacy?" +
                "name=" + getString(R.string.app_name) + "&a=a1&v=v1");
        Jump(intent);
    }

    @Override
    public void onAgreeYes() {
        // Stored first so later launches skip the popup; isAgree stays false, so the user response
        // schedules navigation after 200 ms.
        SharedUtils.setAgreement(this, true);
        initInfo();
        handler.sendEmptyMessageDelayed(66, 1000);
    }

    @Override
    public void onAgreeNo() {
        // Nothing is stored, so the popup appears again on the next launch.
        finish();
    }
}
