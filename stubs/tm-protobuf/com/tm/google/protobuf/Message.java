// Small working replacement for the protobuf runtime that the free-flow proxy SDK shades as
// com.tm.google.protobuf (a J2ME-style API: Message(typeName), EnumType(int, String)); protobuf-java
// has no such API. It encodes and decodes the protobuf wire format for the types the SDK uses.
package com.tm.google.protobuf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Message {
    private final boolean readOnly;
    private final String typeName;

    /** The shared default instance of a message type: it refuses changes. */
    protected Message(boolean readOnly) {
        this.readOnly = readOnly;
        this.typeName = null;
    }

    protected Message(String typeName) {
        this.readOnly = false;
        this.typeName = typeName;
    }

    protected void assertNotReadOnly() {
        if (readOnly) {
            throw new IllegalStateException("read-only message " + getClass().getName());
        }
    }

    public boolean isInitialized() {
        return true;
    }

    public abstract void writeTo(CodedOutputStream output) throws IOException;

    public abstract int getSerializedSize();

    public abstract Message newInstance();

    public abstract void mergeFrom(CodedInputStream input) throws IOException;

    /** Skips a field this type doesn't know; false at an end-group tag. */
    protected boolean parseUnknownField(CodedInputStream input, int tag) throws IOException {
        return input.skipField(tag);
    }

    public ByteString toByteString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(getSerializedSize());
        CodedOutputStream output = CodedOutputStream.newInstance(out);
        writeTo(output);
        output.flush();
        return new ByteString(out.toByteArray());
    }

    @Override
    public String toString() {
        return typeName != null ? typeName : getClass().getName();
    }
}
