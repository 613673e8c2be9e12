/*
 * Tells the user a template is for VIP members and offers a button that opens VipRechargeActivity
 * with source "TP" once the user is logged in.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;

public class VipRemindActivity extends BaseActivity {
    private TextView tvContent;
    private Button btnRecharge;
    @Override
    public void onClick(View v) {
        // Without a logged-in user the login screen opens instead of the recharge page.
        if (v.getId() == R.id.btnRecharge) {
            setLoginUser();
            if (UserContants.userBean == null) {
                login(LoginActivity.class);
                return;
            }
                intent = new Intent(this, VipRechargeActivity.class);
                intent.putExtra("source", "TP");
                Jump(intent);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vip_remind);
    }

    @Override
    public void initViews() {
        tvContent=findViewById(R.id.tvContent);
        btnRecharge=findViewById(R.id.btnRecharge);

    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.vip_remind_name));

    }

    @Override
    public void setDatas() {
        if(UserContants.userBean!=null) {
            // vipEndTime is compared in seconds. An active membership gets the upgrade text and
            // the daily-limit message; an expired or absent one gets the recharge text. With no
            // user, the layout's own texts stay.
            if(UserContants.userBean.getUser_vip()!=null && UserContants.userBean.getUser_vip().getVipEndTime()> System.currentTimeMillis() / 1000){
                btnRecharge.setText("升级会员");
                tvContent.setText("今日使用次数已达上限\n此模板仅限会员用户享有使用");
            }else{
                btnRecharge.setText("充值会员");
                tvContent.setText("此模板仅限会员用户享有使用");
            }
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setListener() {
        btnRecharge.setOnClickListener(this);
    }
}
