package com.telririx.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Server replacement (test sources): one HTTP request to AppServer, with its query and form
 * fields, its "token" header, the base URL it came to, and the ways to answer it.
 */
public class Request {

    private static final Gson GSON = new Gson();

    private final HttpExchange exchange;

    private final Map<String, String> params = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** A query or form field, "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A numeric field, def when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** A request header, "" when absent. */
    public String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** The raw body (not read for form posts, whose fields are params). */
    public byte[] body() throws IOException {
        return readAll(exchange.getRequestBody());
    }

    /** Adds a header to the answer; call before json, html or send. */
    public void setHeader(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    public String token() {
        String token = exchange.getRequestHeaders().getFirst("token");
        return token == null ? "" : token;
    }

    /** The server's URL as the client reached it, e.g. "http://127.0.0.1:40123/". */
    public String base() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    public void json(Object body) throws IOException {
        json(200, body);
    }

    public void json(int code, Object body) throws IOException {
        send(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public void html(String body) throws IOException {
        send(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
