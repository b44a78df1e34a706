/*
 * Stand-in for the API server's scan-to-login endpoints: the other device's login page asks for a
 * code (api/qr/create.htm) and shows it as a QR code of its check-login address; the app's
 * ScanLoginActivity requests that address with the logged-in user's token to confirm, and the
 * other device's poll (api/qr/state.htm) then gets a session of that user. A code holds for two
 * minutes and confirms once; an unknown, used or expired code is refused.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class QrLoginApi {
    static final long VALID_MS = 120_000L;

    static void register(ApiServer s) {
        Map<String, Long> expiry = new HashMap<>();
        Map<String, Long> confirmed = new HashMap<>();
        s.on("api/qr/create.htm", r -> {
            String code = Store.md5(System.nanoTime() + ":" + expiry.size()).substring(0, 16);
            expiry.put(code, System.currentTimeMillis() + VALID_MS);
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("url", ApiServer.base(r) + "api/qr/check-login.htm?code=" + code);
            return o;
        });
        s.on("api/qr/check-login.htm", r -> {
            Store.User u = r.user();
            Long until = expiry.remove(r.need("code"));
            if (until == null || until < System.currentTimeMillis()) {
                throw new ApiServer.ApiError(ApiServer.WRONG_CODE, "二维码已过期，请重新扫描");
            }
            confirmed.put(r.get("code"), u.uid);
            return AccountApi.card(r, u);
        });
        s.on("api/qr/state.htm", r -> {
            Long uid = confirmed.remove(r.need("code"));
            JsonObject o = new JsonObject();
            o.addProperty("token", uid == null ? "" : r.store.newSession(r.store.users.get(uid)));
            return o;
        });
    }
}
