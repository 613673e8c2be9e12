package com.telririx.server;

import com.google.gson.Gson;
import com.telririx.doclib.bean.AppBean;
import com.telririx.doclib.bean.AppInfoBean;
import com.telririx.doclib.bean.BannerItemBean;
import com.telririx.doclib.bean.CategoryListsBean;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.bean.CustomerBean;
import com.telririx.doclib.bean.CustomerListsBean;
import com.telririx.doclib.bean.DocRecordBean;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.bean.TemplateDetailsBean;
import com.telririx.doclib.bean.TemplateDownUrlBean;
import com.telririx.doclib.bean.TemplateListsBean;
import com.telririx.doclib.bean.TemplateSelectBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.UserLoginBean;
import com.telririx.doclib.bean.UserSessionBean;
import com.telririx.doclib.bean.VipListsBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server replacement (test sources): the routes of ApiAskService (all but the WPS cloud calls)
 * and the pay pages, answering with the app's beans. stateCode 0 is success; 80003 an unknown or
 * expired token on an auth call; 80001 missing params; 80004 unknown user; 80005 unknown template;
 * 80006 a VIP template for a user who is not VIP; 80007 the plan's templates used up; 80008 unknown
 * plan or order.
 */
class ApiRoutes {

    private static final Gson GSON = new Gson();

    private final Store store;

    private ApiRoutes(Store store) {
        this.store = store;
    }

    static void register(AppServer server, Store store) {
        ApiRoutes api = new ApiRoutes(store);
        server.route("/v1/app/info", api::appInfo);
        server.route("/v1/user/docthree/login", api::login);
        server.route("/v1/user/docthree/start", api::start);
        server.route("/v1/user/docthree/session", api::session);
        server.route("/v1/auth/user/binding", api::binding);
        server.route("/v1/auth/user/quit", api::quit);
        server.route("/v1/auth/user/withdraw", api::withdraw);
        server.route("/v1/auth/user/feedback", api::feedback);
        server.route("/v1/user/customer/lists", api::customer);
        server.route("/v1/doc/record", api::record);
        server.route("/v1/category/lists", api::categories);
        server.route("/v1/template/suimi/lists", request -> api.lists(request, false));
        server.route("/v1/template/lists", request -> api.lists(request, true));
        server.route("/v1/template/select/lists", api::select);
        server.route("/v1/template/suimi/details", request -> api.details(request, false));
        server.route("/v1/template/details", request -> api.details(request, true));
        server.route("/v1/template/down/url", api::downUrl);
        server.route("/v1/vip/docthree/lists", api::vips);
        server.route("/v1/order/auth/ali/create", request -> api.orderCreate(request, "ali"));
        server.route("/v1/order/auth/wx/create", request -> api.orderCreate(request, "wx"));
        server.route("/v1/order/status", api::orderStatus);
        server.route("/pages/wxpay/wxpay", api::wxPayPage);
        server.route("/pay/ali", request -> api.payPage(request, "alipays://platformapi/startapp?appId=20000067&orderNo="));
        server.route("/pay/wx", request -> api.payPage(request, "weixin://wap/pay?prepayid="));
        server.route("/files/font.js", api::fontScript);
    }

    static void answer(Request request, int stateCode, String msg) throws IOException {
        CommonBean bean = new CommonBean();
        bean.setStateCode(stateCode);
        bean.setMsg(msg);
        request.json(bean);
    }

    /** The user of the request's token, or null after answering 80003. */
    private UserBean auth(Request request) throws IOException {
        UserBean user = store.userByToken(request.token());
        if (user == null) {
            answer(request, 80003, "登录已过期，请重新登录");
        }
        return user;
    }

