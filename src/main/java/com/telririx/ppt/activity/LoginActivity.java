/*
 * Signs the user in through WeChat or QQ once the agreement box is ticked, then turns the
 * third-party result into a server login. For WeChat, goWxLogin sends an auth request and
 * ResumeDatas later reads the code left in UserContants.wxCode and posts it to userLogin. For QQ,
 * goQQLogin starts the SDK login and onComplete walks qqType through three steps: it stores the
 * openid and token, reads the profile, then fetches the union id and posts everything to
 * userLogin. Both logins use request code 0, and their responses pass through onSuccess to the
 * handler, which stores the user or shows the ban popup.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.UserLoginBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnUserAgreeListener;
import com.telririx.ppt.view.UserAgreeView;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as its own QQ IUiListener, so the login, user-info and union-id callbacks all land in
 * onComplete, onCancel or onError, and qqType tells them apart.
 */
public class LoginActivity extends BaseActivity implements IUiListener, OnUserAgreeListener {

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private RelativeLayout rlWX, rlQQ;
    private LinearLayout llUserAgree;
    private ImageView ivUserAgree;
    private TextView tvProtocol, tvPrivacy;
    private UserAgreeView userAgreeView;
    private BasePopupView userAgreePopup;

    //微信
    private boolean isWxLogin = false;
    /**
     * Created and registered with WX_APP_ID in initDatas, before any button can call goWxLogin.
     */
    private IWXAPI iwxapi;
    /*QQ*/
    private Tencent mTencent;
    private UserInfo mInfo;
    /**
     * Profile values filled at QQ step 1 and sent to the server at step 2, so they must survive
     * between callbacks.
     */
    private String openid, figureurl, nickname, year, sex, unionID, addr;
    //0获取openid、1获取用户信息、2获取unionid
    private int qqType = 0;

    /**
     * Pending login for onAgree to resume: 1 starts WeChat, 2 starts QQ, and 0 starts nothing;
     * onAgree and onAgreeNo reset it to 0.
     */
    private int loginType = 0;
    /**
     * Both login buttons check this flag; each change is also written through
     * SharedUtils.setAgreeUse.
     */
    private boolean isUserAgree = false;
    // login
    private UserLoginBean userLoginBean;
    private DaoManager daoManager;
    private Message msg;
    /**
     * Created at field initialisation on the UI thread, so handleMessage runs there and can show
     * toasts and start activities.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                userLoginBean = (UserLoginBean) msg.obj;
                if (userLoginBean != null){
                    ToastUtils.show(LoginActivity.this, userLoginBean.getMsg());
                    // Only state code 0 with non-null data goes on; any other code just shows the
                    // server's message.
                    if (userLoginBean.getStateCode() == 0){
                        if (userLoginBean.getData() != null){
                            // A status of 0 means the account is banned; any other status signs
                            // the user in and persists them in memory, in preferences and in the
                            // DAO.
                            if (userLoginBean.getData().getStatus() != 0){
                                UserContants.userBean = userLoginBean.getData();
                                SharedUtils.setUserInfo(LoginActivity.this, new Gson().toJson(userLoginBean.getData()));
                                daoManager.addUser();
                                // With no binding or an empty mobile, the user is sent to
                                // BindingActivity with type 1 and skip set to true; the activity
                                // finishes either way.
                                if (userLoginBean.getData().getUser_binding() == null
                                        || StringUtils.isEmpty(userLoginBean.getData().getUser_binding().getMobile())){
                                    intent = new Intent(LoginActivity.this, BindingActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("skip",true);
                                    Jump(intent);
                                }
                                finish();
                            }else {
                                forbid();
                            }
                        }
                    }
                }
                // Runs for every what==1 message, even a null bean, so the loading title never
                // stays up after a login response.
                titleDisMiss();
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        rlWX = (RelativeLayout) findViewById(R.id.rlWX);
        rlQQ = (RelativeLayout) findViewById(R.id.rlQQ);
        llUserAgree = (LinearLayout) findViewById(R.id.llUserAgree);
        ivUserAgree = (ImageView) findViewById(R.id.ivUserAgree);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        userAgreeView = new UserAgreeView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.user_login));
        daoManager = DaoManager.getInstance(this);
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext(), getPackageName()+".file.provider");
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true); // 第三参数为是否校验微信版本的支持的API
        iwxapi.registerApp(WX_APP_ID); // 注册微信
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        rlWX.setOnClickListener(this);
        rlQQ.setOnClickListener(this);
        llUserAgree.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);

        userAgreeView.setOnUserAgreeListener(this);
    }

    /**
     * The WeChat callback fills wxCode or wxErrCode while this screen is paused, and the checks
     * below read them when it resumes.
     */
    @Override
    public void ResumeDatas() {
        // 微信登录授权取消
        if (isWxLogin && StringUtils.isEmpty(UserContants.wxCode)){
            isWxLogin = false;
            titleDisMiss();
        }
        //微信登录接口
        if (!StringUtils.isEmpty(UserContants.wxCode)){
            params = new HashMap<>();
            params.put("userType","wx");
            params.put("code", UserContants.wxCode);
            params.put("source", "PPT制作①QQ");
            // Request code 0 is shared with the QQ login; onSuccess does not check it and tells
            // the two apart only by body type.
            sendParams(apiAskService.userLogin("docthree", params), 0);
            // Cleared after sending so that a later resume does not post the same code again.
            UserContants.wxCode = null;
        }
        // An error code is reported once and then reset to 0.
        if (UserContants.wxErrCode != 0){
            titleDisMiss();
            wxMsg();
            UserContants.wxErrCode = 0;
        }
    }

