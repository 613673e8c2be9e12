/*
 * Shows VIP plans in a local HTML page inside a WebView and turns the page's choices into a
 * payment order. Plans come from UserContants.listVips or from the viplists request. setVip
 * serialises them to JSON and pushes them to the page through exec, which waits until the page has
 * finished loading. The page reports clicks, the pay method and the plan id back through
 * executeCallback, and createOrder sends the order request. Network replies reach onSuccess and go
 * on to the handler, which either stores the plans or opens WebPayActivity with the payment URL.
 */
package com.telririx.ppt.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.JsVipBean;
import com.telririx.doclib.bean.JsVipInfoBean;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.VipListsBean;
import com.telririx.doclib.utils.EncodingUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.ppt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class VipRechargeActivity extends BaseActivity {
    private WebView webPay;
    private String source;
    private final static String SETUP_HTML = "file:///android_asset/vip.html";
    private final static String JS_CALLBACK = "XLSX";
    private final static String CLICK = "click";
    private final static String PAYWAY = "payWay";
    private final static String VIPID = "vipId";
    private final static String VIPBTN = "vipBtn";
    /**
     * Set by onPageFinished only when the finished URL is SETUP_HTML; exec keeps retrying until it
     * is true.
     */
    private boolean isReady = false;
    /**
     * payId starts null and is filled either by setVip (from a type-6 plan) or by the page's vipId
     * callback; payWay stays "ali" unless the page sends another value.
     */
    private String payId, payWay = "ali";
    private VipListsBean vipListsBean;
    private OrderCreateBean orderCreateBean;
    private Message msg;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries a VipListsBean and what 2 an OrderCreateBean, as chosen in onSuccess;
            // any other value is ignored.
            switch (msg.what) {
                case 1:
                    vipListsBean = (VipListsBean) msg.obj;
                    // Plans are cached only on stateCode 0 with a non-empty list, so a failed or
                    // empty reply leaves the page without plans.
                    if (vipListsBean != null && vipListsBean.getStateCode() == 0) {
                        if (vipListsBean.getData() != null && vipListsBean.getData().size() > 0) {
                            UserContants.listVips = vipListsBean.getData();
                            setVip();

                        }
                    }
                    break;
                case 2:
                    orderCreateBean = (OrderCreateBean) msg.obj;
                    if (orderCreateBean != null) {
                        if (orderCreateBean.getStateCode() == 0) {
                            if (orderCreateBean.getData() != null && orderCreateBean.getData().getPay() != null && orderCreateBean.getData().getOrder() != null) {
                                intent = new Intent(VipRechargeActivity.this, WebPayActivity.class);
                                intent.putExtra("title", getString(R.string.order_name));
                                intent.putExtra("no", orderCreateBean.getData().getOrder().getNo());
                                // Alipay orders open the returned pay URL directly. Any other
                                // payWay wraps it: pay URL P becomes the stored WeChat pay page
                                // plus "?payUrl=" plus encodeURIComponent(P), so P survives as a
                                // single query value.
                                if (payWay.equals("ali")) {
                                    intent.putExtra("url", orderCreateBean.getData().getPay().getUrl());
                                } else {
                                    intent.putExtra("url",
                                            SharedUtils.getWxPayUrl(VipRechargeActivity.this)+"?payUrl="+EncodingUtils.encodeURIComponent(orderCreateBean.getData().getPay().getUrl()));
                                }
                                Jump(intent);

                            }
                        } else {
                            // A non-zero stateCode shows the server's message; a null body or
                            // missing pay or order data does nothing.
                            ToastUtils.show(VipRechargeActivity.this, orderCreateBean.getMsg());
                        }
                    }

                    break;
            }

        }
    };
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vip_recharge);
    }

    @Override
    public void initViews() {
        webPay = findViewById(R.id.webPay);
    }

    @Override
    public void initDatas() {
        // Entry tag from the caller (VipRemindActivity passes "TP"); it is appended to the order's
        // source parameter and may be null.
        source=getIntent().getStringExtra("source");
        setWebViewParams();
        // Loading starts here; any script setVip sends is held back by exec until this page has
        // finished.
        webPay.loadUrl(SETUP_HTML);
    }

    @Override
    public void setDatas() {
        // Reuses plans cached by an earlier reply, otherwise requests them; that reply reaches
        // setVip through the handler.
        if (UserContants.listVips != null && UserContants.listVips.size() > 0) {
            setVip();
        } else {
            getVipLists();
        }
    }

    @Override
    public void ResumeDatas() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void setListener() {

    }

    private void getVipLists() {
        // TYPE_ID 0 is passed, but onSuccess dispatches on the body's class rather than on this
        // id.
        sendParams(apiAskService.viplists("docthree"), 0);
    }

    /**
     * Builds one JsVipBean per cached plan and hands the list, together with the user's nickname,
     * to the page as JSON.
     */
    private void setVip() {
        int count = UserContants.listVips.size();
        List<JsVipBean> vipBeans = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsVipBean jsVipBean = new JsVipBean();
            jsVipBean.setId(UserContants.listVips.get(i).getId());
            jsVipBean.setPrice(UserContants.listVips.get(i).getPrice());
            jsVipBean.setUnit(UserContants.listVips.get(i).getUnit());
            jsVipBean.setTempNum(UserContants.listVips.get(i).getTempNum());
            jsVipBean.setTempType(UserContants.listVips.get(i).getTempType());
            // A type-6 plan also becomes the default payId, so with two type-6 plans the later one
            // wins unless the page sends vipId.
            if (UserContants.listVips.get(i).getType() == 6) {
                payId = "" + UserContants.listVips.get(i).getId();
                jsVipBean.setIdname("year");
                jsVipBean.setName("年度会员");
            } else if (UserContants.listVips.get(i).getType() == 1) {
                jsVipBean.setIdname("month");
                jsVipBean.setName("月度会员");
            } else if (UserContants.listVips.get(i).getType() == 2 || UserContants.listVips.get(i).getType() == 3) {
                jsVipBean.setIdname("other");
                if (UserContants.listVips.get(i).getType() == 2) {
                    jsVipBean.setName("季度会员");
                } else if (UserContants.listVips.get(i).getType() == 3) {
                    jsVipBean.setName("半年会员");
                }else{
                    jsVipBean.setName(UserContants.listVips.get(i).getUnit()+"会员");
                }

            }
            // Only beans that the branches above gave an idname reach the page.
            if (!StringUtils.isEmpty(jsVipBean.getIdname())) {
                vipBeans.add(jsVipBean);
            }
        }
        if (vipBeans.size() > 0) {
            JsVipInfoBean vipInfoBean = new JsVipInfoBean();
            vipInfoBean.setNickname(UserContants.userBean != null ? UserContants.userBean.getNickname() : "");
            vipInfoBean.setData(vipBeans);
            Gson gson = new Gson();
            String jsStr = gson.toJson(vipInfoBean);
            // The JSON is embedded in a single-quoted JS string, e.g.
            // VIPHandle.setVipInfo('{"nickname":"","data":[...]}');, so the page receives it as
            // text.
            String triggerA = "VIPHandle.setVipInfo('" + jsStr + "');";
            exec(triggerA);
        }
        // Loading is dismissed whether or not any plan was sent.
        disMissLoading();
    }

    private void setWebViewParams() {
        WebSettings webSettings = webPay.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity to page scripts as the global XLSX, so the page calls
        // XLSX.executeCallback(key, value); only methods marked @JavascriptInterface are
        // reachable.
        webPay.addJavascriptInterface(this, JS_CALLBACK);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);//自适应
        webSettings.setLoadWithOverviewMode(true);//view加载完调用
        webSettings.setPluginState(WebSettings.PluginState.ON);//允许支持插件

        //WebViewClient主要帮助WebView处理各种通知、请求事件的
        webPay.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //判断WebView是否加载完成，加载完成后才执行js代码
                boolean flag = url.equalsIgnoreCase(SETUP_HTML);
                // Any other page that finishes later resets this to false, which pauses exec
                // again.
                isReady = flag;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        //WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站title、加载进度等
        webPay.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            //接收网页标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!StringUtils.isEmpty(title)) {
                    // The activity title follows the HTML document's title when it has one.
                    setTitle(title);
                }

            }
        });
    }

    /**
     * Called by page scripts on a WebView background thread, not the UI thread. click opens a
     * protocol page, payWay and vipId store the user's choice, and vipBtn with the value click
     * starts an order.
     */
    @JavascriptInterface
    public void executeCallback(String key, String value) {
        switch (key) {
            case CLICK:
                goJump(value);
                break;
            case "payWay":
                payWay = value;
                break;
            case "vipId":
                payId = value;
                break;
            case "vipBtn":
                // createOrder shows dialogs and toasts and starts requests, so it is posted to the
                // UI thread.
                if (value.equals(CLICK)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createOrder();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Empty or unknown keys are ignored; each known key opens WebPreviewActivity with a title,
     * type 1 and a URL that carries the app name.
     */
    private void goJump(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        switch (url) {
            case "vipProtocol":
                intent = new Intent(VipRechargeActivity.this, WebPreviewActivity.class);
                intent.putExtra("title", "会员服务协议");
                intent.putExtra("type", 1);
                intent.putExtra("url", "http://m.docs.example/pages/vipProtocol/vipProtocol?name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case "Protocol":
                intent = new Intent(VipRechargeActivity.this, WebPreviewActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("type", 1);
                intent.putExtra("url", "http://m.docs.example/pages/userProtocol/userProtocol?name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case "Privacy":
                intent = new Intent(VipRechargeActivity.this, WebPreviewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("type", 1);
                intent.putExtra("url", "http://m.docs.example/pages/privacy/privacy?name=" + getString(R.string.app_name) + "&a=a1&v=v1");
                Jump(intent);
                break;
            default:
                break;
        }


    }


    /**
     * Checks run in order: logged in, session age, payment app installed. The first check that
     * fails stops the order.
     */
    private void createOrder() {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        // The timestamp is in seconds. For example, timestamp 1000 and now 87301 give 86301 >
        // 86300, so the user is asked to log in again instead of ordering.
        if (System.currentTimeMillis() / 1000 - UserContants.userBean.getTimestamp() > 86300L) {
            new XPopup.Builder(this).asConfirm("登录提醒", "您的登录已过期，请重新登录", "取消", "去登录", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    Jump(LoginActivity.class);
                }
            }, new OnCancelListener() {
                @Override
                public void onCancel() {

                }
            }, false).show();
            return;
        }
        // Only "ali" and "wx" are checked for an installed app; any other payWay goes straight to
        // the request.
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
        params = new HashMap<>();
        params.put("id", "" + payId);//商品编号
        params.put("type", "1");//类型
        params.put("source", "PPT制作①QQ" + (!StringUtils.isEmpty(source) ? source : ""));//入口标记
        params.put("tradeType", "MWEB");//交易方式
        // payWay selects the order endpoint; the reply comes back through onSuccess as an
        // OrderCreateBean.
        sendParams(apiAskService.orderCreate(payWay, params), 1);
    }

    /**
     * Runs the script as soon as the page is ready. Until then it re-posts itself on the handler
     * every 100 ms, with no limit on retries.
     */
    protected void exec(final String trigger) {
        if (isReady) {
            execJavaScript(trigger);
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exec(trigger);
                }
            }, 100);
        }
    }

    //将要执行的js代码进行拼接
    private void execJavaScript(String js) {
        // Both paths use the javascript: prefix: evaluateJavascript from KitKat on, loadUrl on
        // older systems. No result is read.
        String methodName = "javascript:" + js;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 高版本
            webPay.evaluateJavascript(methodName, null);
        } else {
            //低版本
            webPay.loadUrl(methodName);
        }
    }


    @Override
    public void onSuccess(Response response, int TYPE_ID) {
        super.onSuccess(response, TYPE_ID);
        // A new Message is made for each reply because a sent Message belongs to the queue. Bodies
        // of other classes keep what 0 and are ignored by the handler.
        msg = new Message();
        if (response.body() instanceof VipListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof OrderCreateBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