    private void appInfo(Request request) throws IOException {
        AppBean app = store.seed.apps.get(request.param("codeId"));
        if (app == null) {
            answer(request, 80001, "应用不存在");
            return;
        }
        String base = request.base();
        AppBean data = Store.copy(app, AppBean.class);
        data.setBaseUrl(data.getBaseUrl() == null || data.getBaseUrl().isEmpty() ? base : data.getBaseUrl());
        data.setWxPayUrl(Store.abs(base, data.getWxPayUrl()));
        data.setJsFontUrl(Store.abs(base, data.getJsFontUrl()));
        data.setWps_islogin_url(Store.abs(base, data.getWps_islogin_url()));
        data.setWps_redirect_uri(Store.abs(base, data.getWps_redirect_uri()));
        if (data.getTemp() != null) {
            data.getTemp().setPptxUrl(Store.abs(base, data.getTemp().getPptxUrl()));
            data.getTemp().setDocxUrl(Store.abs(base, data.getTemp().getDocxUrl()));
            data.getTemp().setXlsxUrl(Store.abs(base, data.getTemp().getXlsxUrl()));
        }
        AppInfoBean reply = new AppInfoBean();
        reply.setData(data);
        request.json(reply);
    }

    private void login(Request request) throws IOException {
        UserBean user = store.login(request);
        UserLoginBean reply = new UserLoginBean();
        if (user == null) {
            reply.setStateCode(80001);
            reply.setMsg("登录参数不全");
        } else {
            reply.setMsg(user.getStatus() == 0 ? "账户已被禁止登录" : "登录成功");
            reply.setData(store.reply(user, request.base()));
        }
        request.json(reply);
    }

    /** The stored user of the start's unionid; an unknown one comes back with status 0 (cleared). */
    private void start(Request request) throws IOException {
        UserLoginBean reply = new UserLoginBean();
        String unionid = request.param("unionid");
        if (unionid.isEmpty()) {
            reply.setMsg("未登录");
        } else {
            UserBean user = store.findUser(request.param("userType"), unionid);
            if (user == null) {
                UserBean gone = new UserBean();
                gone.setUnionid(unionid);
                gone.setUserType(request.param("userType"));
                gone.setToken("");
                gone.setUser_binding(new UserBean.UserBindingBean());
                reply.setMsg("用户不存在");
                reply.setData(gone);
            } else {
                store.keepToken(user);
                reply.setMsg("成功");
                reply.setData(store.reply(user, request.base()));
            }
        }
        request.json(reply);
    }

    /** The stored user with a live token (never 80003: the app calls it on 80003). */
    private void session(Request request) throws IOException {
        UserBean user = store.findUser(request.param("userType"), request.param("unionid"));
        if (user == null) {
            answer(request, 80004, "用户不存在");
            return;
        }
        store.keepToken(user);
        UserSessionBean reply = new UserSessionBean();
        reply.setData(store.reply(user, request.base()));
        request.json(reply);
    }

    private void binding(Request request) throws IOException {
        UserBean user = auth(request);
        if (user == null) {
            return;
        }
        if (request.param("mobile").isEmpty() && request.param("email").isEmpty()) {
            answer(request, 80001, "请输入手机号或邮箱");
            return;
        }
        if (!request.param("mobile").isEmpty()) {
            user.getUser_binding().setMobile(request.param("mobile"));
        }
        if (!request.param("email").isEmpty()) {
            user.getUser_binding().setEmail(request.param("email"));
        }
        answer(request, 0, "绑定成功");
    }

    private void quit(Request request) throws IOException {
        UserBean user = auth(request);
        if (user != null) {
            store.revokeToken(user);
            answer(request, 0, "退出成功");
        }
    }

    private void withdraw(Request request) throws IOException {
        UserBean user = auth(request);
        if (user != null) {
            store.revokeToken(user);
            store.users.remove(user.getId());
            answer(request, 0, "注销成功");
        }
    }