    private void wxMsg(){
        //微信登录授权提示信息
        if (UserContants.wxErrCode == -1)return;
        String string = "未知错误";
        switch (UserContants.wxErrCode) {
            case -4:    // 用户拒绝授权
                string =  "授权被拒绝";
                break;
            case -2:     // 用户取消授权
                string =  "授权取消";
                break;
        }
        ToastUtils.show(this, string);
    }

    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);
        // what stays 0 unless the body is a UserLoginBean, and the handler ignores such messages.
        msg = new Message();
        if (response.body() instanceof UserLoginBean){
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String error, int requestCode) {
        super.onFailure(error, requestCode);
        titleDisMiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlWX:// 微信登录
                // Both login buttons refuse to start until the agreement flag is set.
                if (!isUserAgree) {
                    ToastUtils.show(this, "请先同意协议后登录");
                }else{
                    goWxLogin();
                }
                break;
            case R.id.rlQQ:// QQ登录
                if (!isUserAgree) {
                    ToastUtils.show(this, "请先同意协议后登录");
                }else{
                    goQQLogin();
                }
                break;
            case R.id.llUserAgree:
                // Each tap flips the flag, persists it and swaps the icon to match.
                isUserAgree = !isUserAgree;
                SharedUtils.setAgreeUse(this, isUserAgree);
                ivUserAgree.setImageResource(isUserAgree ? R.mipmap.icon_user_selected : R.mipmap.icon_user_unselect);
                break;
            case R.id.tvProtocol:
                onProtocol();
                break;
            case R.id.tvPrivacy:
                onPrivacy();
                break;
        }
    }

    private void forbid(){
        new XPopup.Builder(this)
                .asConfirm("账户已被禁止登录！", "如有疑问联系客服QQ:10000001", "取消", "去联系",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming opens a QQ chat URI through ACTION_VIEW; cancel does
                                // nothing.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000001")));
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false)
                .show();
    }

    /* QQ开始 */
    //访问qq
    private void goQQLogin(){
        if (ValidateUtils.isQQClientAvailable(this)) {
            // The stored token and openid are cleared before the session check, so the login
            // starts from an empty session.
            mTencent.setAccessToken(null,null);
            mTencent.setOpenId(null);
            if (!mTencent.isSessionValid()) {
                // Reset to 0 so the first onComplete result is read as the login response.
                qqType = 0;
                showLoadingTitle("登录中...");
                mTencent.login(this, "all",this);
            }
        }else{
            ToastUtils.show(this, "手机没有安装QQ");
        }
    }

    /**
     * 异步返回结果 QQ返回
     */
    @Override
    public void onComplete(Object o) {
        try {
            JSONObject jsonResponse = new JSONObject(o.toString());
            // A response with no "ret" or a non-zero "ret" lands here. The union-id reply is
            // expected in this branch, recognised by a client_id equal to APP_ID while qqType is
            // 2.
            if (!jsonResponse.has("ret") || jsonResponse.getInt("ret") != 0){
                if (jsonResponse.has("client_id") && jsonResponse.getString("client_id").equals(APP_ID)
                        && qqType == 2){//获取qq用户信息 并 登录
                    // QQUnionID
                    unionID = jsonResponse.has("unionid") ? jsonResponse.getString("unionid") : "";
                    //QQ登录接口
                    params = new HashMap<>();
                    params.put("unionid", unionID);
                    params.put("nickname", nickname);
                    params.put("imgUrl", figureurl);
                    params.put("brith", year);
                    params.put("sex", sex);
                    params.put("addr", addr);
                    params.put("userType", "qq");
                    params.put("source", "PPT制作①QQ");
                    sendParams(apiAskService.userLogin("docthree", params), 0);
                }else {
                    titleDisMiss();
                    ToastUtils.show(this, "授权失败");
                }
                // After the union-id step or a failure, the chain returns to its start.
                qqType = 0;
            }else if (qqType == 0 && jsonResponse.has("openid")){// 获取QQ openid
                openid = jsonResponse.getString("openid");
                // The token and expiry are copied into the Tencent instance so that getQQToken
                // carries them into the user-info and union-id calls.
                mTencent.setAccessToken(
                        jsonResponse.has("access_token") ? jsonResponse.getString("access_token") : "" ,
                        jsonResponse.has("expires_in") ? jsonResponse.getString("expires_in") : "");
                mTencent.setOpenId(openid);
                qqType = 1; // 切换获取qq用户信息
                // 获取qq用户信息
                mInfo = new UserInfo(this, mTencent.getQQToken());
                mInfo.getUserInfo(this);
            }else if (qqType == 1){//获取qq用户信息
                // Advanced before the fields are read, so the next callback is handled as the
                // union-id step.
                qqType = 2; // 获取unionid
                /*头像*/
                figureurl = jsonResponse.has("figureurl_qq_2") ? jsonResponse.getString("figureurl_qq_2") : "";
                /*1男 2女*/
                sex = jsonResponse.has("gender") ? jsonResponse.getString("gender") : "";
                // Any gender other than "女", including an empty one, maps to "1".
                sex = (sex.equals("女")) ? "2" : "1";
                /*昵称*/
                nickname = jsonResponse.has("nickname") ? jsonResponse.getString("nickname") : "";
                /*生日*/
                year = jsonResponse.getString("year");
                /*地址*/
                addr = (jsonResponse.has("province") ? jsonResponse.getString("province") : "") + (jsonResponse.has("city") ? jsonResponse.getString("city") : "");
                //获取qq UnionID 参数
                UnionInfo unionInfo = new UnionInfo(LoginActivity.this, mTencent.getQQToken());
                unionInfo.getUnionId(this);//获取unionid
            }
        }catch (Exception e){}
    }

    /**
     * 取消 qq or wxGetUserInfo
     */
    @Override
    public void onCancel() {
        titleDisMiss();
    }

    @Override
    public void onError(UiError uiError) {
        titleDisMiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are forwarded to the Tencent SDK, which reports back
        // through this activity's IUiListener methods.
        if (requestCode == 11101 || requestCode == 10102){
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否同意
     */
    @Override
    public void onAgree() {
        // Called from UserAgreeView: it records agreement, resumes any pending login chosen by
        // loginType, then closes the popup through onAgreeNo.
        isUserAgree = true;
        SharedUtils.setAgreeUse(this, isUserAgree);
        ivUserAgree.setImageResource(isUserAgree ? R.mipmap.icon_user_selected : R.mipmap.icon_user_unselect);
        if (loginType == 1) goWxLogin();
        else if (loginType == 2) goQQLogin();
        loginType = 0;
        onAgreeNo();
    }

    /* QQ结束 */

    /*微信*/
    //访问微信
    private void goWxLogin(){
        if (ValidateUtils.isWeixinAvilible(this)) {
            // Lets ResumeDatas tell that a WeChat auth was started when the user comes back
            // without a code.
            isWxLogin = true;
            showLoadingTitle("登录中...");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "WordLine";
            iwxapi.sendReq(req);

        } else {
            ToastUtils.show(this, "手机没有安装微信");
        }
    }

    /**
     * 关闭协议弹框
     */
    @Override
    public void onAgreeNo() {
        // Clears any pending login and dismisses the popup only if it was created.
        loginType = 0;
        if (userAgreePopup != null) userAgreePopup.dismiss();
    }

    /**
     * 协议
     */
    @Override
    public void onProtocol() {
        intent = new Intent(this, WebPreviewActivity.class);
        intent.putExtra("title", "服务协议");
        intent.putExtra("type", 1);
        // Both policy pages open in WebPreviewActivity with type 1, and the app's name goes in the
        // name query parameter.
        intent.putExtra("url", "http://m.docs.example/pages/userProtocol/userProtocol?name=" + getString(R.string.app_name));
        Jump(intent);
    }

    /**
     * 政策
     */
    @Override
    public void onPrivacy() {
        intent = new Intent(this, WebPreviewActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("type", 1);
        intent.putExtra("url", "http://m.docs.example/pages/privacy/privacy?name=" + getString(R.string.app_name) + "&a=a1&v=v1");
        Jump(intent);
    }

    /**
     * 协议弹框
     */
    private void goAgree(){
        // Back presses and outside touches cannot close it, so only onAgree or onAgreeNo dismisses
        // it; the reference is kept for that dismissal.
        userAgreePopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(userAgreeView)
                .show();
    }
}
