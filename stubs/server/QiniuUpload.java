/*
 * Stand-in for Qiniu's upload host, the cloud store that the record module's UploadManager puts
 * videos and covers into through the Qiniu SDK (its setting miroro.qiniu.up points the SDK here):
 * the SDK's form upload, a multipart POST to the host's root with the upload token, the key and
 * the file. The bytes are kept under the key; the answer is {key, hash}, hash being Qiniu's etag of
 * the bytes (0x16 and their SHA-1, URL-safe Base64), with the request id header the SDK checks.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

class QiniuUpload {

    private static final Map<Store, Map<String, byte[]>> FILES = new WeakHashMap<>();

    /** The bytes stored under each key of the server's store. */
    static synchronized Map<String, byte[]> files(Store store) {
        return FILES.computeIfAbsent(store, s -> new HashMap<>());
    }

    /**
     * An upload token as Qiniu's SDK reads one, "access key:sign:policy": the policy (URL-safe
     * Base64 JSON) names the bucket in "scope" and the "deadline" (s), an hour on.
     */
    static String token(ApiServer.Req r) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "miroro");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return r.user().uid + ":" + Store.md5(r.user().uid + ":" + r.get("type") + ":" + r.store.newId()) + ":" + encoded;
    }

    /** Serves a form upload (a multipart POST to "/"); false, touching nothing, for any other request. */
    static boolean serve(ApiServer server, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!ex.getRequestURI().getPath().equals("/") || type == null || !type.startsWith("multipart/form-data")) {
            return false;
        }
        Map<String, byte[]> parts = parts(ex.getRequestBody().readAllBytes(), "--" + type.substring(type.indexOf("boundary=") + 9));
        JsonObject reply = new JsonObject();
        int status = 200;
        if (parts.get("token") == null || parts.get("token").length == 0 || parts.get("file") == null) {
            status = parts.get("file") == null ? 400 : 401;
            reply.addProperty("error", status == 400 ? "file is empty" : "token not specified");
        } else {
            byte[] file = parts.get("file");
            String key = parts.get("key") == null ? etag(file) : new String(parts.get("key"), StandardCharsets.UTF_8);
            files(server.store).put(key, file);
            reply.addProperty("key", key);
            reply.addProperty("hash", etag(file));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(server.store.newId()));
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        return true;
    }

    /** The named parts of a multipart body. */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte, so indexes match
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(at, headersEnd);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            at = next + 2;
        }
        return parts;
    }

    /** Qiniu's etag of a file sent whole (up to 4 MB): 0x16 then the SHA-1 of the bytes, URL-safe Base64. */
    private static String etag(byte[] data) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tag = new byte[21];
            tag[0] = 0x16;
            System.arraycopy(sha1, 0, tag, 1, 20);
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
