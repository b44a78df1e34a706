package tv.miroro.im.client.util;

import java.nio.charset.Charset;

/**
 * Byte helpers for the IM frame: ints go as four big-endian bytes, text as UTF-8.
 */
public final class ByteUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ByteUtils() {
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, UTF_8);
    }
}
