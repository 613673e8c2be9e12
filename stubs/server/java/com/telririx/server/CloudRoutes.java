package com.telririx.server;

import com.google.gson.Gson;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.WpsAccessTokenBean;
import com.telririx.doclib.bean.WpsAppDownloadUrlBean;
import com.telririx.doclib.bean.WpsAppFileLinkBean;
import com.telririx.doclib.bean.WpsCreateFileBean;
import com.telririx.doclib.bean.WpsFileLinkBean;
import com.telririx.doclib.bean.WpsUploadCommitBean;
import com.telririx.doclib.bean.WpsUploadInfoBean;
import com.telririx.doclib.bean.WpsUploadRequestBean;
import com.telririx.doclib.bean.WpsUploadUrlBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the cloud office (the real one can't be had), in the server replacement: one cloud
 * account whose files are kept for real, in memory.
 * - /oauthapi/v2/authorize: the path of the app's authorize URL. It signs in at once (cookie
 *   wps_sid) and goes straight on to redirect_uri?code=&lt;code&gt;&amp;state=&lt;state&gt;.
 *   The app's WebView names the office's own host; under Robolectric it loads nothing, so a test
 *   plays the browser and asks this server for the same path and query.
 * - /pages/kauthorize/kauthorize (the app info's wps_redirect_uri) and /kdocs/islogin (its
 *   wps_islogin_url: result "ok" for a live wps_sid cookie, else "100102").
 * - /v1/kdocs/{project}/...: token, refresh/token, file/create, upload/request, upload/commit,
 *   file/link, file/download/url, file/delete. Any project; a non-empty app token header must be
 *   live (80003, as the app's server); the cloud token must be live (80010).
 * - /kdocs/upload/&lt;key&gt; (PUT, answers an ETag), /kdocs/download/&lt;id&gt; (the current
 *   bytes), /office/office.html (the document page that link_url opens) and /office/file?id= (GET
 *   the file as text, POST to replace it).
 * stateCode 0 is success; 80001 missing params; 80010 an unknown code or cloud token; 80011 an
 * unknown file or upload; 80012 an upload whose sha1 or etag doesn't match.
 */
class CloudRoutes {

    /** A file of the cloud account. */
    static class CloudFile {
        String name;
        String parent;
        byte[] data;
    }

    /** An upload between its request and its commit. */
    private static class Upload {
        String name;
        String parent;
        String sha1;
        long size;
        byte[] data;
        String etag;
    }

    private static final Gson GSON = new Gson();

    private final AppServer server;

    /** code → appid of the authorize request */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    /** refresh token → appid */
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Set<String> sids = new HashSet<>();
    final Map<String, CloudFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextFile = 1000;

    private CloudRoutes(AppServer server) {
        this.server = server;
    }

    static CloudRoutes register(AppServer server) {
        CloudRoutes cloud = new CloudRoutes(server);
        server.route("/oauthapi/v2/authorize", cloud::authorize);
        server.route("/pages/kauthorize/kauthorize", request -> request.html(
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>授权</title></head><body><p>授权完成</p></body></html>"));
        server.route("/kdocs/islogin", cloud::isLogin);
        server.route("/v1/kdocs/", cloud::api);
        server.route("/kdocs/upload/", cloud::put);
        server.route("/kdocs/download/", cloud::download);
        server.route("/office/office.html", request -> {
            try (InputStream in = AppServer.resource("office/office.html")) {
                request.send(200, "text/html; charset=utf-8", Request.readAll(in));
            }
        });
        server.route("/office/file", cloud::officeFile);
        return cloud;
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Signs the one cloud account in (cookie wps_sid) and goes straight on to
     * redirect_uri?code=&lt;one-time code&gt;&amp;state=. A page rather than a 302, so that the
     * page finishes with the cookie set, as the office's own sign-in pages do before the redirect.
     */
    private void authorize(Request request) throws IOException {
        String redirect = request.param("redirect_uri");
        if (!"code".equals(request.param("response_type")) || redirect.isEmpty()) {
            request.send(400, "text/plain; charset=utf-8", "缺少参数".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = newKey();
        codes.put(code, request.param("appid"));
        String sid = newKey();
        sids.add(sid);
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(request.param("state"), StandardCharsets.UTF_8);
        request.setHeader("Set-Cookie", "wps_sid=" + sid + "; Path=/");
        request.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>授权</title></head><body>"
                + "<p><a id=\"go\" href=\"" + target.replace("&", "&amp;") + "\">授权中...</a></p>"
                + "<script>location.replace(" + GSON.toJson(target) + ");</script></body></html>");
    }

    private void isLogin(Request request) throws IOException {
        String sid = "";
        for (String cookie : request.header("Cookie").split(";")) {
            if (cookie.trim().startsWith("wps_sid=")) {
                sid = cookie.trim().substring("wps_sid=".length());
            }
        }
        Map<String, String> reply = new HashMap<>();
        reply.put("result", sids.contains(sid) ? "ok" : "100102");
        request.json(reply);
    }

    /** /v1/kdocs/{project}/&lt;call&gt; */
    private void api(Request request) throws IOException {
        String rest = request.path().substring("/v1/kdocs/".length());
        String call = rest.indexOf('/') < 0 ? "" : rest.substring(rest.indexOf('/') + 1);
        String token = request.token();
        UserBean user = token.isEmpty() ? null : server.userByToken(token);
        if (!token.isEmpty() && user == null) {
            ApiRoutes.answer(request, 80003, "登录已过期，请重新登录");
            return;
        }
        if (call.equals("token")) {
            String appid = codes.remove(request.param("code"));
            if (appid == null) {
                ApiRoutes.answer(request, 80010, "授权码无效");
                return;
            }
            tokens(request, appid);
            return;
        }
        if (call.equals("refresh/token")) {
            String appid = refreshTokens.remove(request.param("refresh_token"));
            if (appid == null) {
                ApiRoutes.answer(request, 80010, "授权已失效");
                return;
            }
            tokens(request, appid);
            return;
        }
        if (!accessTokens.contains(request.param("access_token"))) {
            ApiRoutes.answer(request, 80010, "授权已失效");
            return;
        }
        switch (call) {
            case "file/create":
                create(request);
                break;
            case "upload/request":
                uploadRequest(request);
                break;
            case "upload/commit":
                uploadCommit(request);
                break;
            case "file/link":
                link(request);
                break;
            case "file/download/url":
                downloadUrl(request);
                break;
            case "file/delete":
                for (String id : request.param("open_fileids").split(",")) {
                    files.remove(id.trim());
                }
                ApiRoutes.answer(request, 0, "删除成功");
                break;
            default:
                ApiRoutes.answer(request, 404, "接口不存在");
        }
    }

    /** New access and refresh tokens (a refresh token is used once). */
    private void tokens(Request request, String appid) throws IOException {
        WpsAccessTokenBean.DataBean data = new WpsAccessTokenBean.DataBean();
        data.setAccess_token(newKey());
        data.setRefresh_token(newKey());
        data.setAppid(appid);
        accessTokens.add(data.getAccess_token());
        refreshTokens.put(data.getRefresh_token(), appid);
        WpsAccessTokenBean reply = new WpsAccessTokenBean();
        reply.setData(data);
        request.json(reply);
    }

    private String addFile(String name, String parent, byte[] data) {
        CloudFile file = new CloudFile();
        file.name = name;
        file.parent = parent;
        file.data = data;
        String id = "" + (++nextFile);
        files.put(id, file);
        return id;
    }

    private boolean taken(String name, String parent) {
        for (CloudFile file : files.values()) {
            if (file.name.equals(name) && file.parent.equals(parent)) {
                return true;
            }
        }
        return false;
    }

    /** A blank document of the name's kind (files/blank.* where there is one, else empty). */
    private void create(Request request) throws IOException {
        String name = request.param("file_name");
        String parent = request.param("open_parentid");
        if (name.isEmpty()) {
            ApiRoutes.answer(request, 80001, "缺少文件名");
            return;
        }
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        for (int i = 1; "true".equals(request.param("add_name_index")) && taken(name, parent); i++) {
            name = name.substring(0, dot).replaceAll("\\(\\d+\\)$", "") + "(" + i + ")" + name.substring(dot);
            dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        }
        byte[] data = new byte[0];
        try (InputStream blank = AppServer.resource("files/blank" + name.substring(dot))) {
            if (blank != null && dot < name.length()) {
                data = Request.readAll(blank);
            }
        }
        WpsCreateFileBean.DataBean created = new WpsCreateFileBean.DataBean();
        created.setOpen_fileid(addFile(name, parent, data));
        WpsCreateFileBean reply = new WpsCreateFileBean();
        reply.setData(created);
        request.json(reply);
    }

    private void uploadRequest(Request request) throws IOException {
        if (request.param("name").isEmpty() || request.param("sha1").isEmpty()) {
            ApiRoutes.answer(request, 80001, "缺少参数");
            return;
        }
        Upload upload = new Upload();
        upload.name = request.param("name");
        upload.parent = request.param("open_parentid");
        upload.sha1 = request.param("sha1").toLowerCase();
        upload.size = request.intParam("size", -1);
        String key = newKey();
        uploads.put(key, upload);
        WpsUploadUrlBean putAuth = new WpsUploadUrlBean();
        putAuth.setUpload_url(request.base() + "kdocs/upload/" + key);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        WpsUploadInfoBean info = new WpsUploadInfoBean();
        info.setHeaders(headers);
        info.setPut_auth(putAuth);
        WpsUploadRequestBean.DataBean data = new WpsUploadRequestBean.DataBean();
        data.setUploadinfo(info);
        WpsUploadRequestBean reply = new WpsUploadRequestBean();
        reply.setData(data);
        request.json(reply);
    }

    /** The PUT of an upload: keeps the bytes, answers their ETag. */
    private void put(Request request) throws IOException {
        Upload upload = uploads.get(request.path().substring("/kdocs/upload/".length()));
        if (upload == null || !"PUT".equals(request.method())) {
            request.send(upload == null ? 404 : 405, "text/plain", new byte[0]);
            return;
        }
        upload.data = request.body();
        upload.etag = "\"" + hex("MD5", upload.data) + "\"";
        request.setHeader("ETag", upload.etag);
        request.send(200, "text/plain", new byte[0]);
    }

    /** Makes the file of a PUT upload whose etag, sha1 and size match what was sent and asked. */
    private void uploadCommit(Request request) throws IOException {
        Upload upload = null;
        String key = null;
        for (Map.Entry<String, Upload> entry : uploads.entrySet()) {
            Upload u = entry.getValue();
            if (u.etag != null && u.etag.equals(request.param("etag")) && u.name.equals(request.param("name"))) {
                upload = u;
                key = entry.getKey();
            }
        }
        if (upload == null) {
            ApiRoutes.answer(request, 80011, "上传不存在");
            return;
        }
        String sha1 = hex("SHA-1", upload.data);
        if (!sha1.equals(upload.sha1) || !sha1.equals(request.param("sha1").toLowerCase())
                || (upload.size >= 0 && upload.size != upload.data.length)) {
            ApiRoutes.answer(request, 80012, "文件校验失败");
            return;
        }
        uploads.remove(key);
        WpsCreateFileBean.DataBean data = new WpsCreateFileBean.DataBean();
        data.setOpen_fileid(addFile(upload.name, upload.parent, upload.data));
        WpsUploadCommitBean reply = new WpsUploadCommitBean();
        reply.setData(data);
        request.json(reply);
    }

    private CloudFile file(Request request) throws IOException {
        CloudFile file = files.get(request.param("open_fileid"));
        if (file == null) {
            ApiRoutes.answer(request, 80011, "文件不存在");
        }
        return file;
    }

    private void link(Request request) throws IOException {
        CloudFile file = file(request);
        if (file == null) {
            return;
        }
        WpsFileLinkBean data = new WpsFileLinkBean();
        data.setFile_name(file.name);
        data.setLink_url(request.base() + "office/office.html?id="
                + URLEncoder.encode(request.param("open_fileid"), StandardCharsets.UTF_8));
        WpsAppFileLinkBean reply = new WpsAppFileLinkBean();
        reply.setData(data);
        request.json(reply);
    }

    private void downloadUrl(Request request) throws IOException {
        if (file(request) == null) {
            return;
        }
        WpsAppDownloadUrlBean.DataBean data = new WpsAppDownloadUrlBean.DataBean();
        data.setUrl(request.base() + "kdocs/download/" + URLEncoder.encode(request.param("open_fileid"), StandardCharsets.UTF_8));
        WpsAppDownloadUrlBean reply = new WpsAppDownloadUrlBean();
        reply.setData(data);
        request.json(reply);
    }

    private void download(Request request) throws IOException {
        CloudFile file = files.get(request.path().substring("/kdocs/download/".length()));
        if (file == null) {
            request.send(404, "text/plain", new byte[0]);
            return;
        }
        request.send(200, "application/octet-stream", file.data);
    }

    /** The office page's file: GET the text, POST a new text in its place. */
    private void officeFile(Request request) throws IOException {
        CloudFile file = files.get(request.param("id"));
        if (file == null) {
            request.send(404, "text/plain", new byte[0]);
        } else if ("POST".equals(request.method())) {
            file.data = request.body();
            request.send(204, "text/plain", new byte[0]);
        } else {
            request.send(200, "text/plain; charset=utf-8", file.data);
        }
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
