/*
 * Computes MD5 hashes as lowercase hex strings for strings, sorted parameter maps and files. An
 * instance holds the text and charset and produces the digest when toString or computeDigest is
 * called. md5 and signParams build instances through create. fileMd5 uses only an instance's
 * MessageDigest and hex-encodes the result through toHex.
 */
package tv.miroro.zues;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility-class for making MD5 digests
 */
public class MD5Digest {


    public static final String TAG = "MD5Digest";
    public static final String ENCODING_UTF8 = "UTF-8";

    private MessageDigest digest;
    private String input;
    private Charset charset;

    {
        // Instance initializer sets UTF-8 as the default charset, which create overrides only when
        // an encoding name is passed.
        charset = Charset.forName("UTF-8");
    }

    /**
     * If MD5 is unavailable, the exception is printed and digest stays null.
     */
    private MD5Digest(String content) {
        try {
            setDigest(MessageDigest.getInstance("MD5"));
            setInput(content);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the input with the current charset and hashes it; repeated calls give the same
     * result because MessageDigest.digest resets the digest after each use.
     */
    public byte[] computeDigest() {
        byte[] dataBytes = null;
        try {
            dataBytes = getInput().getBytes(getCharset().name());
        } catch (UnsupportedEncodingException e) {
        }
        return getDigest().digest(dataBytes);
    }

    private MessageDigest getDigest() {
        return digest;
    }

    private void setDigest(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * Factory method
     * 
     * @param input
     *            Input to calculate digest of
     * @param encoding
     *            String encoding, omit for default
     * @return new instance
     */
    public static MD5Digest create(String input, String... encoding) {
        // Only the first encoding argument is used; an unknown name makes Charset.forName throw.
        MD5Digest instance = new MD5Digest(input);
        if (encoding.length > 0) {
            instance.setCharset(Charset.forName(encoding[0]));
        }
        return instance;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    @Override
    public String toString() {
        byte[] digestBytes = computeDigest();
        // Signum 1 makes BigInteger read the bytes as unsigned, but its hex form drops leading
        // zeros, so the loop pads back to 32 digits; for example, a digest whose first byte is
        // 0x05 gives 31 digits and gains one '0'.
        String digestString = new BigInteger(1, digestBytes).toString(16);
        // preppend leading '0' to match length of digestString to 32 characters
        while (digestString.length() < 32) {
            digestString = "0" + digestString;
        }
        return digestString;
    }

    @Override
    public boolean equals(Object object) {
        // Compares this hex digest with the other object's toString, so an MD5Digest also equals
        // the plain 32-character hex String of the same digest.
        if(object == null) {
            return false;
        }
        String digestString = this.toString();
        String comparison = object.toString();
        return digestString.equals(comparison);
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }


    /**
     * 对输入的字符串进行md5加密
     *
     * @param toEncrypt 需要加密的字符串
     * @return 加密后的字符串
     */
    public static String md5(String toEncrypt){
        // Hashes the UTF-8 bytes of the string and returns 32 lowercase hex digits.
        return create(toEncrypt).toString();
    }

    /**
     * 签名
     */
    public static String signParams(TreeMap<String, Object> map, String token) {
        // TreeMap iterates keys in ascending order, so equal maps give equal strings; for example,
        // {b=2, a=1} with token t hashes "t&a=1&b=2", and a null value contributes "a=".
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        String gamble = md5(token + "&" + builder.toString());
        return gamble;
    }

    public static String fileMd5(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // Maps the whole file read-only and feeds the mapped bytes to the digest in one
            // update.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            // create(null) serves only to obtain an MD5 MessageDigest; its null input is never
            // hashed here.
            MessageDigest digest = MD5Digest.create(null).getDigest();
            digest.update(byteBuffer);
            return toHex(digest.digest(), 0, digest.digest().length);
        } finally {
            in.close();
        }
    }

    /**
     * Writes two lowercase hex characters per byte for len bytes beginning at start.
     */
    private static String toHex(byte[] bytes, int start, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(bytes[i], sb);
        }
        return sb.toString();
    }

    private static void appendHexByte(byte by, StringBuffer buf) {
        char ahex[] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Masking with 0xf0 before shifting keeps the index in 0..15 even for negative bytes; for
        // 0xAB, high is 'a' and low is 'b'.
        char high = ahex[(by & 0xf0) >> 4];
        char low = ahex[by & 0xf];

        buf.append(high);
        buf.append(low);
    }
}
