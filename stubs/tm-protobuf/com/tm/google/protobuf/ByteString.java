// Small working replacement for the protobuf runtime that the free-flow proxy SDK shades as
// com.tm.google.protobuf (a J2ME-style API: Message(typeName), EnumType(int, String)); protobuf-java
// has no such API. It encodes and decodes the protobuf wire format for the types the SDK uses.
package com.tm.google.protobuf;

public final class ByteString {
    private final byte[] bytes;

    ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
