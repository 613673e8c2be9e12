/*
 * Account page that shows login state, VIP expiry or trial status, and links to personal info, VIP
 * recharge, customer service, feedback, about and sign-out. Sign-out takes two steps: the confirm
 * dialog triggers a userQuit request, onSuccess posts the response body to the handler, and on
 * state code 0 the handler clears the stored user info, UserContants.userBean and
 * DaoManager.userId, then updates HomeActivity. ResumeDatas refreshes the title, the sign-out
 * button and the VIP text from UserContants.userBean each time it runs.
 */
package com.telririx.ppt.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.fragment.BaseFragment;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.activity.CustomerActivity;
import com.telririx.ppt.activity.FeedbackActivity;
import com.telririx.ppt.activity.HomeActivity;
import com.telririx.ppt.activity.LoginActivity;
import com.telririx.ppt.activity.PersonalInfoActivity;
import com.telririx.ppt.activity.VipRechargeActivity;
import com.telririx.ppt.activity.WebPreviewActivity;

import java.util.HashMap;

import retrofit2.Response;

public class MyFragment extends BaseFragment {

    private CommonBean commonBean;
    private TextView tvAccount, tvVipEndTime, tvCustomer, tvFeedback, tvAbout, tvSignOut;
    private LinearLayout llVip;
    private RelativeLayout rlVip;
    private Message msg;

    /**
     * Case 1 shows the server message whatever the result; only state code 0 clears the login. All
     * three stores of the user are cleared here, so later userBean null checks treat the user as
     * logged out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    commonBean = (CommonBean) message.obj;
                    if (commonBean != null) {
                        ToastUtils.show(getActivity(), commonBean.getMsg());
                        if (commonBean.getStateCode() == 0) {
                            SharedUtils.setUserInfo(getActivity(), null);
                            UserContants.userBean = null;
                            DaoManager.userId = 0L;
                            tvVipEndTime.setText("");
                            tvSignOut.setVisibility(View.GONE);
                            ((HomeActivity) getActivity()).setHomeTitle(getString(R.string.tab_my));
                            ((HomeActivity) getActivity()).setUser();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The userBean checks follow setLoginUser, so they see whatever user that call leaves in
        // UserContants.userBean; when it is null, the tap goes to login instead of the page.
        switch (view.getId()) {
            case R.id.tvAccount:
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    Jump(PersonalInfoActivity.class);
                }
                break;
            case R.id.rlVip:
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    Jump(VipRechargeActivity.class);
                }
                break;
            case R.id.tvCustomer:
                Jump(CustomerActivity.class);
                break;
            case R.id.tvFeedback:
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    Jump(FeedbackActivity.class);
                }
                break;
            case R.id.tvAbout:
                // Puts the app name, description, version and icon into a map, serialised with
                // Gson into the appInfo query value of the about page URL.
                params = new HashMap<>();
                params.put("name", getString(R.string.app_name));
                params.put("desc", "文档创建编辑管理工具");
                params.put("version", "v " + UserContants.appVer);
                params.put("iconUrl", "https://images.example/app/icon.png");
                intent = new Intent(getActivity(), WebPreviewActivity.class);
                intent.putExtra("url", "http://m.docsite.example/pages/about/about?appInfo=" + new Gson().toJson(params));
                intent.putExtra("title", getString(R.string.about_name));
                intent.putExtra("type", 1);
                Jump(intent);
                break;
            case R.id.tvSignOut:
                // Marks the shared confirm dialog as sign-out, for onDialogConfirm.
                dialogType = 1;
                showDialog("退出提醒", "确定退出当前账号？", null, "退出", R.color.color_red);
                break;
        }
    }

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            // Request number 1 tags the sign-out call for the response callback.
            sendParams(apiAskService.userQuit(), 1);
        }
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_my;
    }

    @Override
    public void initViews() {
        tvAccount = view.findViewById(R.id.tvAccount);
        rlVip = view.findViewById(R.id.rlVip);
        llVip = view.findViewById(R.id.llVip);
        tvVipEndTime = view.findViewById(R.id.tvVipEndTime);
        tvCustomer = view.findViewById(R.id.tvCustomer);
        tvFeedback = view.findViewById(R.id.tvFeedback);
        tvAbout = view.findViewById(R.id.tvAbout);
        tvSignOut = view.findViewById(R.id.tvSignOut);
    }

    @Override
    public void initDatas() {
        // Hides the VIP section when UserContants.verCode is greater than the version value
        // SharedUtils has stored.
        if (UserContants.verCode > SharedUtils.getVersion(getActivity())) {
            llVip.setVisibility(View.GONE);
        }
    }

    /**
     * Expects UserContants.userBean to be non-null, which holds because only the logged-in branch
     * of ResumeDatas calls it. All times are compared in seconds, so currentTimeMillis is divided
     * by 1000.
     */
    private void setVipEndTime() {
        if (UserContants.userBean.getUser_vip() != null) {
            // If the VIP end time is later than now, the date is shown; otherwise the membership
            // shows as expired.
            if (UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000) {
                tvVipEndTime.setText("会员到期：" + TimeUtils.timeToDate(UserContants.userBean.getUser_vip().getVipEndTime()));
            } else {
                tvVipEndTime.setText("会员已到期");
            }
        } else {
            tvVipEndTime.setText("");
            /**
             * 注册后仍在试用期内时显示试用期
             */
            if (!StringUtils.isEmpty(UserContants.userBean.getCreateTime())) {
                long userTime = TimeUtils.dateToTimestamp(UserContants.userBean.getCreateTime());
                // The trial label shows while the seconds since registration are within the stored
                // period, e.g. with a period of 100, an account created 60 s ago shows it and one
                // created 150 s ago shows nothing.
                if ((System.currentTimeMillis() / 1000 - userTime) <= SharedUtils.getPeriodStamp(getActivity())) {
                    tvVipEndTime.setText("会员试用期");
                }
            }
        }
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        tvAccount.setOnClickListener(this);
        rlVip.setOnClickListener(this);
        tvCustomer.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvSignOut.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        setLoginUser();
        if (UserContants.userBean == null) {
            ((HomeActivity) getActivity()).setHomeTitle(getString(R.string.tab_my));
            tvVipEndTime.setText("");
            tvSignOut.setVisibility(View.GONE);
        } else {
            // An empty nickname leaves the title as it was.
            if (!StringUtils.isEmpty(UserContants.userBean.getNickname())) {
                ((HomeActivity) getActivity()).setHomeTitle(UserContants.userBean.getNickname());
            }
            tvSignOut.setVisibility(View.VISIBLE);
            setVipEndTime();
        }
    }

    @Override
    public void onSuccess(Response response, int requestNum) {
        super.onSuccess(response, requestNum);
        // what becomes 1 for any CommonBean body, whatever the request number; any other body
        // leaves what at 0, which the handler ignores.
        msg = new Message();
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
