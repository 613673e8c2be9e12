package com.telririx.ppt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class WebPayActivity extends BaseActivity {

    private WebView webPay;
    private ProgressBar pbCash;

    private String url;
    private String title;
    private String no;

    private boolean isPause = false;
    /**
     * Set when a weixin pay link is intercepted; onPause then redirects the page, and ResumeDatas
     * shows the confirmation dialog once and clears it.
     */
    private boolean isWxPay = false;
    /**
     * Once set, getOrderStatus does nothing, so the status request and the order event fire at
     * most once per Activity even if the status page loads several times.
     */
    private boolean isOrderStats = false;

    private Message msg;
    private OrderStatusBean orderStatusBean;

    /**
     * Built without a Looper, so it runs on the thread that created the Activity's fields;
     * onSuccess posts replies here, and only what == 1 (an OrderStatusBean body) is handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                orderStatusBean = (OrderStatusBean) msg.obj;
                if (orderStatusBean != null) {
                    if (orderStatusBean.getStateCode() == 0) {
                        // The VIP data is written only when the call succeeded (stateCode 0) and
                        // the order data reports status 1 and type 1; any other combination leaves
                        // the user untouched.
                        if (orderStatusBean.getData() != null && orderStatusBean.getData().getStatus() == 1 && orderStatusBean.getData().getType() == 1) {
                            if (orderStatusBean.getData().getUserVip() != null) {
                                UserContants.userBean.setUser_vip(orderStatusBean.getData().getUserVip());
                                // Keeps the saved user JSON in step with the in-memory
                                // UserContants.userBean, so the new VIP value outlives the
                                // process.
                                SharedUtils.setUserInfo(WebPayActivity.this, new Gson().toJson(UserContants.userBean));
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_pay);
    }

    @Override
    public void initViews() {
        webPay = findViewById(R.id.webPay);
        pbCash = findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        // "no" is the order number used by the status request, the order event and the status page
        // URL; a missing extra stays null and is concatenated as such.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        no = getIntent().getStringExtra("no");
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        // Settings and clients are applied before loadUrl so the first page already runs with
        // JavaScript and with the interception below.
        setWebViewParams();
        if (!StringUtils.isEmpty(url)) {
            webPay.loadUrl(url);
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    private void setWebViewParams() {
        webPay.getSettings().setJavaScriptEnabled(true);
        webPay.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webPay.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webPay.getSettings().setDatabaseEnabled(true);
        webPay.getSettings().setDomStorageEnabled(true);
        webPay.getSettings().setUseWideViewPort(true);//设定支持viewport
        webPay.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
        // On API 29 and above, file access is switched on explicitly.
        if (Build.VERSION.SDK_INT >= 29) {
            webPay.getSettings().setAllowFileAccess(true);
        }
        webPay.getSettings().setPluginState(WebSettings.PluginState.ON);
        webPay.setWebViewClient(new WebViewClient() {
            /**
             * 网页加载完成调用
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Matches the status page over both https and http, so whichever one the payment
                // flow redirects to triggers the status check.
                if (url.startsWith("https://m.orderpages.example/pages/order/status") || url.startsWith("http://m.orderpages.example/pages/order/status")) {
                    getOrderStatus();
                }
                pbCash.setVisibility(View.GONE);
            }

            /**
             * 网页开始加载时调用
             */
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.isEmpty(url)) {
                    try {
                        // Recording isWxPay before the launch check means onPause and ResumeDatas
                        // treat the flow as a weixin payment even if the intent is skipped.
                        if (url.startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }
                        if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                            if (url.startsWith("alipays://")) {
                                isPause = false;
                            }
                            if (!isPause) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url.toString()));
                                Jump(intent);
                            }
                            // Returning true for both schemes stops the WebView from trying to
                            // load a non-http URL itself, whether or not an intent was sent.
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
                // Ordinary http(s) links, an empty URL, or an exception while launching fall
                // through to the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (!StringUtils.isEmpty(webResourceRequest.getUrl().toString())) {
                    try {
                        if (webResourceRequest.getUrl().toString().startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }
                        if (webResourceRequest.getUrl().toString().startsWith("weixin://wap/pay?") || webResourceRequest.getUrl().toString().startsWith("alipays://")) {
                            if (webResourceRequest.getUrl().toString().startsWith("alipays://")) {
                                isPause = false;
                            }
                            if (!isPause) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(webResourceRequest.getUrl().toString()));
                                Jump(intent);
                            }
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        });
        webPay.setWebChromeClient(new WebChromeClient() {
            /**
             * 接收进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbCash.setProgress(newProgress);
            }

            /**
             * 获取网页标题
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!StringUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
    }

    /**
     * 获取订单状态
     */
    private void getOrderStatus() {
        if (isOrderStats) {
            return;
        }
        isOrderStats = true;
        // Request code 0 tags the call; its reply arrives in onSuccess, which forwards it to the
        // handler.
        sendParams(apiAskService.orderStatus(no), 0);
        OrderEventMsg eventMsg = new OrderEventMsg();
        // Other screens subscribed on the default EventBus receive event type 6000 together with
        // the order number.
        eventMsg.setType(6000);
        eventMsg.setNo(no);
        EventBus.getDefault().post(eventMsg);
    }

    private BasePopupView payPopupView;

    /**
     * 显示支付框
     */
    private void payDialog() {
        // The dialog cannot be closed by tapping outside or pressing back, so the user must pick
        // one of the two buttons.
        payPopupView = new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asConfirm("支付提醒", "确认支付是否已完成？"
                        , "重新支付", "支付已完成",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                String userInfo = SharedUtils.getUserInfo(WebPayActivity.this);
                                if (!StringUtils.isEmpty(userInfo)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(userInfo);
                                        if (jsonObject.has("baseUrl")) {
                                            String baseUrl = jsonObject.getString("baseUrl");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Loading the status page leads to onPageFinished, which calls
                                // getOrderStatus; the v=v3 query is sent along with the order
                                // number.
                                webPay.loadUrl("https://m.orderpages.example/pages/order/status?no=" + no + "&v=v3");
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Clearing isPause lets the next weixin pay link on the reloaded
                                // page launch the outside app again.
                                isPause = false;
                                webPay.loadUrl(url);
                            }
                        }, false);
        payPopupView.show();
    }

    @Override
    public void ResumeDatas() {
        // Runs after the user returns from the outside payment app; isWxPay is cleared so the
        // dialog does not show again on a later resume.
        if (isWxPay) {
            payDialog();
            isWxPay = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (isWxPay) {
            // While a weixin payment is pending, the page is swapped for the URL saved in
            // SharedUtils as soon as the Activity leaves the foreground.
            webPay.loadUrl(SharedUtils.getWxPayUrl(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A first back press is consumed while the payment dialog is showing, which keeps the
            // user in the confirmation step.
            if (payPopupView != null && payPopupView.isShow()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);
        // A fresh Message is built for each reply, because a Message already sent to the handler
        // must not be reused.
        msg = new Message();
        if (response.body() instanceof OrderStatusBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
