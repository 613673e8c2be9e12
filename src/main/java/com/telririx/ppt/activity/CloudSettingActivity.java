/*
 * Shows one switch that mirrors a stored WPS account preference. setDatas loads the saved value
 * into the switch, and onCheckedChanged writes every toggle straight back through SharedUtils.
 */
package com.telririx.ppt.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.ppt.R;

/**
 * WPS 云文件管理设置
 */
public class CloudSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private Switch switchAccount;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_setting);
    }

    @Override
    public void initViews() {
        switchAccount=(Switch)findViewById(R.id.switchAccount);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.cloud_setting_name));
    }

    @Override
    public void setDatas() {
        switchAccount.setChecked(SharedUtils.getWpsSwitchAccount(this));
    }

    @Override
    public void setListener() {
        switchAccount.setOnCheckedChangeListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check ties the saved flag to this one switch, even if the listener is attached
        // elsewhere.
        if(buttonView.getId()==R.id.switchAccount){
            SharedUtils.setWpsSwitchAccount(this,isChecked);
        }
    }
}
