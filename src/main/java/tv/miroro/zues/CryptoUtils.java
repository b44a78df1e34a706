package tv.miroro.zues;

/**
 * The protocol's two one-way transforms: encrypt turns a login password into the form that is
 * sent and stored, digest signs a request (digest(salt + query) becomes "appsig"). Both are the
 * hex MD5 that MD5Digest computes, so the server checks them the same way.
 */
public class CryptoUtils {

    public static String encrypt(String plain) {
        return plain == null ? null : MD5Digest.md5(plain);
    }

    public static String digest(String content) {
        return content == null ? null : MD5Digest.md5(content);
    }
}
