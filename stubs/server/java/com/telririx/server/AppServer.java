package com.telririx.server;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.bean.SheetDataBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.utils.SharedUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server replacement (test sources) for the app's own server: the calls of ApiAskService and the
 * files and pages its replies point at, on the JDK's HttpServer with state in memory (Store),
 * seeded from server/seed.json. Billing is a stand-in: orders stay unpaid unless a test calls
 * markOrderPaid. Other classes add routes with route(path, handler): CloudRoutes, the cloud office
 * stand-in.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.telririx.server.AppServer
 */
public class AppServer {

    /** Answers one request. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    private final HttpServer server;

    private final Store store = new Store();

    private final CloudRoutes cloud;

    /** Exact paths; a path ending in "/" matches everything below it. */
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        ApiRoutes.register(this, store);
        cloud = CloudRoutes.register(this);
    }

    /** Starts a server on a free loopback port. */
    public static AppServer start() {
        try {
            AppServer appServer = new AppServer();
            appServer.server.start();
            return appServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Points the app at this server as the start does: the redis base URL in SharedUtils, from
     * which StartActivity asks for the app info that carries the main baseUrl.
     */
    public void pointApp(Context context) {
        SharedUtils.setRedisBaseUrl(context, baseUrl());
    }

    /** Adds or replaces a route; a path ending in "/" answers every path below it. */
    public synchronized void route(String path, Route handler) {
        routes.put(path, handler);
    }

    /** The user of a live login token, or null (an auth call answers 80003 then). */
    public synchronized UserBean userByToken(String token) {
        UserBean user = store.userByToken(token);
        return user == null ? null : Store.copy(user, UserBean.class);
    }

    /** Test only: marks an order paid, as the pay service's notice would. */
    public synchronized boolean markOrderPaid(String no) {
        return store.markPaid(no);
    }

    /** Kept feedback: userId, contactUs, description. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(store.feedbacks);
    }

    /** Kept doc records (v1/doc/record): type, userId ("0" without a login). */
    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(store.records);
    }

    /** The bytes of a file of the cloud office stand-in, or null when there is none. */
    public synchronized byte[] cloudFile(String openFileId) {
        CloudRoutes.CloudFile file = cloud.files.get(openFileId);
        return file == null ? null : file.data.clone();
    }

    static InputStream resource(String name) {
        return AppServer.class.getResourceAsStream("/server/" + name);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                String path = request.path();
                Route route = routes.get(path);
                for (Map.Entry<String, Route> entry : routes.entrySet()) {
                    if (route == null && entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                        route = entry.getValue();
                    }
                }
                if (route != null) {
                    route.handle(request);
                } else {
                    serveFile(request, path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** covers/*, files/* and the sheet JSON files ("/sheets/tpl_7.json"). */
    private void serveFile(Request request, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        InputStream in = null;
        if (name.matches("[\\w.-]+") && (dir.equals("/covers/") || dir.equals("/files/"))) {
            in = resource(dir.substring(1) + name);
        } else if (dir.equals("/sheets/") && name.matches("[\\w-]+\\.json")) {
            InputStream sheet = resource("sheets/" + name);
            if (sheet != null) {
                SheetDataBean bean = new SheetDataBean();
                bean.setSheetData(new String(Request.readAll(sheet), StandardCharsets.UTF_8).trim());
                request.json(bean);
                return;
            }
        }
        if (in == null) {
            CommonBean notFound = new CommonBean();
            notFound.setStateCode(404);
            notFound.setMsg("接口不存在");
            request.json(404, notFound);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                : name.endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                : name.endsWith(".pptx") ? "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                : "application/octet-stream";
        request.send(200, type, Request.readAll(in));
    }

    public static void main(String[] args) throws InterruptedException {
        AppServer appServer = start();
        System.out.println("Server replacement running at " + appServer.baseUrl()
                + "  (app info: " + appServer.baseUrl() + "v1/app/info?codeId=telririx.doc)");
        Thread.currentThread().join();
    }
}