    private void feedback(Request request) throws IOException {
        UserBean user = auth(request);
        if (user == null) {
            return;
        }
        if (request.param("description").isEmpty()) {
            answer(request, 80001, "请输入反馈内容");
            return;
        }
        Map<String, String> kept = new HashMap<>();
        kept.put("userId", "" + user.getId());
        kept.put("contactUs", request.param("contactUs"));
        kept.put("description", request.param("description"));
        store.feedbacks.add(kept);
        answer(request, 0, "感谢您的反馈");
    }

    private void customer(Request request) throws IOException {
        CustomerListsBean reply = new CustomerListsBean();
        reply.setData(Store.copy(store.seed.customer, CustomerBean.class));
        request.json(reply);
    }

    /** Keeps a doc record (type e.g. xlsx_create) with the user of the token, if any. */
    private void record(Request request) throws IOException {
        if (request.param("type").isEmpty()) {
            answer(request, 80001, "缺少type");
            return;
        }
        UserBean user = store.userByToken(request.token());
        Map<String, String> kept = new HashMap<>();
        kept.put("type", request.param("type"));
        kept.put("userId", user == null ? "0" : "" + user.getId());
        store.records.add(kept);
        DocRecordBean reply = new DocRecordBean();
        reply.setMsg("成功");
        request.json(reply);
    }

    private void categories(Request request) throws IOException {
        CategoryListsBean reply = new CategoryListsBean();
        reply.setData(store.seed.categories);
        request.json(reply);
    }

    /** suimi/lists: every kind; lists: the spreadsheet templates with a JSON sheet file. */
    private void lists(Request request, boolean sheetsOnly) throws IOException {
        TemplateListsBean reply = new TemplateListsBean();
        reply.setData(store.templates(request, request.base(), sheetsOnly));
        request.json(reply);
    }

    private void select(Request request) throws IOException {
        TemplateSelectBean.DataBean data = new TemplateSelectBean.DataBean();
        data.setTemp(store.templates(request, request.base(), false));
        BannerItemBean banner = Store.copy(store.seed.bannerItem, BannerItemBean.class);
        banner.setImgUrl(Store.abs(request.base(), banner.getImgUrl()));
        data.setBannerItem(banner);
        TemplateSelectBean reply = new TemplateSelectBean();
        reply.setData(data);
        request.json(reply);
    }

    /** suimi/details leaves the files out (down/url gives them); details carries fileUrl and tempFileUrl. */
    private void details(Request request, boolean withFiles) throws IOException {
        TemplateBean template = store.template(request.intParam("id", 0));
        if (template == null) {
            answer(request, 80005, "模板不存在");
            return;
        }
        template.setBroNum(template.getBroNum() + 1);
        TemplateDetailsBean reply = new TemplateDetailsBean();
        reply.setData(store.templateReply(template, request.base(), withFiles));
        request.json(reply);
    }

    /**
     * The file of a template: free ones to every user; a VIP one (isVip 1) to a user who bought
     * it, to a paying member within the plan's quota, or within the trial period.
     */
    private void downUrl(Request request) throws IOException {
        UserBean user = auth(request);
        if (user == null) {
            return;
        }
        TemplateBean template = store.template(request.intParam("id", 0));
        if (template == null) {
            answer(request, 80005, "模板不存在");
            return;
        }
        if (template.getIsVip() == 1 && !store.bought(user, template.getId())) {
            if (Store.hasPlan(user)) {
                if (store.quotaUsed(user)) {
                    answer(request, 80007, "会员模板次数已使用完毕");
                    return;
                }
                store.vipDownloads.computeIfAbsent(user.getId(), id -> new ArrayList<>())
                        .add(new long[]{template.getId(), Store.now()});
            } else if (!store.isVip(user)) {
                answer(request, 80006, "此模板会员用户可免费使用");
                return;
            }
        }
        template.setUseNum(template.getUseNum() + 1);
        TemplateDownUrlBean.DataBean data = new TemplateDownUrlBean.DataBean();
        data.setTemplate(store.templateReply(template, request.base(), true));
        TemplateDownUrlBean reply = new TemplateDownUrlBean();
        reply.setData(data);
        request.json(reply);
    }

