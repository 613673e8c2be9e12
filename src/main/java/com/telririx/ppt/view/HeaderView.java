/*
 * A title bar that inflates its own layout with a title, a round user avatar and a right-hand
 * icon, and reports avatar and right-icon taps to an OnHeaderListener. Both constructors end in
 * the two-argument one, which finds the children, bolds the title and loads the avatar from the
 * static UserContants.userBean. setUser can be called again to refresh the avatar from that static
 * user. setTitle and setRightIco change the other two parts.
 */
package com.telririx.ppt.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnHeaderListener;

/**
 * 首页标题栏
 */
public class HeaderView extends RelativeLayout implements View.OnClickListener {


    //===========================================定义变量===========================================


    private View view;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView tvTitle;
    private ImageView ivRight, ivAvatar;
    /**
     * Null until setOnHeaderListener is called; onClick drops taps while it is null.
     */
    private OnHeaderListener onHeaderListener;

    /**
     * 设置点击事件
     */
    public void setOnHeaderListener(OnHeaderListener onHeaderListener) {
        this.onHeaderListener = onHeaderListener;
    }

    /**
     * 构造函数定义
     */
    public HeaderView(Context context) {
        // Delegates with null attributes so every construction path shares one setup.
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with a null parent, so the root's own layout_ attributes are dropped;
        // MATCH_PARENT params are attached by hand before addView.
        view = LayoutInflater.from(context).inflate(R.layout.headerview, null);
        //设置布局参数
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivRight = (ImageView) view.findViewById(R.id.ivRight);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);

        // Both images route to onClick, which tells them apart by view id.
        ivAvatar.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        // Fake bold thickens the title's strokes through its paint rather than by switching to a
        // bold typeface.
        TextPaint tp = tvTitle.getPaint();
        tp.setFakeBoldText(true); // 设置加粗
        addView(view);
        // Runs last so ivAvatar is already found; the user is read at construction time and again
        // only when setUser is called.
        setUser();
    }

    /**
     * 设置右侧按键icon
     */
    public void setRightIco(int id) {
        // The id goes straight to setImageResource, so it must be a drawable resource id.
        if (ivRight != null) {
            ivRight.setImageResource(id);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // An empty title is ignored and the current text stays, so this method cannot blank the
        // title.
        if (!StringUtils.isEmpty(title)) {
            if (tvTitle != null) {
                tvTitle.setText(title);
            }
        }
    }

    /**
     * 加载用户头像
     */
    public void setUser() {
        // The default icon is set first, so a user without an avatar URL, or no user at all, shows
        // it instead of an earlier image.
        ivAvatar.setImageResource(R.mipmap.icon_no_my);
        // Each link of the chain is checked, so a missing user, avatar object or empty URL leaves
        // the default icon in place.
        if (UserContants.userBean != null && UserContants.userBean.getUser_avatar() != null &&
                !StringUtils.isEmpty(UserContants.userBean.getUser_avatar().getImgUrl())) {
            // The default icon also shows while the image loads and if the load fails; CircleCrop
            // trims the picture to a circle.
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.icon_no_my)
                    .placeholder(R.mipmap.icon_no_my)
                    .transform(new CircleCrop());
            // Glide.with(this) ties the request to the lifecycle of this view's host.
            Glide.with(this).load(UserContants.userBean.getUser_avatar().getImgUrl())
                    .apply(options).into(ivAvatar);
        }
    }


    /**
     * 点击事件监听
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // Taps made before a listener is set are dropped.
        if (onHeaderListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ivAvatar:
                onHeaderListener.onHeaderAvatar();
                break;
            case R.id.ivRight:
                onHeaderListener.onHeaderRight();
                break;
        }
    }

}
