package tv.miroro.im.client.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of IM frame content: AES with a 128-bit key taken from the SHA-256 of the given
 * key text. Both ends build it from the same text. decrypt gives an empty array for data it can't
 * read, which the stream decoder takes as a frame to drop.
 */
public final class Crypter {

    private final SecretKeySpec key;

    public Crypter(String keyText) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(ByteUtils.stringToBytes(keyText));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException("No SHA-256 on this platform", e);
        }
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
