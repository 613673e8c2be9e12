/*
 * Shows the current user's nickname, avatar, bound mobile and bound email, read from the shared
 * UserContants.userBean. The mobile and email rows open BindingActivity, and each passes the value
 * already bound so the binding screen can receive it. The views are filled by setUser, which runs
 * from ResumeDatas rather than from initDatas, so the shared user is read again each time that
 * hook runs.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;

public class PersonalInfoActivity extends BaseActivity {

    private RelativeLayout rlAvatar;
    private ImageView ivAvatar;
    private RelativeLayout rlNickName;
    private TextView tvName;
    private RelativeLayout rlMobile;
    private TextView tvMobile;
    private RelativeLayout rlEmail;
    private TextView tvEmail;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlMobile:
                // Type 1 selects mobile binding and type 2 email binding. The "mobile" or "email"
                // extra is added only when a non-empty value is bound, and "skip" is always false
                // from this screen.
                intent = new Intent(PersonalInfoActivity.this, BindingActivity.class);
                intent.putExtra("type", 1);
                if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile())) {
                    intent.putExtra("mobile", UserContants.userBean.getUser_binding().getMobile());
                }
                intent.putExtra("skip", false);
                Jump(intent);
                break;
            case R.id.rlEmail:
                intent = new Intent(PersonalInfoActivity.this, BindingActivity.class);
                intent.putExtra("type", 2);
                if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getEmail())) {
                    intent.putExtra("email", UserContants.userBean.getUser_binding().getEmail());
                }
                intent.putExtra("skip", false);
                Jump(intent);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    public void initViews() {
        rlAvatar = (RelativeLayout) findViewById(R.id.rlAvatar);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        rlNickName = (RelativeLayout) findViewById(R.id.rlNickName);
        tvName = (TextView) findViewById(R.id.tvName);
        rlMobile = (RelativeLayout) findViewById(R.id.rlMobile);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_account));
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        rlAvatar.setOnClickListener(this);
        rlNickName.setOnClickListener(this);
        rlMobile.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
    }

    /**
     * Nothing changes when there is no user. The nickname and avatar are only replaced when the
     * stored values are non-empty, so blank data leaves the previous text or image. An unbound
     * mobile or email falls back to a fixed prompt text.
     */
    private void setUser() {
        if (UserContants.userBean != null) {
            if (!StringUtils.isEmpty(UserContants.userBean.getNickname())) {
                tvName.setText(UserContants.userBean.getNickname());
            }
            if (UserContants.userBean.getUser_avatar() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_avatar().getImgUrl())) {
                // The same icon serves as placeholder and error image, and CircleCrop makes the
                // avatar round.
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.icon_no_my)
                        .placeholder(R.mipmap.icon_no_my);
                options = options.transform(new CircleCrop());
                Glide
                        .with(this)
                        .load(UserContants.userBean.getUser_avatar().getImgUrl())
                        .apply(options)
                        .into(ivAvatar);
            }
            if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile())) {
                tvMobile.setText(UserContants.userBean.getUser_binding().getMobile());
            } else {
                tvMobile.setText("去绑定");
            }
            if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getEmail())) {
                tvEmail.setText(UserContants.userBean.getUser_binding().getEmail());
            } else {
                tvEmail.setText("去绑定");
            }
        }
    }

    @Override
    public void ResumeDatas() {
        setUser();
    }
}
