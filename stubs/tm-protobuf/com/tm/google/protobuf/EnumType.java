// Small working replacement for the protobuf runtime that the free-flow proxy SDK shades as
// com.tm.google.protobuf (a J2ME-style API: Message(typeName), EnumType(int, String)); protobuf-java
// has no such API. It encodes and decodes the protobuf wire format for the types the SDK uses.
package com.tm.google.protobuf;

public abstract class EnumType {
    private final int value;
    private final String name;

    protected EnumType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public final int getValue() {
        return value;
    }

    public abstract EnumType getEnum(int value);

    @Override
    public String toString() {
        return name;
    }
}
