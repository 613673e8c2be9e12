/*
 * Shared base for the app's screens. onCreate builds an OkHttp client that logs bodies and adds a
 * token header, and points Retrofit at a base URL taken from stored user info or a stored default.
 * It then runs the subclass hooks in a fixed order: content view, views, action bar, loading view,
 * data, listeners. Requests go through sendParams, which shows a loading indicator chosen by a
 * style code and hands the call to a RequestPresenter created with this activity. The onSuccess
 * and onFailure callbacks hide that indicator again, and onSuccess also checks the body for an
 * expired-token code, which it broadcasts on EventBus. The remaining helpers cover the action bar,
 * soft keyboard, navigation, permission requests, confirm dialogs and VIP checks against the
 * static UserContants.userBean.
 */
package com.telririx.doclib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.longtu.base.notice.InitListener;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.R;
import com.telririx.doclib.api.ApiAskService;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.event.ExpiredEventMsg;
import com.telririx.doclib.flyn.Eyes;
import com.telririx.doclib.http.ReceiveListener;
import com.telririx.doclib.http.RequestPresenter;
import com.telririx.doclib.listener.WifiListener;
import com.telririx.doclib.permissions.RxPermissions;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.LoadingView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The type parameter T is the response body type of the Retrofit calls given to sendParams and to
 * the RequestPresenter.
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements View.OnClickListener, InitListener , ReceiveListener, WifiListener {

    /**
     * Shared by Jump(Class) and the VIP dialog; each call overwrites it with the newest Intent it
     * builds.
     */
    protected Intent intent;

    protected Map<String, String> params;

    /**
     * This screen's own copy of the logged-in user; isChangeUser compares it with the global
     * UserContants.userBean and replaces it when they differ.
     */
    protected UserBean userBean;

    /**
     * Bound to the main base URL; initApi creates it in onCreate.
     */
    protected ApiAskService apiAskService;

    protected static final int TOAST = 1001;

    protected static final int TITLEDISMISS = 1002;

    protected static final int BACKSYS = 1003;

    /**
     * onCompletePermission sets this back to 0 when a permission request stream completes.
     */
    protected int permissionType = 0;

    /**
     * Both buttons of the showDialog popup set this back to -1.
     */
    protected int dialogType = -1;

    private InputMethodManager inputMethodManager;

    protected ActionBar actionBar;

    protected LinearLayoutManager linearLayoutManager;

    /**
     * Created with this activity, which implements the ReceiveListener callbacks onSuccess and
     * onFailure.
     */
    private RequestPresenter requestPresenter;

    /**
     * Null when the layout has no R.id.loadingView; every use checks for that.
     */
    private LoadingView loadingView;

    /**
     * showLoadingTitle replaces this with a newly built popup, so it always holds the most
     * recently built one.
     */
    private LoadingPopupView loadingPopupView;

    /**
     * Both initApi and initOtherApi overwrite this field. apiAskService keeps the instance it was
     * created from, so a later initOtherApi does not redirect it.
     */
    private Retrofit retrofit;

    /**
     * Built once in onCreate. Both Retrofit instances share it, so both get the logging and token
     * interceptors and the 5 s connect and 10 s read timeouts.
     */
    private OkHttpClient client;

    /**
     * Null until initOtherApi runs; addHandle rebuilds it on every call.
     */
    public ApiAskService otherApiService;

    /**
     * Logs each line at error level under the tag RetrofitLog; onCreate raises the level to BODY,
     * so request and response bodies appear in the log.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger(){
        @Override
        public void log(String message){
            Log.e("RetrofitLog", message);
        }
    });

    /**
     * The user is read from UserContants at send time, so a login after onCreate takes effect
     * without rebuilding the client. With no user, the header is sent as an empty string.
     */
    private Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request authorised = originalRequest.newBuilder()
                    .addHeader("token", UserContants.userBean != null ? UserContants.userBean.getToken() : "")
                    .build();
            return chain.proceed(authorised);
        }
    };

    /**
     * Steps are ordered: the client must exist before initApi uses it, and setContentView must run
     * before initViews and initLoading look up views by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation, a null name with POP_BACK_STACK_INCLUSIVE pops every restored back-stack
        // entry at once.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        requestPresenter = new RequestPresenter<T>(this);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The logger is added before the token interceptor, so it logs each request as it is
        // before the token header is added.
        client =new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mTokenInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        initApi();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Default popup used by style 3. Back press and outside touches cannot close it; only
        // titleDisMiss does.
        loadingPopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...");
        setContentView();
        Eyes.setStatusBarLightMode(this, ContextCompat.getColor(this, R.color.colorbar));
        initViews();
        setBar();
        initLoading();
        initDatas();
        setDatas();
        setListener();
    }

    /**
     * Builds a Retrofit on the shared client and replaces otherApiService. Retrofit rejects a base
     * URL whose path does not end in '/'.
     */
    public void initOtherApi(String baseUrl) {
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        otherApiService = retrofit.create(ApiAskService.class);
    }

    /**
     * The base URL comes from the baseUrl key of the stored user info JSON when that value is
     * non-empty. Missing info, missing key, an empty value or malformed JSON all fall back to
     * SharedUtils.getBaseUrl; a JSONException is caught and only printed.
     */
    protected void initApi() {

        String url = SharedUtils.getUserInfo(this);
        String baseUrl = null;
        if(!StringUtils.isEmpty(url)){
            try {
                JSONObject object = new JSONObject(url);
                if(object.has("baseUrl")){
                    baseUrl = object.getString("baseUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        retrofit = new Retrofit.Builder().baseUrl(StringUtils.isEmpty(baseUrl) ? SharedUtils.getBaseUrl(this) : baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        apiAskService = retrofit.create(ApiAskService.class);
    }

    /**
     * The activity registers itself as the view's WifiListener; with no such view in the layout,
     * nothing is registered.
     */
    private void initLoading(){
        loadingView = (LoadingView) findViewById(R.id.loadingView);

        if(loadingView != null){
            loadingView.setWifiListener(this);
        }
    }

    /**
     * Same styling as setBar() but with a caller-supplied up indicator. onCreate only calls the
     * no-argument form, so a subclass calls this afterwards to replace the tinted default arrow.
     */
    protected void setBar(Drawable drawable) {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(this, R.color.colorbar)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            actionBar.setTitle("");
        }
    }

    /**
     * With no support action bar, actionBar stays null, and setBar(View) and setTitle then do
     * nothing. Otherwise the bar gets the colorbar background, zero elevation on API 21 and later,
     * an empty title and a tinted up arrow.
     */
    protected void setBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(this, R.color.colorbar)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            /**
             * 设置返回键的样式  未设置自定义的样式
             */
            Drawable drawable = getResources().getDrawable(
                    R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape and paints it with color1D.
            drawable.setColorFilter(
                    getResources().getColor(R.color.color1D),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            actionBar.setTitle("");
        }
    }

    /**
     * This only works after setBar() has assigned actionBar. The layout params are MATCH_PARENT in
     * both directions. setDisplayOptions replaces all flags, leaving only the custom view shown.
     */
    protected void setBar(View view) {
        if (actionBar != null) {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(view, layoutParams);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * This overloads Activity.setTitle(CharSequence); a String argument selects this version,
     * which writes only to the action bar. Null or empty titles are ignored, so the empty title
     * from setBar remains.
     */
    protected void setTitle(String title) {
        if (!StringUtils.isEmpty(title) && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one straight after onCreate.
        ResumeDatas();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Any exception is swallowed, including the NullPointerException raised when no view has focus
     * and getCurrentFocus returns null.
     */
    public void hideInput() {

        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the keyboard if it is hidden and hides it if it is shown.
     */
    protected void toggleInput() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }


    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void Jump(Class activity) {
        intent = new Intent(this, activity);
        startActivity(intent);
    }

    public void Jump(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Style 1 rebuilds and shows an unlabeled popup, 3 shows the default popup unless it is
     * already open, and 2 shows the in-layout loading view. Any other value, such as the 0 from
     * addHandle, shows nothing. onSuccess and onFailure read their type argument using the same
     * codes.
     */
    public void sendParams(Call<T> call, int style) {

        if (style == 3) {
            showTitleLoading();
        } else if (style == 1) {
            showLoadingTitle("");
        } else if (style == 2) {
            showLoading();
        }
        requestPresenter.sendParams(call, style);
    }

    @Override
    public void onSuccess(retrofit2.Response o, int type) {
        if (type == 1) {
            titleDisMiss();
        } else if (type == 2) {
            disMissLoading();
        } else if (type == 3) {
            titleDisMiss();
        }
        isExpiredToken(o);
    }

    /**
     * The body is serialized back to JSON with Gson to read a stateCode field. A value of 80003
     * posts an ExpiredEventMsg of type 4000, which BaseHomeActivity sends to handleExpired. A null
     * body becomes the text null, which JSONObject rejects; that JSONException is caught and
     * printed.
     */
    private void isExpiredToken(retrofit2.Response o){
        try {
            JSONObject object = new JSONObject(new Gson().toJson(o.body()));
            if(object.has("stateCode")){
                if(object.getInt("stateCode") == 80003){
                    ExpiredEventMsg eventMsg = new ExpiredEventMsg();
                    eventMsg.setType(4000);
                    EventBus.getDefault().post(eventMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String str, int type) {
        if (type == 1) {
            titleDisMiss();
        } else if (type == 2) {
            NoLoading();
        } else if (type == 3) {
            titleDisMiss();
        }
    }

    /**
     * Only a GONE view is made visible; an INVISIBLE one is left unchanged.
     */
    private void showLoading(){
        if(loadingView != null && loadingView.getVisibility() == View.GONE){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE view is set to GONE.
     */
    protected void disMissLoading(){
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
    }

    private void NoLoading(){
        if(loadingView != null){
            loadingView.setLoadingVisible();
        }
    }

    /**
     * The isDismiss check keeps an open popup from being shown a second time.
     */
    protected void showTitleLoading() {
        if(loadingPopupView != null && loadingPopupView.isDismiss()){
            loadingPopupView.show();
        }
    }

    /**
     * A new popup is built on every call; one still open from an earlier call is closed first,
     * so titleDisMiss always reaches the popup that is showing.
     */
    protected void showLoadingTitle(String title) {
        titleDisMiss();
        if(!StringUtils.isEmpty(title)){
            loadingPopupView = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading(title);
        }else{
            loadingPopupView = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading();
        }
        showTitleLoading();
    }

    /**
     * Does nothing when no popup is showing, so repeated calls have no effect.
     */
    protected void titleDisMiss() {
        if(loadingPopupView != null && loadingPopupView.isShow()){
            loadingPopupView.dismiss();
        }
    }

    /**
     * Each true from the request stream calls onPermission, and each false shows a denial toast.
     * Completion calls onCompletePermission. An error only prints its stack trace, so
     * permissionType is not reset on that path.
     */
    protected void initPermissions(String... permission) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(permission)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            onPermission();
                        } else {
                            ToastUtils.show(BaseActivity.this, "授权被拒绝");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        onCompletePermission();
                    }
                });
    }

    protected void onPermission() {
    }

    protected void onCompletePermission() {
        permissionType = 0;
    }


    /**
     * Cancel does nothing; confirm opens the given activity through Jump, which also stores the
     * intent in the shared field.
     */
    public void login(final Class activity) {
        new XPopup.Builder(this)
                .asConfirm("登录提醒", "您未登录，请先进行登录", "取消", "去登录",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Jump(activity);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }

    /**
     * Cancel button is hidden; confirm only closes the popup.
     */
    public void noCloud(){
        new XPopup.Builder(this)
                .asConfirm("编辑提醒", "云端暂停编辑，请分享电脑自行编辑使用",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        })
                .setHideCancel(true)
                .show();
    }

    /**
     * submitColor is a color resource id. A positive id changes XPopup's global primary color
     * before building, and one second later a Handler on this thread resets it to #121212 whether
     * or not the dialog is still open. Any popup built within that second also takes the override.
     */
    protected void showDialog(String title, String content, String submit, String cancel,int submitColor) {

        if (submitColor > 0) {
            XPopup.setPrimaryColor(ContextCompat.getColor(this, submitColor));
        }
        new XPopup.Builder(this)
                .asConfirm(title, content, submit, cancel,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                onDialogConfirm();
                                // dialogType is reset only after onDialogConfirm has run, so an
                                // override can still read it.
                                dialogType = -1;
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        dialogType = -1;
                    }
                }, false)
                .show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#121212"));
            }
        },1000);
    }

    protected void onDialogConfirm(){

    }

    /**
     * Syncs userBean with the global user and returns true on any change: none to a user, a user
     * to none, a different unionid, or a different id. Example: local id 5 and global id 7 with
     * the same unionid returns true and adopts the global bean. Two null users return false.
     */
    protected boolean isChangeUser(){
        if(userBean == null){
            if(UserContants.userBean != null){
                userBean = UserContants.userBean;
                return true;
            }
        }else{
            if(UserContants.userBean == null){
                userBean = UserContants.userBean;
                return true;
            }
            if(!userBean.getUnionid().equals(UserContants.userBean.getUnionid())){
                userBean = UserContants.userBean;
                return true;
            }

            if(userBean.getId() != UserContants.userBean.getId()){
                userBean = UserContants.userBean;
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds otherApiService from the stored record base URL on every call and sends with style
     * 0. No loading indicator is shown, and onSuccess then only runs the expired-token check.
     */
    public void addHandle(String handle){
        initOtherApi(SharedUtils.getRedisBaseUrl(this));
        sendParams((Call<T>) otherApiService.handleRecord(handle), 0);
    }

    /**
     * nowTime is in seconds, so createTime, the period and vipEndTime are all compared as seconds.
     * Example: an account created 100 s ago with a 3600 s period passes the first test. Otherwise
     * vipEndTime 1000 against now 999 gives true, while equal values give false. No user gives
     * false.
     */
    public boolean isVip(){
        if(UserContants.userBean != null) {
            if (!StringUtils.isEmpty(UserContants.userBean.getCreateTime())) {
                long userTime = TimeUtils.dateToTimestamp(UserContants.userBean.getCreateTime());
                long nowTime = System.currentTimeMillis() / 1000L;
                if (nowTime - userTime <= SharedUtils.getPeriodStamp(this)) {
                    return true;
                }

            }

            if(UserContants.userBean.getUser_vip() != null){
                long vipTime = UserContants.userBean.getUser_vip().getVipEndTime();
                long nowTime = System.currentTimeMillis() / 1000L;
                return vipTime > nowTime;
            }
        }
        return false;
    }

    /**
     * Confirm opens the activity class stored in CommonUtils.vcls and passes source as the
     * "source" extra.
     */
    public void showVipDialog(String str,final String source){
        new XPopup.Builder(this)
                .asConfirm("会员提醒", str, "取消", "升级VIP",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                intent = new Intent(BaseActivity.this, CommonUtils.vcls);
                                intent.putExtra("source", source);
                                Jump(intent);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }

    /**
     * Acts only when no global user is loaded and stored user info exists. It parses that JSON
     * into UserContants.userBean, then calls DaoManager.addUser.
     */
    protected void setLoginUser() {
        if (UserContants.userBean == null) {
            if(!StringUtils.isEmpty(SharedUtils.getUserInfo(BaseActivity.this))){
                UserContants.userBean = new Gson().fromJson(SharedUtils.getUserInfo(BaseActivity.this), UserBean.class);
                DaoManager.getInstance(BaseActivity.this).addUser();
            }
        }
    }

    /**
     * Empty in this class; subclasses override it.
     */
    public void Refresh(){

    }
}
