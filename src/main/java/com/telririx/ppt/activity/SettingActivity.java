/*
 * Settings screen whose rows open the privacy and user agreement pages in WebPreviewActivity, open
 * cloud settings, or start account withdrawal. Withdrawal first shows a confirm dialog tagged with
 * dialogType 1. Confirming it sends the request with code 1, and its CommonBean response goes from
 * onSuccess through handler. On state code 0, the stored and in-memory user data are cleared and
 * the screen closes.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;

import retrofit2.Response;

public class SettingActivity extends BaseActivity {
    private TextView tvProtocol;
    private TextView tvPrivacy;
    private TextView tvWithdraw;
    private TextView tvCloudSetting;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPrivacy: {
                intent = new Intent(this, WebPreviewActivity.class);
                // The app name from resources is added to the page address as a query parameter.
                intent.putExtra("url", "http://m.appsite.example/pages/privacy/privacy?name=" + getString(R.string.app_name) +
                        "&a=a1&v=v1");
                Jump(intent);
                break;
            }
            case R.id.tvProtocol: {
                intent = new Intent(this, WebPreviewActivity.class);
                intent.putExtra("url", "http://m.appsite.example/pages/userProtocol/userProtocol?" +
                        "name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            }
            case R.id.tvWithdraw:

                // Marks the shared dialog as the withdrawal confirmation, the only case
                // onDialogConfirm acts on.
                dialogType = 1;
                showDialog("注销提醒", "确定要注销当前账户，注销后将清空该账户所有数据，请慎重操作",
                        null, "注销", R.color.color_red);

                break;
            case R.id.tvCloudSetting:

                Jump(CloudSettingActivity.class);

                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvWithdraw = findViewById(R.id.tvWithdraw);
        tvCloudSetting = findViewById(R.id.tvCloudSetting);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.setting));
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setListener() {
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        tvCloudSetting.setOnClickListener(this);
    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            // The request is sent only after the user confirms; other dialog types do nothing.
            sendParams(apiAskService.userWithdraw(),1);
        }
    }

    private CommonBean commonBean;

    private Message msg;

    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);

        msg = new Message();

        // Only a CommonBean body gets what 1; any other body keeps what 0 and handler ignores it.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    commonBean = (CommonBean) msg.obj;

                    if (commonBean == null) {
                        break;
                    }

                    // The server's message is shown whether or not the withdrawal succeeded.
                    ToastUtils.show(SettingActivity.this, commonBean.getMsg());

                    // On success, the persisted user info, UserContants.userBean and
                    // DaoManager.userId are all reset before the screen closes.
                    if (commonBean.getStateCode() == 0) {
                        //注销
                        SharedUtils.setUserInfo(SettingActivity.this, null);
                        UserContants.userBean = null;

                        DaoManager.userId = 0;

                        finish();
                    }

                    break;
                }
            }
        }
    };

}
