// Small working replacement for the protobuf runtime that the free-flow proxy SDK shades as
// com.tm.google.protobuf (a J2ME-style API: Message(typeName), EnumType(int, String)); protobuf-java
// has no such API. It encodes and decodes the protobuf wire format for the types the SDK uses.
package com.tm.google.protobuf;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class CodedInputStream {
    private final InputStream in;
    private int position = 0;
    private int limit = Integer.MAX_VALUE;

    private CodedInputStream(InputStream in) {
        this.in = in;
    }

    public static CodedInputStream newInstance(InputStream in) {
        return new CodedInputStream(in);
    }

    /** The next field's tag, or 0 at the end of the input or of the current limit. */
    public int readTag() throws IOException {
        if (position >= limit) {
            return 0;
        }
        int first = in.read();
        if (first < 0) {
            return 0;
        }
        position++;
        int tag = (int) readVarintRest(first);
        if ((tag >>> 3) == 0) {
            throw new IOException("invalid tag 0");
        }
        return tag;
    }

    public int readRawVarint32() throws IOException {
        return (int) readVarintRest(readByte());
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public int readEnum() throws IOException {
        return readRawVarint32();
    }

    public boolean readBool() throws IOException {
        return readVarintRest(readByte()) != 0;
    }

    public String readString() throws IOException {
        return new String(readRawBytes(readRawVarint32()), StandardCharsets.UTF_8);
    }

    public int pushLimit(int byteLimit) throws IOException {
        if (byteLimit < 0) {
            throw new IOException("negative size");
        }
        int newLimit = position + byteLimit;
        if (newLimit > limit) {
            throw new EOFException("truncated message");
        }
        int old = limit;
        limit = newLimit;
        return old;
    }

    public void popLimit(int oldLimit) {
        limit = oldLimit;
    }

    public int getBytesUntilLimit() {
        return limit == Integer.MAX_VALUE ? -1 : limit - position;
    }

    /** Skips one field; false for an end-group tag. */
    boolean skipField(int tag) throws IOException {
        switch (tag & 7) {
            case 0:
                readVarintRest(readByte());
                return true;
            case 1:
                readRawBytes(8);
                return true;
            case 2:
                readRawBytes(readRawVarint32());
                return true;
            case 3:
                int t;
                do {
                    t = readTag();
                } while (t != 0 && skipField(t));
                return true;
            case 4:
                return false;
            case 5:
                readRawBytes(4);
                return true;
            default:
                throw new IOException("invalid wire type " + (tag & 7));
        }
    }

    private int readByte() throws IOException {
        if (position >= limit) {
            throw new EOFException("truncated message");
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException("truncated message");
        }
        position++;
        return b;
    }

    private long readVarintRest(int first) throws IOException {
        long result = first & 0x7F;
        int shift = 7;
        int b = first;
        while ((b & 0x80) != 0) {
            if (shift >= 64) {
                throw new IOException("malformed varint");
            }
            b = readByte();
            result |= (long) (b & 0x7F) << shift;
            shift += 7;
        }
        return result;
    }

    private byte[] readRawBytes(int size) throws IOException {
        if (size < 0) {
            throw new IOException("negative size");
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) readByte();
        }
        return bytes;
    }
}
