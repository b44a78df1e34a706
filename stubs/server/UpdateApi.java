/*
 * Stand-in for the app's update server (<prefix>osmcommon?method=common.getUpdateVersionInfo...):
 * checks the request's appsig (MD5 of the salt and the query before it, as UpdateRequest signs)
 * and answers in XML from the store's released builds: rc "0" with those newer than the asking
 * build's versionCode, else rc "1". Each build's file is served under download/<package>.apk.
 * The game module's Egret runtime is one release, its package served as a zip (m/egretruntime.zip).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class UpdateApi {
    static final String SALT = System.getProperty("miroro.sign.salt", "YOUR_SIGN_SALT");

    private final Store store;

    UpdateApi(Store store) {
        this.store = store;
    }

    /** The Egret runtime release's package: the files the game module installs (its dex and native library), naming the release. */
    byte[] runtimeZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : new String[]{"egretruntime/runtime-dex.jar", "egretruntime/armeabi-v7a/libegret.so"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("Egret runtime " + store.releases.get("egretruntime")[1] + " stand-in").getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    /** The XML reply to a signed query, or rc "2" when the signature is wrong. */
    String reply(String rawQuery, Map<String, String> params, String base) {
        int at = rawQuery == null ? -1 : rawQuery.lastIndexOf("&appsig=");
        if (at < 0 || !Store.md5(SALT + rawQuery.substring(0, at)).equals(params.get("appsig"))) {
            return "<response rc=\"2\"><message>签名错误</message></response>";
        }
        StringBuilder sb = new StringBuilder();
        String name = params.get("app_name");
        long have = parse(params.get("app_version"));
        synchronized (store) {
            for (Map.Entry<String, String[]> e : store.releases.entrySet()) {
                String[] r = e.getValue();
                if ((name == null || name.equals(e.getKey())) && parse(r[0]) > have) {
                    sb.append("<updateApk><apk_name>").append(e.getKey()).append("</apk_name><uri>").append(base)
                            .append(e.getKey().equals("egretruntime") ? "m/egretruntime.zip" : "download/" + e.getKey() + ".apk").append("</uri><apk_version>").append(r[1])
                            .append("</apk_version><apk_versionCode>").append(r[0]).append("</apk_versionCode><apk_updateDesc>")
                            .append(r[2]).append("</apk_updateDesc></updateApk>");
                }
            }
        }
        return "<response rc=\"" + (sb.length() > 0 ? "0" : "1") + "\">" + sb + "</response>";
    }

    /** Serves a released build's file: a package archive (zip) naming the build; false for other paths. */
    boolean serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/download/") || !path.endsWith(".apk")) {
            return false;
        }
        String name = path.substring("/download/".length(), path.length() - ".apk".length());
        String[] release;
        synchronized (store) {
            release = store.releases.get(name);
        }
        if (release == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return true;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/release.txt"));
            zip.write((name + " " + release[1] + " (" + release[0] + ")\n" + release[2]).getBytes("UTF-8"));
            zip.closeEntry();
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream os = ex.getResponseBody()) {
            bytes.writeTo(os);
        }
        return true;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
