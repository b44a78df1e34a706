/*
 * Escapes a string for use in quoted text. It writes backslash escapes for \b, \n, \t, \f, \r,
 * backslash and double quote. Other control characters, and characters above 0xFF when
 * eraseUnicode is set, go through hex-conversion branches. Every public overload passes
 * escapeForwardSlash as false. The String variants return the original instance when nothing
 * needed escaping, while the Appendable variants write straight into the caller's output.
 */
package tv.miroro.record.common.utils.common;

import java.io.IOException;

public abstract class StringEscapeUtil {

    public static String escape(String str) {
        return escape(str, false, false);
    }

    public static String escape(String str, boolean eraseUnicode) {
        return escape(str, false, eraseUnicode);
    }

    public static void escape(String str, Appendable out) throws IOException {
        escape(str, false, out, false);
    }

    public static void escape(String str, Appendable out, boolean eraseUnicode) throws IOException {
        escape(str, false, out, eraseUnicode);
    }

    private static String escape(String str, boolean escapeForwardSlash, boolean eraseUnicode) {
        if (str == null) {
            return null;
        }

        try {
            // Capacity is twice the input length to leave room for added backslashes.
            StringBuilder filtered = new StringBuilder(str.length() * 2);
            boolean hasSpecialChars = escape(str, escapeForwardSlash,
                    filtered, eraseUnicode);
            // When no character was escaped, the input instance itself is returned and the builder
            // is discarded.
            if (hasSpecialChars) {
                return filtered.toString();
            }
            return str;
        } catch (IOException e) {
            // ignore
            return str;
        }
    }

    private static boolean escape(String chars, boolean escapeForwardSlash,
                                  Appendable writer, boolean eraseUnicode) throws IOException {
        // A null writer is an error, but null input just returns false without writing anything.
        if (writer == null) {
            throw new IllegalArgumentException(
                    "The Appendable must not be null");
        }

        if (chars == null) {
            return false;
        }

        int sz;
        boolean hasText = false;
        sz = chars.length();
        for (int i = 0; i < sz; i++) {
            char ch = chars.charAt(i);

            // control characters
            if (ch < 32) {
                switch (ch) {
                    case '\b':
                        writer.append('\\');
                        writer.append('b');
                        break;
                    case '\n':
                        writer.append('\\');
                        writer.append('n');
                        break;
                    case '\t':
                        writer.append('\\');
                        writer.append('t');
                        break;
                    case '\f':
                        writer.append('\\');
                        writer.append('f');
                        break;
                    case '\r':
                        writer.append('\\');
                        writer.append('r');
                        break;
                    default:
                        if (ch > 0xf) {
                            writer.append("" + Integer.toHexString(ch).toUpperCase());
                        } else {
                            writer.append("" + Integer.toHexString(ch).toUpperCase());
                        }
                        break;
                }
                hasText = true;
                continue;
            }

            // This only applies with eraseUnicode; characters up to 0xFF still reach the switch
            // below.
            if (eraseUnicode && (ch > 0xff)) {
                if (ch > 0xfff) {
                    writer.append("").append(Integer.toHexString(ch).toUpperCase());
                } else {
                    writer.append("").append(Integer.toHexString(ch).toUpperCase());
                }
                hasText = true;
                continue;
            }

            switch (ch) {
                case '\\':
                    writer.append('\\');
                    writer.append('\\');
                    hasText = true;
                    break;
                case '\"':
                    writer.append('\\');
                    writer.append('\"');
                    hasText = true;
                    break;
                case '\'':
                // Apostrophe and slash get a backslash only when escapeForwardSlash is true; since
                // every public path passes false, they are copied unchanged and do not count as
                // escaped.
                case '/':
                    if (escapeForwardSlash) {
                        writer.append('\\');
                        hasText = true;
                    }
                    writer.append(ch);
                    break;
                default:
                    writer.append(ch);
            }
        }

        // True if at least one character was escaped or converted.
        return hasText;
    }
}
