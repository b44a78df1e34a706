/*
 * Converts between strings and hexadecimal text. encode takes the string's bytes in the platform
 * default charset and maps each byte's high and low nibble through HEX_DIGITS, giving two
 * characters per byte. decode parses consecutive digit pairs back into bytes and builds a string
 * with the default charset.
 */
package tv.miroro.record.common.utils.common;

public class HexStringUtils {

    private final static char[] HEX_DIGITS = {};

    protected static char[] toHexChars(byte[] bytes) {
        int bl = bytes.length;
        char[] chars = new char[bl << 1];
        for (int i = 0, j = 0; i < bl; i++) {
            // The mask keeps the index in 0 to 15 even for negative bytes; byte 0xAB (-85) gives
            // 0xA0 >>> 4 = 10 here and 0x0B = 11 below.
            chars[j++] = HEX_DIGITS[(0xF0 & bytes[i]) >>> 4];
            chars[j++] = HEX_DIGITS[0x0F & bytes[i]];
        }
        return chars;
    }

    protected static byte[] toBytes(char[] chars) {
        int cl = chars.length;
        // Odd-length input is rejected because each byte needs exactly two digits.
        if ((cl & 0x01) != 0) {
            throw new RuntimeException("字符个数应该为偶数");
        }
        byte[] bytes = new byte[cl >> 1];
        for (int i = 0, j = 0; j < cl; i++) {
            // The first digit is the high nibble: for "4f", 4 << 4 = 64, then 64 | 15 = 79.
            int f = digitOf(chars[j], j) << 4;
            j++;
            f |= digitOf(chars[j], j);
            j++;
            bytes[i] = (byte) (f & 0xFF);
        }
        return bytes;
    }

    protected static int digitOf(char chr, int idx) {
        // Character.digit accepts both upper and lower case letters and returns -1 for anything
        // else, which becomes an exception naming the position.
        int digit = Character.digit(chr, 16);
        if (digit == -1) {
            throw new RuntimeException("Illegal hexadecimal character " + chr + " at index " + idx);
        }
        return digit;
    }

    public static String encode(String data) {

        return new String(HexStringUtils.toHexChars(data.getBytes()));
    }

    public static String decode(String data) {


        return new String(HexStringUtils.toBytes(data.toCharArray()));
    }
}
