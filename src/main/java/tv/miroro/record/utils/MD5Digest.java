package tv.miroro.record.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Wraps an MD5 MessageDigest and one input string. toString gives the digest as 32 lowercase hex
 * characters.
 */
public class MD5Digest {

    private MessageDigest digest;
    private String input;

    /**
     * Instantiate a new MD5Digest
     *
     * @param input the string to digest
     */
    private MD5Digest(String input) {
        try {
            // If MD5 is unavailable, the exception is only printed, and neither the digest nor the
            // input is set.
            this.setMessageDigest(MessageDigest.getInstance("MD5"));
            this.setInput(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calculates the MD5 message-digest for the UTF-8 bytes of the input.
     *
     * @return bytes of the digest
     */
    public byte[] computeDigest() {
        byte[] bytes = null;
        try {
            bytes = getInput().getBytes(charset.name());
        } catch (UnsupportedEncodingException e) {
            LogUtils.info("MD5Digest", e.getMessage());
        }
        // MessageDigest.digest resets the digest once it finishes, so repeated calls on the same
        // input return the same bytes.
        return this.getMessageDigest().digest(bytes);
    }


    private MessageDigest getMessageDigest() {
        return digest;
    }


    private void setMessageDigest(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * Construct a MD5Digest instance that generates a digest
     * for a given string
     *
     * @param input            the string entry from which the digest is to be generated
     * @param characterEncoder optional name of the character set passed to setCharset
     * @return the instance to process the digest for the given input string
     */
    public static MD5Digest create(String input, String... characterEncoder) {
        MD5Digest md5 = new MD5Digest(input);

        // Only the first extra argument is used. With no argument the stored charset stays UTF-8.
        if (characterEncoder.length > 0) {
            md5.setCharset(Charset.forName(characterEncoder[0]));
        }

        return md5;
    }

    /**
     * Get the raw input string
     *
     * @return the string used as the input
     */
    public String getInput() {
        return input;
    }

    /**
     * @param input the string entry to be processed
     */
    public void setInput(String input) {
        this.input = input;
    }

    /**
     * Construct a readable Hexadecimal string representation of the digest.
     *
     * @return Hexadecimal string representation of the digest.
     */
    @Override
    public String toString() {

        byte[] bytes = computeDigest();

        // Signum 1 reads the 16 bytes as unsigned, so a first byte of 0x80 or more does not give a
        // minus sign. toString(16) drops leading zeros: a digest starting with 0x0f gives 31
        // characters, and the loop pads it back to 32.
        BigInteger bi = new BigInteger(1, bytes);
        String md5 = bi.toString(16);

        while (md5.length() < 32) {
            md5 = "0" + md5;
        }

        return md5;
    }


    @Override
    public boolean equals(Object o) {
        // Compares the hex digest string with the given object
        return this.toString().equals(o);
    }

    /**
     * The character set stored for this instance, in which computeDigest encodes the input.
     */
    private Charset charset = Charset.forName("UTF-8");

    /**
     * Sets the stored character set
     *
     * @param charset
     */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * Generate the MD5 digest based on the given string
     *
     * @param str the input string
     * @return the digest
     */
    public static String md5Hex(String str) {
        return create(str).toString();
    }
}
