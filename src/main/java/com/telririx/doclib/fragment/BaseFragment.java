/*
 * Gives each page fragment a shared request pipeline: a Retrofit service built from the stored
 * base URL with a token header, and a RequestPresenter that hands replies back to this fragment.
 * Request style 1 adds a loading popup. Subclasses send calls through sendParams and override
 * onSuccess and onFailure, calling super so that the popup closes and an expired-token code is
 * reported over EventBus. Confirm dialogs, user-change detection and restoring the user from
 * stored info are shared helpers that keep their state in dialogType and userBean.
 */
package com.telririx.doclib.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.longtu.base.notice.InitListener;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.api.ApiAskService;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.event.ExpiredEventMsg;
import com.telririx.doclib.http.ReceiveListener;
import com.telririx.doclib.http.RequestPresenter;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base for the home screen's pages, the twin of BaseActivity: the layout set in setContentView is
 * inflated into view, then the set-up hooks run in BaseActivity's order; ResumeDatas runs each
 * time the page is shown.
 */
public abstract class BaseFragment<T> extends Fragment implements View.OnClickListener, InitListener, ReceiveListener {

    /**
     * The layout resource id; a subclass must set it in setContentView, because onCreateView
     * inflates it right after that call.
     */
    protected int layout;

    /**
     * Root of the inflated layout, set before initViews so that subclasses can find their views in
     * it.
     */
    protected View view;

    protected Intent intent;

    protected Map<String, String> params;

    /**
     * The last user this page saw; isChangeUser compares it with UserContants.userBean and updates
     * it.
     */
    protected UserBean userBean;

    protected ApiAskService apiAskService;

    protected LinearLayoutManager linearLayoutManager;

    /**
     * Marks which confirm dialog is open; -1 means none, and both dialog buttons reset it to -1.
     */
    protected int dialogType = -1;

    /**
     * Created first in onCreateView, so sendParams needs onCreateView to have run.
     */
    private RequestPresenter requestPresenter;

