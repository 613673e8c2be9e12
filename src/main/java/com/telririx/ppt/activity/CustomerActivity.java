/*
 * Shows the customer-service QQ number and opens a QQ chat with it. initDatas requests the
 * customer list. onSuccess marks a CustomerListsBean reply with what 1 and posts it to the
 * handler. On state code 0 with data present, the handler calls setCustomer, which replaces the
 * built-in number only when the server sends a non-empty one. A tap on the text builds an mqqwpa
 * chat URI from whichever number is current.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.CustomerListsBean;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.ppt.R;

import retrofit2.Response;

public class CustomerActivity extends BaseActivity{

    private TextView tvCustomer;
    private CustomerListsBean customerListsBean;
    private Message msg;
    /**
     * The default number is used in the chat URI until a reply replaces it.
     */
    private String onlineQQ="100000000";

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                customerListsBean=(CustomerListsBean) msg.obj;
                if(customerListsBean!=null&&customerListsBean.getStateCode()==0){
                    if(customerListsBean.getData()!=null){
                        setCustomer();
                    }
                }
            }
        }
    };

    private void setCustomer() {
        // An empty server value keeps the previous number instead of showing a blank.
        if(!StringUtils.isEmpty(customerListsBean.getData().getSuimi_customer())){
            onlineQQ=customerListsBean.getData().getSuimi_customer();
        }
        // The text is set only after a successful reply; until then tvCustomer shows whatever the
        // layout gives it.
        tvCustomer.setText("在线客服QQ："+onlineQQ);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tvCustomer){
            if(ValidateUtils.isQQClientAvailable(this)){
                final String url="mqqwpa://im/chat?chat_type=wpa&uin="+onlineQQ;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }else{
                // Without a QQ client no intent is started, so there is no unhandled chat URI.
                ToastUtils.show(this,"未安装QQ");
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_customer);
    }

    @Override
    public void initViews() {
        tvCustomer=(TextView)findViewById(R.id.tvCustomer);
    }

    @Override
    public void initDatas() {
        setTitle("客服中心");
        getCustomer();
    }

    @Override
    public void setDatas() {

    }

    /**
     * 获取客服
     */
    private void getCustomer() {
        // Request code 0 is not read on return; onSuccess dispatches on the body type instead.
        sendParams(apiAskService.customerLists(),0);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setListener() {
        tvCustomer.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int what) {
        super.onSuccess(response, what);
        msg=new Message();
        // Other body types leave what at 0 and are ignored by the handler.
        if(response.body() instanceof CustomerListsBean){
            msg.what=1;
        }
        msg.obj=response.body();
        handler.sendMessage(msg);
    }
}
