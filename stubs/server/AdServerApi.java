/*
 * Stand-in for the ad aggregator's server (com.talnobex.allmodules.AdLoader, at the setting
 * miroro.ad.base): apps (token, sign, name) with their ad slots, each slot served by a list of ad
 * platforms (platform id, the app's id and slot id on that platform), and the platform names by id.
 * sdk.api (a JSON POST of apptoken, sign, data.adslot.adslot_id) answers the slot's platforms in
 * order; sdk/configinfo.api?token= the platform names. Computed from that state; an unknown app, a
 * wrong sign or an unknown slot gets an empty platform list.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

class AdServerApi {

    /** One app of the ad server: its sign, its name and its slots (slot id -> {platform id, app id, slot id on the platform}). */
    static class App {
        final String sign, name;
        final Map<String, String[][]> slots = new LinkedHashMap<>();

        App(String sign, String name) {
            this.sign = sign;
            this.name = name;
        }
    }

    static class Ads {
        final Map<Integer, String> platforms = new LinkedHashMap<>();
        final Map<String, App> apps = new LinkedHashMap<>();

        Ads() {
            String[] names = {"guangdiantong", "baidu", "chuanshanjia", "xunfei", "oneway", "360", "google_AdMob", "inmobi"};
            for (int i = 0; i < names.length; i++) {
                platforms.put(101 + i, names[i]);
            }
            App app = new App("miroro-sign", "MiroRo TV");
            app.slots.put("splash-gdt", new String[][]{{"101", "gdt-app", "gdt-splash"}});
            app.slots.put("splash-xunfei", new String[][]{{"104", "xf-app", "xf-splash"}});
            app.slots.put("reward-csj", new String[][]{{"103", "csj-app", "csj-reward"}});
            app.slots.put("reward-admob", new String[][]{{"107", "admob-app", "admob-reward"}});
            apps.put("miroro-ads", app);
        }
    }

    private static final Map<Store, Ads> ADS = new WeakHashMap<>();

    static synchronized Ads ads(Store store) {
        return ADS.computeIfAbsent(store, s -> new Ads());
    }

    static boolean serve(ApiServer server, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Ads ads = ads(server.store);
        JsonObject reply = new JsonObject();
        if (path.equals("/sdk.api")) {
            JsonObject head = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply.addProperty("requestId", "R" + server.store.newId());
            JsonArray sdk = new JsonArray();
            App app = ads.apps.get(string(head, "apptoken"));
            String slot = head.has("data") ? string(head.getAsJsonObject("data").getAsJsonObject("adslot"), "adslot_id") : "";
            if (app != null && app.sign.equals(string(head, "sign")) && app.slots.containsKey(slot)) {
                for (String[] p : app.slots.get(slot)) {
                    JsonObject item = new JsonObject();
                    JsonObject platform = new JsonObject();
                    platform.addProperty("id", Integer.parseInt(p[0]));
                    item.add("platform", platform);
                    item.add("app", object("appId", p[1]));
                    item.add("adslot", object("adslotId", p[2]));
                    sdk.add(item);
                }
            }
            reply.add("sdk", sdk);
        } else if (path.equals("/sdk/configinfo.api")) {
            String query = ex.getRequestURI().getQuery();
            App app = ads.apps.get(query == null ? "" : query.replaceFirst("^token=", ""));
            if (app != null) {
                JsonObject names = new JsonObject();
                ads.platforms.forEach((id, name) -> names.addProperty(String.valueOf(id), name));
                reply.add("platformInfo", names);
                reply.addProperty("configInfo", app.name);
            }
        } else {
            return false;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        return true;
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
