/*
 * Lets the user bind a mobile number (type 1) or an email address (type 2) to the cached account.
 * initDatas reads the intent extras, shapes the edit box through setEditText and pre-fills any
 * value passed in. onClick checks the input, puts a single key into the inherited params map and
 * sends the userBinding request. onSuccess forwards the reply body to the handler. When the state
 * code is 0, the handler writes the bound value into UserContants.userBean, saves that bean as
 * JSON and closes the screen.
 */
package com.telririx.ppt.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.ppt.R;
import com.telririx.ppt.view.ClearEditText;

import java.util.HashMap;

import retrofit2.Response;

public class BindingActivity extends BaseActivity{

    private ClearEditText etContent;
    private Button btnBinding;

    private CommonBean commonBean;
    private Message msg;
    /**
     * Set from the intent in initDatas. It picks the mobile or email branch in setEditText,
     * onClick and the handler.
     */
    private int type=1; // 1：手机 2：邮箱
    /**
     * Only when this is true does onCreateOptionsMenu inflate the menu holding the jump item,
     * which just closes the screen.
     */
    private boolean skip=false;
    /**
     * These are pre-fill values from the intent; if both are non-empty, mobile wins.
     */
    private String mobile,email;

    /**
     * A Handler made without a Looper argument is bound to the thread that builds the activity, so
     * replies passed in from onSuccess are handled there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what is 1 only when onSuccess saw a CommonBean body, so this cast matches the type
            // that was checked.
            if(msg.what==1){
                commonBean=(CommonBean) msg.obj;
                if(commonBean!=null){
                    ToastUtils.show(BindingActivity.this,commonBean.getMsg());
                    // State code 0 means success; any other code shows the server message and
                    // leaves the screen open.
                    if(commonBean.getStateCode()==0){
                        // With no cached user, nothing is stored locally, but the screen still
                        // closes after a successful bind.
                        if(UserContants.userBean!=null){
                            if(type==1){ // 手机
                                // The value stored is the one that was sent, not what the edit
                                // box holds when the reply arrives.
                                UserContants.userBean.getUser_binding().setMobile((String) params.get("mobile"));
                            }else { //邮箱
                                UserContants.userBean.getUser_binding().setEmail((String) params.get("email"));
                            }
                            // The whole bean is serialised again, so the stored copy matches the
                            // in-memory one, including the new binding.
                            SharedUtils.setUserInfo(BindingActivity.this,new Gson().toJson(UserContants.userBean));
                        }
                        finish();
                    }
                }
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_binding);
    }

    @Override
    public void initViews() {
        etContent=(ClearEditText) findViewById(R.id.etContent);
        btnBinding=(Button)findViewById(R.id.btnBinding);

    }

    @Override
    public void initDatas() {
        skip=getIntent().getBooleanExtra("skip",false);
        type=getIntent().getIntExtra("type",1);
        mobile=getIntent().getStringExtra("mobile");
        email=getIntent().getStringExtra("email");
        // This must run after type has been read, because every setting in setEditText branches on
        // it.
        setEditText();
        // Pre-filling moves the cursor to the end so the user can edit or append.
        if(!StringUtils.isEmpty(mobile)){
            etContent.setText(mobile);
            etContent.setSelection(mobile.length());
        }else if(!StringUtils.isEmpty(email)){
            etContent.setText(email);
            etContent.setSelection(email.length());
        }
    }

    private void setEditText() {
        Drawable drawable;
        // Any type other than 2 gets the mobile setup below.
        if(type==2){ // 邮箱
            setTitle(getString(R.string.binding_email_name));
            drawable = ContextCompat.getDrawable(this, R.mipmap.icon_email);
            etContent.setHint(getString(R.string.hint_email));
            etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Email input is capped at 254 characters, the longest address mail allows.
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
        }else{
            setTitle(getString(R.string.binding_mobile_name));
            drawable = ContextCompat.getDrawable(this, R.mipmap.icon_phone);
            etContent.setHint(getString(R.string.hint_mobile));
            etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Mobile input gets a digit keypad and is capped at 11 characters.
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
        // icon takes no space.
        drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        etContent.setCompoundDrawables(drawable,null,null,null);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {
        etContent.requestFocus();
    }

    @Override
    public void setListener() {
        btnBinding.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnBinding){
            // Empty input gets its own prompt before the format check runs.
            if(StringUtils.isEmpty(etContent.getText().toString())){
                ToastUtils.show(this,type==1?"请输入手机号":"请输入邮箱");
                return;
            }
            // A new map for each click means only the one key for the current type is sent.
            params=new HashMap<>();
            if(type==1){ // 手机
                if(!ValidateUtils.isMobile(etContent.getText().toString())){
                    ToastUtils.show(this,"手机格式错误");
                    return;
                }
                params.put("mobile",etContent.getText().toString());
            }else{ // 邮箱
                if(!ValidateUtils.isEmail(etContent.getText().toString())){
                    ToastUtils.show(this,"邮箱格式错误");
                    return;
                }
                params.put("email",etContent.getText().toString());
            }
            // The reply comes back through onSuccess, which dispatches on the body type and not on
            // this request code.
            sendParams(apiAskService.userBinding(params),1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The method returns true even when skip is false, so the menu is shown, just without
        // items.
        if(skip){
            getMenuInflater().inflate(R.menu.menu_binding,menu);
            MenuItem item=menu.findItem(R.id.action_jump);
            if(item!=null){     //设置菜单项标题的颜色和字号大小
                // Two trailing spaces pad the title. Both spans cover the whole string, spaces
                // included, and enlarge the text by 1.1 times in a fixed colour.
                SpannableString s = new SpannableString(item.getTitle()+"  ");
                s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color363636)), 0, s.length(), 0);
                item.setTitle(s);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // Skipping sends nothing; it only closes the screen, just as the home button does.
            case R.id.action_jump:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onSuccess(Response response, int what) {
        super.onSuccess(response, what);
        // what stays 0 for any body that is not a CommonBean, so the handler ignores it.
        msg=new Message();
        if(response.body() instanceof CommonBean){
            msg.what=1;
        }
        msg.obj=response.body();
        handler.sendMessage(msg);
    }
}
