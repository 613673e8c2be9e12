/*
 * Collects a contact (WeChat/QQ) and feedback text, both required, and submits them. onClick
 * checks the fields in order, builds params with the keys contactUs and description, and sends the
 * feedback request. The CommonBean reply reaches the handler through onSuccess. Its message is
 * always shown, and the screen closes only on state code 0.
 */
package com.telririx.ppt.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.ppt.R;

import java.util.HashMap;

import retrofit2.Response;

public class FeedbackActivity extends BaseActivity{

    private EditText etContact,etContent;
    private Button btnSubmit;

    private Message msg;
    private CommonBean commonBean;

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                commonBean=(CommonBean) msg.obj;
                if(commonBean!=null){
                    ToastUtils.show(FeedbackActivity.this,commonBean.getMsg());
                    // On a non-zero code the form stays filled, so the user can resubmit without
                    // retyping.
                    if(commonBean.getStateCode()==0){
                        finish();
                    }
                }
            }
        }
    };

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initViews() {
        etContact=(EditText) findViewById(R.id.etContact);
        etContent=(EditText) findViewById(R.id.etContent);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.feedback_name));
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        btnSubmit.setOnClickListener(this);
    }

    /**
     * The view id is not checked, so this relies on btnSubmit being the only view given this
     * listener.
     */
    @Override
    public void onClick(View view) {
        // The contact is checked first, so if both fields are empty only its prompt appears.
        if(StringUtils.isEmpty(etContact.getText().toString())){
            ToastUtils.show(this,"请输入微信/QQ");
            return;
        }
        if(StringUtils.isEmpty(etContent.getText().toString())){
            ToastUtils.show(this,"请输入反馈内容");
            return;
        }
        // A fresh map each submit means the values sent are the ones in the fields at the time of
        // the click.
        params=new HashMap<>();
        params.put("contactUs",etContact.getText().toString());
        params.put("description",etContent.getText().toString());
        sendParams(apiAskService.feedback(params),1);
    }

    @Override
    public void onSuccess(Response response, int what) {
        super.onSuccess(response, what);
        msg=new Message();
        // A body of any other type leaves what at 0, and the handler drops it.
        if(response.body() instanceof CommonBean){
            msg.what=1;
        }
        msg.obj=response.body();
        handler.sendMessage(msg);
    }
}