    /**
     * Holds only the latest loading popup, and titleDisMiss closes that one.
     */
    private LoadingPopupView loadingPopupView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built with this fragment as its listener, so replies come back to onSuccess and
        // onFailure here.
        requestPresenter = new RequestPresenter<T>(this);
        initApi();
        // Must run before the inflate below, because it is what sets layout.
        setContentView();
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        view = inflater.inflate(layout, container, false);
        // The hooks run in this order once the view exists: find views, load data, fill views,
        // then attach listeners.
        initViews();
        initDatas();
        setDatas();
        setListener();
        return view;
    }

    /**
     * The same client as BaseActivity's: the token header on every request, and the base URL of
     * the stored user info, else the stored one.
     */
    private void initApi() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request authorised = chain.request().newBuilder()
                            .addHeader("token", UserContants.userBean != null ? UserContants.userBean.getToken() : "")
                            .build();
                    return chain.proceed(authorised);
                })
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        String baseUrl = null;
        String userInfo = SharedUtils.getUserInfo(getActivity());
        // Empty stored info, info without the key, or malformed JSON leaves baseUrl null, so the
        // fallback base URL from SharedUtils is used.
        if (!StringUtils.isEmpty(userInfo)) {
            try {
                JSONObject object = new JSONObject(userInfo);
                if (object.has("baseUrl")) {
                    baseUrl = object.getString("baseUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        apiAskService = new Retrofit.Builder()
                .baseUrl(StringUtils.isEmpty(baseUrl) ? SharedUtils.getBaseUrl(getActivity()) : baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiAskService.class);
    }

    /**
     * ResumeDatas runs for the page on show: on resume while not hidden, and when Home shows a
     * hidden page again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for pages that Home keeps hidden, and this check stops those from
        // refreshing.
        if (!isHidden()) {
            ResumeDatas();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown refreshes; hiding does nothing.
        if (!hidden) {
            ResumeDatas();
        }
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void Jump(Class activity) {
        // Also stores the new intent in the field, replacing the one built before.
        intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    /**
     * Style 1 shows a loading popup until the reply; any other style shows nothing.
     */
    public void sendParams(Call<T> call, int style) {
        // The popup cannot be closed by back or by an outside tap, so only the reply closes it.
        if (style == 1) {
            loadingPopupView = new XPopup.Builder(getActivity())
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading();
            loadingPopupView.show();
        }
        // The presenter passes style back as type to onSuccess or onFailure.
        requestPresenter.sendParams(call, style);
    }

    @Override
    public void onSuccess(Response response, int type) {
        // A subclass that overrides this must call super, or the popup stays open and an expired
        // token goes unreported.
        titleDisMiss();
        isExpiredToken(response);
    }

    @Override
    public void onFailure(String error, int type) {
        // On failure only the popup is closed; no expiry check runs.
        titleDisMiss();
    }

    private void titleDisMiss() {
        // isShow guards against dismissing a popup that is already closed; after a style other
        // than 1 the field is null or an older, closed popup.
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            loadingPopupView.dismiss();
        }
    }

    /**
     * A stateCode of 80003 posts an ExpiredEventMsg of type 4000, as BaseActivity does.
     */
    private void isExpiredToken(Response response) {
        try {
            // Serialises the typed body back to JSON with Gson so that stateCode can be read
            // whatever T is; a null body, as Retrofit gives on an HTTP error, becomes the string
            // "null", which the JSONObject constructor rejects with the caught exception, so
            // nothing is posted.
            JSONObject object = new JSONObject(new Gson().toJson(response.body()));
            // Example: a body with stateCode 80003 posts one event, while a missing stateCode or
            // any other value posts none.
            if (object.has("stateCode") && object.getInt("stateCode") == 80003) {
                ExpiredEventMsg eventMsg = new ExpiredEventMsg();
                eventMsg.setType(4000);
                EventBus.getDefault().post(eventMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The host activity's login reminder. */
    public void login(final Class activity) {
        ((BaseActivity) getActivity()).login(activity);
    }

    protected void showDialog(String title, String content, String submit, String cancel, int submitColor) {
        // submitColor is a colour resource id; zero or less keeps the current primary colour.
        if (submitColor > 0) {
            // setPrimaryColor is a static XPopup setting, so it also affects other popups until
            // the reset below.
            XPopup.setPrimaryColor(ContextCompat.getColor(getActivity(), submitColor));
        }
        new XPopup.Builder(getActivity())
                .asConfirm(title, content, submit, cancel,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // onDialogConfirm runs before dialogType is reset, so a subclass
                                // can read which dialog was confirmed.
                                onDialogConfirm();
                                dialogType = -1;
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                dialogType = -1;
                            }
                        }, false)
                .show();

        // After one second the primary colour is set back to the fixed value, whether or not the
        // dialog is still open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#121212"));
            }
        }, 1000);
    }

    /**
     * An empty hook for subclasses, called only when the confirm button is pressed.
     */
    protected void onDialogConfirm() {

    }

    /**
     * Syncs userBean with UserContants.userBean and returns true when the user changed, as
     * BaseActivity.isChangeUser does.
     */
    protected boolean isChangeUser() {
        // Example: with no page user and a current user this returns true; with both null it
        // returns false; with the same unionid and id it returns false.
        if (userBean == null) {
            if (UserContants.userBean != null) {
                userBean = UserContants.userBean;
                return true;
            }
        } else {
            if (UserContants.userBean == null) {
                // Here this assigns null, clearing the page's user after a logout.
                userBean = UserContants.userBean;
                return true;
            }
            // The unionid is compared before the id, and a difference in either counts as a new
            // user.
            if (!userBean.getUnionid().equals(UserContants.userBean.getUnionid())) {
                userBean = UserContants.userBean;
                return true;
            }
            if (userBean.getId() != UserContants.userBean.getId()) {
                userBean = UserContants.userBean;
                return true;
            }
        }
        return false;
    }

    protected void setLoginUser() {
        // Restores only when nothing is in memory, so a user already set is not overwritten from
        // storage here.
        if (UserContants.userBean == null) {
            if (!StringUtils.isEmpty(SharedUtils.getUserInfo(getActivity()))) {
                // Parses the stored JSON straight into UserBean, so its keys must match UserBean's
                // field names.
                UserContants.userBean = new Gson().fromJson(SharedUtils.getUserInfo(getActivity()), UserBean.class);
                // Called after the assignment, so this call runs with the restored user already in
                // UserContants.
                DaoManager.getInstance(getActivity()).addUser();
            }
        }
    }
}
