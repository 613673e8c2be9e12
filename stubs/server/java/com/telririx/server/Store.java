package com.telririx.server;

import com.google.gson.Gson;
import com.telririx.doclib.bean.AppBean;
import com.telririx.doclib.bean.BannerItemBean;
import com.telririx.doclib.bean.CategoryBean;
import com.telririx.doclib.bean.CategoryItemBean;
import com.telririx.doclib.bean.CustomerBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.UserVipBean;
import com.telririx.doclib.bean.VipBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Server replacement (test sources): the in-memory state of AppServer, seeded from
 * server/seed.json, and the rules the app's server applies: users and their tokens, the VIP rule,
 * template access and quotas, orders (a billing stand-in: unpaid until a test marks them paid).
 * All URLs kept here are relative to the server's base URL.
 */
class Store {

    /** A login token stays valid this long (seconds). */
    static final long TOKEN_SECONDS = 7 * 24 * 3600L;

    private static final Gson GSON = new Gson();

    /** The shape of server/seed.json. */
    static class Seed {
        Map<String, AppBean> apps;
        CustomerBean customer;
        BannerItemBean bannerItem;
        List<VipBean> vips;
        List<CategoryBean> categories;
        List<UserBean> users;
        List<TemplateBean> templates;
    }

    /** An order: type 1 a VIP plan, 2 a template; status 1 once paid. */
    static class Order {
        String no;
        String payWay;
        String source;
        int type;
        int id;
        long userId;
        int status;
        UserVipBean userVip;
    }

    final Seed seed;
    final Map<Long, UserBean> users = new LinkedHashMap<>();
    /** token → the second it was issued */
    final Map<String, Long> tokenTimes = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** user id → {template id, second} of each VIP template handed out, for the plan quota */
    final Map<Long, List<long[]>> vipDownloads = new HashMap<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>();
    final List<Map<String, String>> records = new ArrayList<>();
    private long nextUserId;
    private int nextOrder;

