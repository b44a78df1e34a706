/*
 * Stand-in for Qiniu's upload host, the cloud store that the record module's UploadManager puts
 * videos and covers into, and the app's uploaders (toolkit.upload and uploadmanager QiniuFileUpload:
 * chat pictures and voice, group logos, avatars) their files, through the Qiniu SDK (the setting
 * miroro.qiniu.up points the SDK here):
 * the SDK's form upload, a multipart POST to the host's root with the upload token, the key and
 * the file, and its resumable upload of larger files in blocks and chunks. The bytes are kept under
 * the key; the answer is {key, hash}, hash being Qiniu's etag of the bytes, with the request id
 * header the SDK checks; a GET of the key (relative to the API's base URL, or under files/) serves the bytes back. Upload tokens (from the API's token endpoint) are in Qiniu's form.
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
        // a registering user's avatar (type 12) is uploaded before the account exists
        String uid = "12".equals(r.get("type")) && r.userOrNull() == null ? "0" : String.valueOf(r.user().uid);
        return uid + ":" + Store.md5(uid + ":" + r.get("type") + ":" + r.store.newId()) + ":" + encoded;
    }

    /** The address this server serves an uploaded file at; a key that is already an address stays. */
    static String url(ApiServer.Req r, String key) {
        return key == null || key.isEmpty() || key.contains("://") ? key : ApiServer.base(r) + "files/" + key;
    }

    /**
     * Serves a form upload (a multipart POST to "/") or a step of a resumable one (files over 4 MB:
     * mkblk, bput, mkfile); false, touching nothing, for any other request.
     */
    static boolean serve(ApiServer server, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String path = ex.getRequestURI().getPath();
        // a stored file: at url(key), or at its key relative to the base URL, as the app resolves keys
        byte[] stored = files(server.store).get(path.substring(path.startsWith("/files/") ? 7 : 1));
        if (ex.getRequestMethod().equals("GET") && (stored != null || path.startsWith("/files/"))) { // none stored there: 404
            byte[] out = stored != null ? stored : "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(stored != null ? 200 : 404, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
            return true;
        }
        if (path.matches("/(mkblk|bput|mkfile)/.*")) {
            return resumable(server, ex, path.split("/"));
        }
        if (!path.equals("/") || type == null || !type.startsWith("multipart/form-data")) {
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
        return answer(server, ex, status, reply);
    }

    /**
     * mkblk/<size> opens a block with its first chunk, bput/<ctx>/<offset> adds a chunk (the ctx
     * names the block's bytes so far), mkfile/<size>/.../key/<key> joins the blocks of the listed
     * ctxs under the key. Each chunk's answer carries its CRC32, which the SDK checks.
     */
    private static boolean resumable(ApiServer server, HttpExchange ex, String[] path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject reply = new JsonObject();
        if (auth == null || !auth.startsWith("UpToken ")) {
            reply.addProperty("error", "token not specified");
            return answer(server, ex, 401, reply);
        }
        Map<String, byte[]> files = files(server.store);
        if (path[1].equals("mkfile")) {
            java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                file.write(files.remove("ctx/" + ctx));
            }
            int key = Arrays.asList(path).indexOf("key");
            String name = key < 0 ? etag(file.toByteArray()) : new String(Base64.getUrlDecoder().decode(path[key + 1]), StandardCharsets.UTF_8);
            files.put(name, file.toByteArray());
            reply.addProperty("key", name);
            reply.addProperty("hash", etag(file.toByteArray()));
            return answer(server, ex, 200, reply);
        }
        byte[] block = path[1].equals("mkblk") ? body : concat(files.remove("ctx/" + path[2]), body);
        String ctx = Long.toHexString(server.store.newId());
        files.put("ctx/" + ctx, block);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(body);
        reply.addProperty("ctx", ctx);
        reply.addProperty("crc32", crc.getValue());
        reply.addProperty("offset", block.length);
        return answer(server, ex, 200, reply);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static boolean answer(ApiServer server, HttpExchange ex, int status, JsonObject reply) throws IOException {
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

    /**
     * Qiniu's etag: up to 4 MB, 0x16 then the SHA-1 of the bytes; else 0x96 then the SHA-1 of the
     * SHA-1s of the 4 MB blocks; URL-safe Base64.
     */
    private static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            if (data.length <= block) {
                digest = sha1.digest(data);
            } else {
                for (int at = 0; at < data.length; at += block) {
                    sha1.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, at, Math.min(data.length, at + block))));
                }
                digest = sha1.digest();
            }
            byte[] tag = new byte[21];
            tag[0] = (byte) (data.length <= block ? 0x16 : 0x96);
            System.arraycopy(digest, 0, tag, 1, 20);
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
