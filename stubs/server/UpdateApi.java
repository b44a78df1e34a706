/*
 * Stand-in for the app's update server (<prefix>osmcommon?method=common.getUpdateVersionInfo...):
 * checks the request's appsig (MD5 of the salt and the query before it, as UpdateRequest signs)
 * and answers in XML from its release list: rc "0" with the newer packages, else rc "1". The game
 * module's Egret runtime is one release, its package served as a zip (m/egretruntime.zip).
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

class UpdateApi {
    static final String SALT = System.getProperty("miroro.sign.salt", "YOUR_SIGN_SALT");

    /** Package name to {versionCode, version, description}. */
    final Map<String, String[]> releases = new LinkedHashMap<>();

    UpdateApi() {
        releases.put("com.jalvebex.miroro", new String[]{"100000", "9.9.9", "A newer build"});
        releases.put("com.jalvebex.funcso", new String[]{"2", "1.1", "Player functions"});
        releases.put("egretruntime", new String[]{"1", "1.0", "Egret runtime"}); // the game engine, as a zip (runtimeZip)
    }

    /** The Egret runtime release's package: the files the game module installs (its dex and native library), naming the release. */
    byte[] runtimeZip() throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (String entry : new String[]{"egretruntime/runtime-dex.jar", "egretruntime/armeabi-v7a/libegret.so"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry));
                zip.write(("Egret runtime " + releases.get("egretruntime")[1] + " stand-in").getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    /** The XML reply to a signed query, or rc "2" when the signature is wrong. */
    String reply(String rawQuery, Map<String, String> params, String base) {
        int at = rawQuery == null ? -1 : rawQuery.lastIndexOf("&appsig=");
        if (at < 0 || !Store.md5(SALT + rawQuery.substring(0, at)).equals(params.get("appsig"))) {
            return "<response rc=\"2\"><message>bad signature</message></response>";
        }
        StringBuilder sb = new StringBuilder();
        String name = params.get("app_name");
        long have = parse(params.get("app_version"));
        for (Map.Entry<String, String[]> e : releases.entrySet()) {
            String[] r = e.getValue();
            if ((name == null || name.equals(e.getKey())) && parse(r[0]) > have) {
                sb.append("<updateApk><apk_name>").append(e.getKey()).append("</apk_name><uri>").append(base)
                        .append(e.getKey().equals("egretruntime") ? "m/egretruntime.zip" : "m/help.htm?apk=" + e.getKey()).append("</uri><apk_version>").append(r[1])
                        .append("</apk_version><apk_versionCode>").append(r[0]).append("</apk_versionCode><apk_updateDesc>")
                        .append(r[2]).append("</apk_updateDesc></updateApk>");
            }
        }
        return "<response rc=\"" + (sb.length() > 0 ? "0" : "1") + "\">" + sb + "</response>";
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
