// Stand-in for the Xiaowo operator SDK's crypto helper (com.unicom.xiaowo; not served): the order
// page's callback carries its result as Base64 of DES/CBC (PKCS5 padding) under a shared key,
// whose first eight bytes are also the IV.
package com.unicom.xiaowo.inner.core.auth;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtil {
    public static String decrypt(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, IOException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] input;
        try {
            input = Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64: " + data);
        }
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return new String(cipher.doFinal(input), StandardCharsets.UTF_8);
    }
}