    private void vips(Request request) throws IOException {
        VipListsBean reply = new VipListsBean();
        reply.setData(store.seed.vips);
        request.json(reply);
    }

    /** Records an unpaid order (type 1 a VIP plan, 2 a template) and gives its pay page. */
    private void orderCreate(Request request, String payWay) throws IOException {
        UserBean user = auth(request);
        if (user == null) {
            return;
        }
        int type = request.intParam("type", 0);
        int id = request.intParam("id", 0);
        if (type == 1 ? store.plan(id) == null : type != 2 || store.template(id) == null) {
            answer(request, 80008, "商品不存在");
            return;
        }
        Store.Order order = store.newOrder(payWay, type, id, request.param("source"), user);
        OrderCreateBean.DataBean data = new OrderCreateBean.DataBean();
        data.setPay(new OrderCreateBean.PayBean());
        data.getPay().setUrl(request.base() + "pay/" + payWay + "?no=" + order.no);
        data.setOrder(new OrderCreateBean.OrderBean());
        data.getOrder().setNo(order.no);
        OrderCreateBean reply = new OrderCreateBean();
        reply.setMsg("下单成功");
        reply.setData(data);
        request.json(reply);
    }

    private void orderStatus(Request request) throws IOException {
        Store.Order order = store.orders.get(request.param("no"));
        if (order == null) {
            answer(request, 80008, "订单不存在");
            return;
        }
        OrderStatusBean.DataBean data = new OrderStatusBean.DataBean();
        data.setStatus(order.status);
        data.setType(order.type);
        data.setUserVip(order.userVip);
        OrderStatusBean reply = new OrderStatusBean();
        reply.setData(data);
        request.json(reply);
    }

    // ---- pages ----

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String attr(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** Opens the given link at once (the pay app's scheme or the pay page); Gson escapes it for the script. */
    private static String go(String title, String link, String extra) {
        return page(title, "<p><a id=\"go\" href=\"" + attr(link) + "\">" + title + "</a></p>" + extra
                + "<script>location.href = " + GSON.toJson(link) + ";</script>");
    }

    /** wxPayUrl: given ?payUrl=, goes on to that pay page. */
    private void wxPayPage(Request request) throws IOException {
        if (request.param("payUrl").isEmpty()) {
            request.html(page("微信支付", "<p>缺少支付地址</p>"));
            return;
        }
        request.html(go("微信支付", request.param("payUrl"), ""));
    }

    /**
     * pay.url of an order: hands over to the pay app, with a link back to the order-status page
     * that WebPayActivity watches.
     */
    private void payPage(Request request, String scheme) throws IOException {
        Store.Order order = store.orders.get(request.param("no"));
        if (order == null) {
            request.html(page("支付", "<p>订单不存在</p>"));
            return;
        }
        String no = URLEncoder.encode(order.no, StandardCharsets.UTF_8);
        request.html(go("去支付", scheme + no, "<p><a href=\""
                + attr("https://m.orderpages.example/pages/order/status?no=" + no + "&v=v3") + "\">支付完成</a></p>"));
    }

    /**
     * jsFontUrl: the PDF font script, built at each request from a CJK font this machine has
     * (DroidSansFallback.ttf of Robolectric's native runtime, on the test classpath).
     */
    private void fontScript(Request request) throws IOException {
        byte[] font = Request.readAll(ApiRoutes.class.getResourceAsStream("/fonts/DroidSansFallback.ttf"));
        String script = "this.pdfMake = this.pdfMake || {}; this.pdfMake.vfs = {\"DroidSansFallback.ttf\": \""
                + Base64.getEncoder().encodeToString(font) + "\"};";
        request.send(200, "application/javascript", script.getBytes(StandardCharsets.UTF_8));
    }
}
