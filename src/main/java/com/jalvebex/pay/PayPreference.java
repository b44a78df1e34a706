/*
 * Holds the current payment parameters in public static fields and persists them to the app's
 * default SharedPreferences, each value AES-encrypted with a key derived from a fixed password and
 * stored as uppercase hex. Callers set the fields and call flushPreferences to write;
 * initPreferences first reads and decrypts stored values back into the fields, then writes them
 * again. Each field pairs with a private key string naming its preference entry.
 */
package com.jalvebex.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayPreference {
    /**
     * Key strings are the stored entry names; renaming one means values already stored under the
     * old name are no longer read.
     */
    private static String loginTypeKey = "KeyLoginType";
    public static String loginType = "";
    private static String priceKey = "KeyPrice";
    public static String price = "";
    private static String uidKey = "KeyUid";
    public static String uid = "";
    private static String appIdKey = "KeyAppID";
    public static String appId = "";
    private static String secretKey = "KeySecret";
    public static String secret = "";
    private static String notifyUrlKey = "KeyNotifyUrl";
    public static String notifyUrl = "";

    private static String kasUidKey = "KasUid";
    public static String kasUid = "";
    private static String productIdKey = "KeyProductId";
    public static String productId = "";
    private static String productNameKey = "KeyProductName";
    public static String productName = "";
    private static String productDescKey = "KeyProductDesc";
    public static String productDesc = "";

    private static String appSourceKey = "KeyAppSource";
    public static String appSource = "";
    private static String appKeyKey = "KeyAppKey";
    public static String appKey = "";
    private static String appVersionKey = "KeyAppVersion";
    public static String appVersion = "";
    private static String identifyKey = "KeyIdendify";
    public static String identify = "";
    private static String imeiKey = "KeyImei";
    public static String imei = "";
    private static String tokenKey = "KeyToken";
    public static String token = "";

    /**
     * Load then save, so the fields are written back re-encrypted with whatever the load kept.
     */
    public static void initPreferences(Context ctx) {
        PayPreference.loadPreferences(ctx);
        PayPreference.savePreferences(ctx);
    }

    public static void flushPreferences(Context ctx) {
        PayPreference.savePreferences(ctx);
    }

    private static void loadPreferences(Context ctx) {
        SharedPreferences prefsPrivate = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Each field is decrypted on its own. A field that fails keeps its current value, and
        // loading continues with the next field.
        try {
            loginType = loadField(prefsPrivate, loginTypeKey, loginType);
            price = loadField(prefsPrivate, priceKey, price);
            uid = loadField(prefsPrivate, uidKey, uid);
            appId = loadField(prefsPrivate, appIdKey, appId);
            secret = loadField(prefsPrivate, secretKey, secret);
            notifyUrl = loadField(prefsPrivate, notifyUrlKey, notifyUrl);

            kasUid = loadField(prefsPrivate, kasUidKey, kasUid);
            productId = loadField(prefsPrivate, productIdKey, productId);
            productName = loadField(prefsPrivate, productNameKey, productName);
            productDesc = loadField(prefsPrivate, productDescKey, productDesc);

            appKey = loadField(prefsPrivate, appKeyKey, appKey);
            appSource = loadField(prefsPrivate, appSourceKey, appSource);
            imei = loadField(prefsPrivate, imeiKey, imei);
            identify = loadField(prefsPrivate, identifyKey, identify);
            token = loadField(prefsPrivate, tokenKey, token);
            appVersion = loadField(prefsPrivate, appVersionKey, appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing entry makes getString return current, which is cleartext and goes into decrypt; if
     * decrypt throws, current is returned unchanged.
     */
    private static String loadField(SharedPreferences prefs, String key, String current) {
        try {
            return decrypt(prefs.getString(key, current));
        } catch (Exception e) {
            e.printStackTrace();
            return current;
        }
    }

    private static void savePreferences(Context ctx) {
        // Without a Context nothing is written and the fields keep their in-memory values.
        if (ctx == null)
            return;
        SharedPreferences prefsPrivate = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
        // If encrypt throws for one field, e.g. a null field whose getBytes fails, later fields
        // are not put, but commit still writes those put before it.
        try {
            prefsPrivateEditor.putString(loginTypeKey, encrypt(loginType));
            prefsPrivateEditor.putString(priceKey, encrypt(price));
            prefsPrivateEditor.putString(uidKey, encrypt(uid));
            prefsPrivateEditor.putString(appIdKey, encrypt(appId));
            prefsPrivateEditor.putString(secretKey, encrypt(secret));
            prefsPrivateEditor.putString(notifyUrlKey, encrypt(notifyUrl));

            prefsPrivateEditor.putString(kasUidKey, encrypt(kasUid));
            prefsPrivateEditor.putString(productIdKey, encrypt(productId));
            prefsPrivateEditor.putString(productNameKey, encrypt(productName));
            prefsPrivateEditor.putString(productDescKey, encrypt(productDesc));

            prefsPrivateEditor.putString(appKeyKey, encrypt(appKey));
            prefsPrivateEditor.putString(appSourceKey, encrypt(appSource));
            prefsPrivateEditor.putString(imeiKey, encrypt(imei));
            prefsPrivateEditor.putString(identifyKey, encrypt(identify));
            prefsPrivateEditor.putString(tokenKey, encrypt(token));
            prefsPrivateEditor.putString(appVersionKey, encrypt(appVersion));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the values are stored once this returns.
        prefsPrivateEditor.commit();

    }

    private static String encrypt(String cleartext) throws Exception {
        // getBytes without a charset uses the platform default, so decrypt must run under the same
        // default to rebuild the text.
        return bytesToHex(aesEncrypt(deriveKey("PREFS_PASSWORD_PLACEHOLDER".getBytes()),
                cleartext.getBytes()));
    }

    private static String decrypt(String encrypted) throws Exception {
        return new String(aesDecrypt(deriveKey("PREFS_PASSWORD_PLACEHOLDER".getBytes()),
                hexToBytes(encrypted)));
    }

    private static byte[] deriveKey(byte[] password) throws Exception {
        // The first 128 bits of the password's SHA-256: the same AES key on every platform.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password), 16);

        return key;

    }

    private static byte[] aesEncrypt(byte[] key, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // Getting the cipher by algorithm name alone leaves mode and padding to the provider
        // default; aesDecrypt must use the same transformation to read what this writes.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] aesDecrypt(byte[] key, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    private static byte[] hexToBytes(String str) {
        // Two hex digits per byte; an odd trailing digit is dropped and a non-hex pair throws
        // NumberFormatException. E.g. "7FFF" gives 127 then -1, since 255 wraps when cast to byte.
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(
                    str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }

    private static String bytesToHex(byte[] data) {
        // A null array yields an empty string.
        if (data == null) {
            return "";
        } else {
            int len = data.length;
            String result = "";

            StringBuffer recorder = new StringBuffer(len * 2);
            for (int i = 0; i < data.length; i++) {
                appendHexByte(recorder, data[i]);
            }
            result = recorder.toString();
            return result;
        }
    }

    private static void appendHexByte(StringBuffer recorder, byte b) {
        // The mask is needed because >> on a negative byte extends the sign; e.g. -1 (0xFF) shifts
        // to -1, and & 0x0f makes it 15, giving "FF".
        recorder.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append(
                "0123456789ABCDEF".charAt(b & 0x0f));
    }

    /**
     * Optional extension values, copied into PayPreference by JalvebexPayAPI when non-empty.
     */
    public static class PaySystemParam {
        public String token, appKey, appSource, appVersion, identify, imei;

        public PaySystemParam() {
        }
    }
}
