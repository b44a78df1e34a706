/*
 * Stand-in for the app's API server: the JDK's HttpServer on loopback, serving the endpoints the
 * app's HTTP clients call (/api/<area>/<action>.htm, GET or form POST) and the H5 pages (/m/...).
 * Every reply is {code, message, data}, computed from the in-memory Store; code 0 is success
 * (api/timestamp/get.htm alone answers the bare server time in ms).
 * Start alone: java -cp target/classes:<gson jar> server.ApiServer [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    static final int OK = 0, NOT_LOGGED_IN = 401, NOT_FOUND = 404, BAD_REQUEST = 400,
            NO_ACCOUNT = 1100, WRONG_PASSWORD = 1112, ACCOUNT_EXISTS = 1105, WRONG_CODE = 1114, NO_COINS = 1120;
    static final int PAGE = 20;

    /** A failed request: its code and message go into the reply. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its parameters and the store. */
    static class Req {
        final Map<String, String> params;
        final Store store;

        String host = "127.0.0.1";

        Req(Map<String, String> params, Store store) {
            this.params = params;
            this.store = store;
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String need(String key) {
            String v = get(key);
            if (v.isEmpty()) {
                throw new ApiError(BAD_REQUEST, "缺少参数 " + key);
            }
            return v;
        }

        /** The logged-in user, from the token; else the request fails with 401. */
        Store.User user() {
            Store.User u = store.userByToken(params.get("token"));
            if (u == null) {
                throw new ApiError(NOT_LOGGED_IN, "请先登录");
            }
            return u;
        }

        Store.User userOrNull() {
            return store.userByToken(params.get("token"));
        }
    }

    interface Endpoint {
        Object handle(Req r);
    }

    final Store store = new Store();
    final UpdateApi updates = new UpdateApi(store);
    final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;
    /* The IM server (ImServer): its HTTP API on this server, its socket started by main. */
    public final ImServer im = new ImServer(this);

    public ApiServer() {
        AccountApi.register(this);
        ContentApi.register(this);
        ContentApi.registerMore(this);
        SocialApi.register(this);
        HistoryApi.register(this);
    }

    /* The record module's endpoints (RecordLiveApi). */
    {
        RecordLiveApi.register(this);
    }

    /* The author's post settings and the user and hot post lists (DynamicsOpsApi). */
    {
        DynamicsOpsApi.register(this);
    }

    /* The game hall's xapi endpoints (GameHallApi). */
    {
        GameHallApi.register(this);
    }

    /* Room gifts, the pocket and sending gifts (GiftApi). */
    {
        GiftApi.register(this);
    }

    /* The second IM UI's calls: SMS codes, phone binding, mic and game invites (AthenaApi). */
    {
        AthenaApi.register(this);
    }

    /* The pay server's order endpoints (PayApi). */
    {
        PayApi.register(this);
    }

    /* Scan-to-login: codes for another device, confirmed by the app's ScanLoginActivity (QrLoginApi). */
    {
        QrLoginApi.register(this);
    }

    /* The play module's blacklist, follow check and orders (PlayApi). */
    {
        PlayApi.register(this);
    }

    /* The users' QQ groups: join permission and blacklist (QQGroupApi). */
    {
        QQGroupApi.register(this);
    }

    void on(String path, Endpoint e) {
        endpoints.put(path, e);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in on http://127.0.0.1:" + port + "/");
        System.out.println("IM server stand-in on 127.0.0.1:" + server.im.start(Integer.getInteger("miroro.im.port", 8178)));
    }

    private void serve(HttpExchange ex) throws IOException {
        if (QiniuUpload.serve(this, ex)) return; // Qiniu's upload host (QiniuUpload)
        if (updates.serve(ex)) return; // the released builds' files (UpdateApi)
        if (AdServerApi.serve(this, ex)) return; // the ad server's slot config (AdServerApi)
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        parseQuery(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
        Req req = new Req(params, store);
        req.host = ex.getRequestHeaders().getFirst("Host");
        String body;
        String type = "application/json; charset=utf-8";
        if (path.endsWith("osmcommon")) {
            body = updates.reply(ex.getRequestURI().getRawQuery(), params, base(req));
            type = "text/xml; charset=utf-8";
        } else if (path.endsWith("api/timestamp/get.htm")) {
            body = String.valueOf(System.currentTimeMillis()); // the clients read the bare number
            type = "text/plain; charset=utf-8";
        } else if (path.matches("pms/is/(app/orderGuide|app/order|cporder)")) { // the free-flow SDK's order pages
            body = H5Pages.freeFlow(path, req, reply("api/freeflow/card.htm", req));
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("m/") || path.startsWith("guide/m/") || path.startsWith("rec-help/")) { // and the record screens' guides
            body = H5Pages.page(path, req);
            type = "text/html; charset=utf-8";
        } else {
            body = reply(path, req).toString();
        }
        int status = body == null ? 404 : 200;
        byte[] out = (body == null ? "not found" : body).getBytes("UTF-8");
        if (path.equals("m/egretruntime.zip")) { // the Egret runtime release (UpdateApi)
            status = 200;
            out = updates.runtimeZip();
            type = "application/zip";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject reply(String path, Req req) {
        JsonObject o = new JsonObject();
        Endpoint e = endpoints.get(path);
        try {
            if (e == null) {
                throw new ApiError(NOT_FOUND, "没有这个接口：" + path);
            }
            Object data;
            synchronized (store) {
                data = e.handle(req);
            }
            o.addProperty("code", OK);
            o.addProperty("message", "");
            o.add("data", new Gson().toJsonTree(data));
        } catch (ApiError err) {
            o.addProperty("code", err.code);
            o.addProperty("message", err.getMessage());
        }
        return o;
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** This server's base URL, as the client addressed it. */
    static String base(Req r) {
        return "http://" + r.host + "/";
    }

    /** One page of items from the breakpoint (an offset; "" when there is no more) on. */
    static JsonObject page(List<JsonObject> all, Req r, String key) {
        int from = 0;
        try {
            from = Integer.parseInt(r.get("breakpoint"));
        } catch (NumberFormatException ignored) {
        }
        JsonArray items = new JsonArray();
        for (int i = from; i < all.size() && i < from + PAGE; i++) {
            items.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add(key, items);
        data.addProperty("breakpoint", from + PAGE < all.size() ? String.valueOf(from + PAGE) : "");
        return data;
    }

    /** A page whose cursor stays set past the last one: lists whose readers take an empty cursor as a new list (ListItemPresenter, HotCityPresenter, the feed and message presenters ...) end on an empty page. */
    static JsonObject pageToEnd(List<JsonObject> all, Req r, String key) {
        JsonObject data = page(all, r, key);
        if (data.get("breakpoint").getAsString().isEmpty()) {
            data.addProperty("breakpoint", String.valueOf(all.size()));
        }
        return data;
    }

    static <T> List<T> list(Iterable<T> it) {
        List<T> l = new ArrayList<>();
        for (T t : it) {
            l.add(t);
        }
        return l;
    }
}
