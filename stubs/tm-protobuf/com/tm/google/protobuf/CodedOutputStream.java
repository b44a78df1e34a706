// Small working replacement for the protobuf runtime that the free-flow proxy SDK shades as
// com.tm.google.protobuf (a J2ME-style API: Message(typeName), EnumType(int, String)); protobuf-java
// has no such API. It encodes and decodes the protobuf wire format for the types the SDK uses.
package com.tm.google.protobuf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class CodedOutputStream {
    private static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;

    private final OutputStream out;

    private CodedOutputStream(OutputStream out) {
        this.out = out;
    }

    public static CodedOutputStream newInstance(OutputStream out) {
        return new CodedOutputStream(out);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void writeInt32(int field, int value) throws IOException {
        writeTag(field, WIRETYPE_VARINT);
        writeInt32NoTag(value);
    }

    public void writeEnum(int field, int value) throws IOException {
        writeInt32(field, value);
    }

    public void writeBool(int field, boolean value) throws IOException {
        writeTag(field, WIRETYPE_VARINT);
        out.write(value ? 1 : 0);
    }

    public void writeString(int field, String value) throws IOException {
        writeTag(field, WIRETYPE_LENGTH_DELIMITED);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeRawVarint64(bytes.length);
        out.write(bytes);
    }

    private void writeTag(int field, int wireType) throws IOException {
        writeRawVarint64((field << 3) | wireType);
    }

    private void writeInt32NoTag(int value) throws IOException {
        // negative int32 values are sign-extended to 10 bytes, as protobuf does
        writeRawVarint64(value);
    }

    private void writeRawVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static int computeRawVarint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    private static int computeTagSize(int field) {
        return computeRawVarint64Size(field << 3);
    }

    public static int computeInt32SizeNoTag(int value) {
        return computeRawVarint64Size(value);
    }

    public static int computeInt32Size(int field, int value) {
        return computeTagSize(field) + computeInt32SizeNoTag(value);
    }

    public static int computeEnumSize(int field, int value) {
        return computeInt32Size(field, value);
    }

    public static int computeBoolSize(int field, boolean value) {
        return computeTagSize(field) + 1;
    }

    public static int computeStringSize(int field, String value) {
        return computeTagSize(field) + computeStringSizeNoTag(value);
    }

    public static int computeStringSizeNoTag(String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return computeRawVarint64Size(length) + length;
    }
}
