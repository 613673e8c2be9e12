/*
 * Shows a purchase screen for one template passed in the intent, lets the user choose the "ali" or
 * "wx" pay way, and creates an order through the base activity's request call. initDatas reads the
 * extras and fills the views through setOrder, which uses the views bound in initViews. A pay tap
 * checks for a logged-in user and for the chosen pay app, then goPay sends the order request.
 * onSuccess passes the response body to the handler, which on stateCode 0 opens WebPayActivity
 * with the order number and a pay URL. The payWay field is shared by the selection step, the
 * request and the handler.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.utils.EncodingUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.ppt.R;

import java.util.HashMap;

import retrofit2.Response;

public class OrderActivity extends BaseActivity {

    private ImageView ivCover;
    private TextView tvOrderTitle;
    private TextView tvPrice;
    private TextView tvTotal;
    private RelativeLayout rlAlipaySelect;
    private TextView tvAlipay;
    private ImageView ivalipaySelect;
    private RelativeLayout rlWeixinSelect;
    private TextView tvWeixin;
    private ImageView ivWeixinSelect;
    private Button btnPay;

    private TemplateBean template;
    /**
     * Read from the "type" extra, defaulting to 2; only the value 2 sets the screen title.
     */
    private int type;
    /**
     * Copied from the template in setOrder and sent as the order "id"; it stays 0 when no template
     * was passed.
     */
    private int id;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlipaySelect:
                payWay = "ali";
                setSelectPay();
                break;
            case R.id.rlWeixinSelect:
                payWay = "wx";
                setSelectPay();
                break;
            case R.id.btnPay:
                // A null UserContants.userBean after this call sends the user to LoginActivity
                // instead of starting payment.
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    goPay();
                }
                break;
        }
    }

    private void goPay() {
        // Only the app for the chosen pay way is checked; if it is missing, a toast is shown and
        // no request is sent.
        if (payWay.equals("ali")) {
            if (!ValidateUtils.isAliPayInstalled(this)) {
                ToastUtils.show(this, "未安装支付宝");
                return;
            }
        } else if (payWay.equals("wx")) {
            if (!ValidateUtils.isWeixinAvilible(this)) {
                ToastUtils.show(this, "未安装微信");
                return;
            }
        }
        // A new map is built on each tap, and the request always carries type "2" and tradeType
        // "MWEB". The pay way travels as the separate first argument to orderCreate.
        params = new HashMap<>();
        params.put("id", id + "");
        params.put("type", "2");
        params.put("source", "PPT制作①QQ");
        params.put("tradeType", "MWEB");
        // The result comes back through onSuccess, which picks the handler message by the body's
        // class, not by this tag.
        sendParams(apiAskService.orderCreate(payWay, params), 1);
    }


    /**
     * Both icons are reset to unselected first, so exactly one ends up marked. Any payWay other
     * than "ali" marks the wx row.
     */
    private void setSelectPay() {
        ivalipaySelect.setImageResource(R.mipmap.ico_select);
        ivWeixinSelect.setImageResource(R.mipmap.ico_select);
        if (payWay.equals("ali")) {
            ivalipaySelect.setImageResource(R.mipmap.ico_selected);
        } else {
            ivWeixinSelect.setImageResource(R.mipmap.ico_selected);
        }
    }

    /**
     * Starts as "ali". setSelectPay runs only from onClick, so the icons shown before the first
     * tap come from the layout.
     */
    private String payWay = "ali";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initViews() {
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvOrderTitle = (TextView) findViewById(R.id.tvOrderTitle);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        rlAlipaySelect = (RelativeLayout) findViewById(R.id.rlAlipaySelect);
        tvAlipay = (TextView) findViewById(R.id.tvAlipay);
        ivalipaySelect = (ImageView) findViewById(R.id.ivalipaySelect);
        rlWeixinSelect = (RelativeLayout) findViewById(R.id.rlWeixinSelect);
        tvWeixin = (TextView) findViewById(R.id.tvWeixin);
        ivWeixinSelect = (ImageView) findViewById(R.id.ivWeixinSelect);
        btnPay = (Button) findViewById(R.id.btnPay);
    }

    @Override
    public void initDatas() {
        template = (TemplateBean) getIntent().getSerializableExtra("template");
        type = getIntent().getIntExtra("type", 2);
        if (type == 2) {
            setTitle("购买模板");
        }
        setOrder();
    }

    private void setOrder() {
        // Without a template the views keep their layout defaults and id stays 0.
        if (template == null) return;
        id = template.getId();
        if (!StringUtils.isEmpty(template.getName())) {
            tvOrderTitle.setText(template.getName());
        }
        if (!StringUtils.isEmpty(template.getImgUrl())) {
            ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
            // The cover is sized from the screen width. For example, with a width of 1080 the
            // cover is 360 - 54 = 306 wide and 306 * 9 / 16 = 172 high, a 16:9 box.
            lp.width = BaseApplication.width / 3 - BaseApplication.width / 20;
            lp.height = lp.width * 9 / 16;
            ivCover.setLayoutParams(lp);
            RoundedCorners roundedCorners = new RoundedCorners(3);
            RequestOptions options = new RequestOptions();
            // Corners are rounded by 3 pixels, the image is decoded at a 450x900 target, and the
            // same drawable is used as placeholder and as error image.
            options = RequestOptions.bitmapTransform(roundedCorners)
                    .override(450, 900)
                    .error(R.mipmap.icon_temp_vip_bg)
                    .placeholder(R.mipmap.icon_temp_vip_bg);
            Glide.with(this)
                    .load(template.getImgUrl() + "?imageMogr2/thumbnail/800x/crop/x450")
                    .apply(options)
                    .into(ivCover);
        }
        // If reading or formatting the price throws, both price views keep their previous text.
        // The total view has a space after the currency sign; the unit price view does not.
        try {
            tvTotal.setText("¥ " + template.getPrice());
            tvPrice.setText("¥" + template.getPrice());
        } catch (Exception e) {
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        rlAlipaySelect.setOnClickListener(this);
        rlWeixinSelect.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    private OrderCreateBean orderCreateBean;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. This lets handleMessage touch views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                orderCreateBean = (OrderCreateBean) msg.obj;
                if (orderCreateBean != null) {
                    if (orderCreateBean.getStateCode() == 0) {
                        // WebPayActivity opens only when data, pay and order are all present;
                        // otherwise a stateCode of 0 ends silently, with no toast.
                        if (orderCreateBean.getData() != null && orderCreateBean.getData().getPay() != null && orderCreateBean.getData().getOrder() != null) {
                            intent = new Intent(OrderActivity.this, WebPayActivity.class);
                            intent.putExtra("title", getString(R.string.order_name));
                            intent.putExtra("no", orderCreateBean.getData().getOrder().getNo());
                            // The "ali" pay way loads the pay URL directly. Any other pay way
                            // loads the URL from SharedUtils.getWxPayUrl, with the encoded pay URL
                            // attached as its payUrl query parameter.
                            if (payWay.equals("ali")) {
                                intent.putExtra("url", orderCreateBean.getData().getPay().getUrl());
                            } else {
                                intent.putExtra("url", SharedUtils.getWxPayUrl(OrderActivity.this) + "?payUrl=" + EncodingUtils.encodeURIComponent(orderCreateBean.getData().getPay().getUrl()));
                            }
                            Jump(intent);
                        }
                    } else {
                        // A non-zero stateCode shows the message returned by the server.
                        ToastUtils.show(OrderActivity.this, orderCreateBean.getMsg());
                    }
                }
            }
        }
    };
    private Message msg;

    @Override
    public void onSuccess(Response response, int type) {
        super.onSuccess(response, type);
        msg = new Message();
        if (response.body() instanceof OrderCreateBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void ResumeDatas() {

    }
}