    Store() {
        try (Reader reader = new InputStreamReader(AppServer.resource("seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("server/seed.json", e);
        }
        for (UserBean user : seed.users) {
            users.put(user.getId(), user);
            nextUserId = Math.max(nextUserId, user.getId());
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }

    /** A deep copy through JSON, so replies never share objects with the state. */
    static <T> T copy(T bean, Class<T> type) {
        return GSON.fromJson(GSON.toJson(bean), type);
    }

    static String abs(String base, String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    // ---- users and tokens ----

    UserBean findUser(String userType, String unionid) {
        for (UserBean user : users.values()) {
            if (user.getUnionid().equals(unionid) && (userType.isEmpty() || userType.equals(user.getUserType()))) {
                return user;
            }
        }
        return null;
    }

    /** The user a login's params name, made on first login; WeChat's code maps to a stable unionid. */
    UserBean login(Request request) {
        String userType = request.param("userType").isEmpty() ? "qq" : request.param("userType");
        String unionid = request.param("unionid");
        if ("wx".equals(userType)) {
            if (request.param("code").isEmpty()) {
                return null;
            }
            unionid = "wx_" + sha1(request.param("code")).substring(0, 24);
        }
        if (unionid.isEmpty()) {
            return null;
        }
        UserBean user = findUser(userType, unionid);
        if (user == null) {
            user = new UserBean();
            user.setId(++nextUserId);
            user.setUnionid(unionid);
            user.setUserType(userType);
            user.setNickname("wx".equals(userType) ? "微信用户" + user.getId() : "QQ用户" + user.getId());
            user.setCreateTime(date(now()));
            user.setStatus(1);
            UserBean.UserBindingBean binding = new UserBean.UserBindingBean();
            binding.setMobile("");
            binding.setEmail("");
            user.setUser_binding(binding);
            user.setUser_avatar(new UserBean.UserAvatarBean());
            user.getUser_avatar().setImgUrl("covers/avatar.png");
            users.put(user.getId(), user);
        }
        if (!request.param("nickname").isEmpty()) {
            user.setNickname(request.param("nickname"));
        }
        if (!request.param("imgUrl").isEmpty()) {
            user.getUser_avatar().setImgUrl(request.param("imgUrl"));
        }
        if (user.getStatus() != 0) {
            newToken(user);
        }
        return user;
    }

    void newToken(UserBean user) {
        revokeToken(user);
        user.setToken(UUID.randomUUID().toString().replace("-", ""));
        tokenTimes.put(user.getToken(), now());
    }

    void revokeToken(UserBean user) {
        if (user.getToken() != null) {
            tokenTimes.remove(user.getToken());
        }
        user.setToken(null);
    }

    /** Keeps a live token, or issues a new one when it expired or was revoked. */
    void keepToken(UserBean user) {
        Long issued = user.getToken() == null ? null : tokenTimes.get(user.getToken());
        if (user.getStatus() != 0 && (issued == null || now() - issued > TOKEN_SECONDS)) {
            newToken(user);
        }
    }

    /** The user of a live token, or null for an unknown or expired one. */
    UserBean userByToken(String token) {
        Long issued = tokenTimes.get(token);
        if (issued == null || now() - issued > TOKEN_SECONDS) {
            return null;
        }
        for (UserBean user : users.values()) {
            if (token.equals(user.getToken())) {
                return user;
            }
        }
        return null;
    }

    /** The user as a reply carries it: absolute avatar URL, timestamp now, token never null. */
    UserBean reply(UserBean user, String base) {
        UserBean out = copy(user, UserBean.class);
        out.setTimestamp(now());
        if (out.getToken() == null) {
            out.setToken("");
        }
        if (out.getUser_avatar() != null) {
            out.getUser_avatar().setImgUrl(abs(base, out.getUser_avatar().getImgUrl()));
        }
        return out;
    }

    // ---- VIP ----

    /**
     * As BaseActivity.isVip: the trial period after createTime (the periodStamp the app info
     * sends), or a vipEndTime still ahead.
     */
    boolean isVip(UserBean user) {
        long periodStamp = seed.apps.values().iterator().next().getPeriodStamp();
        try {
            long created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(user.getCreateTime()).getTime() / 1000L;
            if (now() - created <= periodStamp) {
                return true;
            }
        } catch (ParseException | NullPointerException e) {
            // no trial without a create time
        }
        return hasPlan(user);
    }

    static boolean hasPlan(UserBean user) {
        return user.getUser_vip() != null && user.getUser_vip().getVipEndTime() > now();
    }

    VipBean plan(int id) {
        for (VipBean vip : seed.vips) {
            if (vip.getId() == id) {
                return vip;
            }
        }
        return null;
    }

    /** Whether a paying member has used up the plan's templates this month (tempType 0) or day. */
    boolean quotaUsed(UserBean user) {
        VipBean plan = plan(user.getUser_vip().getVipId());
        List<long[]> used = vipDownloads.get(user.getId());
        if (plan == null || used == null) {
            return false;
        }
        Calendar start = Calendar.getInstance();
        if (plan.getTempType() == 0) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        int count = 0;
        for (long[] use : used) {
            if (use[1] >= start.getTimeInMillis() / 1000L) {
                count++;
            }
        }
        return count >= plan.getTempNum();
    }

    // ---- templates ----

    TemplateBean template(int id) {
        for (TemplateBean template : seed.templates) {
            if (template.getId() == id) {
                return template;
            }
        }
        return null;
    }

    /** The category (1 pptx, 2 docx, 3 xlsx) that holds the template's item. */
    int categoryOf(TemplateBean template) {
        for (CategoryBean category : seed.categories) {
            for (CategoryItemBean item : category.getItems()) {
                if (item.getId() == template.getCategoryItemId()) {
                    return category.getId();
                }
            }
        }
        return 0;
    }

    /**
     * One page of templates, newest first, filtered by categoryId, categoryItemId, recommend=1
     * and the search word; sheetsOnly keeps those with a JSON sheet file.
     */
    List<TemplateBean> templates(Request request, String base, boolean sheetsOnly) {
        int categoryId = request.intParam("categoryId", 0);
        int itemId = request.intParam("categoryItemId", 0);
        String search = request.param("search").trim().toLowerCase();
        List<TemplateBean> found = new ArrayList<>();
        for (TemplateBean t : seed.templates) {
            if ((categoryId > 0 && categoryOf(t) != categoryId) || (itemId > 0 && t.getCategoryItemId() != itemId)
                    || ("1".equals(request.param("recommend")) && t.getRecommend() != 1)
                    || (sheetsOnly && (t.getFileUrl() == null || t.getFileUrl().isEmpty()))
                    || (!search.isEmpty() && !(t.getName() + " " + t.getDescription()).toLowerCase().contains(search))) {
                continue;
            }
            found.add(t);
        }
        found.sort((a, b) -> b.getUpdateTime().compareTo(a.getUpdateTime()));
        int num = Math.max(1, request.intParam("num", 20));
        int from = Math.max(0, (request.intParam("page", 1) - 1) * num);
        List<TemplateBean> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + num; i++) {
            page.add(templateReply(found.get(i), base, false));
        }
        return page;
    }

    /** The template with absolute URLs; its files only when withFiles. */
    TemplateBean templateReply(TemplateBean template, String base, boolean withFiles) {
        TemplateBean out = copy(template, TemplateBean.class);
        out.setImgUrl(abs(base, out.getImgUrl()));
        out.setVideoAddr(abs(base, out.getVideoAddr()));
        out.setFileUrl(withFiles ? abs(base, out.getFileUrl()) : null);
        out.setTempFileUrl(withFiles ? abs(base, out.getTempFileUrl()) : null);
        return out;
    }

    // ---- orders ----

    Order newOrder(String payWay, int type, int id, String source, UserBean user) {
        Order order = new Order();
        order.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++nextOrder);
        order.payWay = payWay;
        order.type = type;
        order.id = id;
        order.source = source;
        order.userId = user.getId();
        orders.put(order.no, order);
        return order;
    }

    boolean bought(UserBean user, int templateId) {
        for (Order order : orders.values()) {
            if (order.status == 1 && order.type == 2 && order.id == templateId && order.userId == user.getId()) {
                return true;
            }
        }
        return false;
    }

    /** Marks an order paid; a VIP plan extends the user's membership by the plan's length. */
    boolean markPaid(String no) {
        Order order = orders.get(no);
        if (order == null || order.status == 1) {
            return false;
        }
        order.status = 1;
        UserBean user = users.get(order.userId);
        VipBean plan = plan(order.id);
        if (order.type == 1 && user != null && plan != null) {
            Calendar end = Calendar.getInstance();
            if (hasPlan(user)) {
                end.setTimeInMillis(user.getUser_vip().getVipEndTime() * 1000L);
            }
            // plan type 1 month, 2 quarter, 3 half-year, 6 year
            end.add(Calendar.MONTH, plan.getType() == 6 ? 12 : plan.getType() == 3 ? 6 : plan.getType() == 2 ? 3 : 1);
            UserVipBean vip = new UserVipBean();
            vip.setVipEndTime(end.getTimeInMillis() / 1000L);
            vip.setVipId(plan.getId());
            user.setUser_vip(vip);
            order.userVip = copy(vip, UserVipBean.class);
        }
        return true;
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
