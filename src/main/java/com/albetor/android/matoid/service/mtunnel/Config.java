/*
 * Holds the wire-format messages and enum types for a tunnel's user and settings configuration.
 * UserInfo and Settings each keep their field values in private members next to one or two int bit
 * masks, where a set bit records that a field was set explicitly. writeTo and getSerializedSize
 * emit only the fields whose bit is set. mergeFrom reads tags from a CodedInputStream and sends
 * each value through the matching setter or adder, so parsing marks bits exactly as hand-written
 * calls would. The enum classes map between wire numbers and shared constant instances, and the
 * setters and parsers rely on those instances.
 */
package com.albetor.android.matoid.service.mtunnel;

import com.tm.google.protobuf.CodedInputStream;
import com.tm.google.protobuf.CodedOutputStream;
import com.tm.google.protobuf.EnumType;
import com.tm.google.protobuf.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * Acts only as a namespace for the nested message and enum classes; the private constructor keeps
 * it from being instantiated.
 */
public final class Config {
    private Config() {}
    /**
     * Has an empty body. Each nested message's static block calls it, and referencing a static
     * member of Config makes the JVM initialize the outer class before the message's own static
     * setup finishes.
     */
    public static void internalForceInit() {
    }
    /**
     * Carries one user's id together with that user's compression and WebP choices. The id is the
     * only field isInitialized requires.
     */
    public static final class UserInfo extends
            Message {
        /**
         * Passes true to the superclass instead of a type name and skips initFields. Only
         * defaultInstance is built this way, so its enum field stays null until the static block
         * at the end of this class calls initFields.
         */
        private UserInfo(final boolean noInit) {
            super(true);
        }

        /**
         * Every instance that parseFrom or newInstance returns is built here. initFields runs at
         * once, so getCompressionType returns MEDIUM rather than null even when nothing has been
         * set.
         */
        public UserInfo() {
            super("mato.mtunnel.UserInfo");
            initFields();
        }

        /**
         * Shared by every caller of getDefaultInstance. It is created while the class initializes,
         * before the static block runs, so treat it as a read-only template and not as a message
         * to fill in.
         */
        private final static UserInfo defaultInstance = new UserInfo(true);

        /**
         * Bit 0x1 marks id, 0x2 marks compression type and 0x4 marks useWebp. Every has method
         * tests one of these bits, and every set and clear method turns one on or off.
         */
        private int set_mask_0_;

        /**
         * Returns the same shared object as the static getDefaultInstance, so code that only holds
         * an instance can reach the template without naming the class.
         */
        public final UserInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final static UserInfo getDefaultInstance() {
            return defaultInstance;
        }

        // required string id = 1;
        private String id_ = "";

        /**
         * Reports whether the id was set, not whether it is non-empty. setId("") still sets the
         * bit, and the empty id is then written to the wire.
         */
        public final boolean hasId() {
            return (set_mask_0_ & 0x00000001) != 0;
        }

        public final String getId() {
            return id_;
        }

        /**
         * Clears the bit and restores the empty string. After this call, writeTo leaves field 1
         * out and isInitialized returns false again.
         */
        public final void clearId() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000001;
            id_ = "";
        }

        /**
         * Unlike the enum setters, it has no null check. A null stored here reaches equals and
         * writeTo unchanged.
         */
        public final void setId(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000001;
            id_ = value;
        }

        // optional CompressionType compression_type = 2
        // [default = MEDIUM];
        private CompressionType compressionType_;

        /**
         * A false result does not mean the getter returns null: before any set call,
         * getCompressionType still returns MEDIUM, the value initFields assigns.
         */
        public final boolean hasCompressionType() {
            return (set_mask_0_ & 0x00000002) != 0;
        }

        public final CompressionType getCompressionType() {
            return compressionType_;
        }

        /**
         * Resets to MEDIUM rather than null, so the getter keeps returning a usable constant after
         * the field has been cleared.
         */
        public final void clearCompressionType() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000002;
            compressionType_ = CompressionType.MEDIUM;
        }

        /**
         * Rejects null with NullPointerException before touching the mask, so a failed call leaves
         * both the bit and the previous value as they were.
         */
        public final void setCompressionType(final CompressionType value) {
            assertNotReadOnly();
            if (value == null) {
                throw new java.lang.NullPointerException();
            }
            set_mask_0_ |= 0x00000002;
            compressionType_ = value;
        }

        // optional bool use_webp = 3 [default = false];
        private boolean useWebp_ = false;

        /**
         * The default here is false, while Settings gives its own useWebp field a default of true.
         * The two fields do not share state.
         */
        public final boolean hasUseWebp() {
            return (set_mask_0_ & 0x00000004) != 0;
        }

        public final boolean getUseWebp() {
            return useWebp_;
        }

        public final void clearUseWebp() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000004;
            useWebp_ = false;
        }

        public final void setUseWebp(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000004;
            useWebp_ = value;
        }

        /**
         * Called from the public constructor and, for the default instance, from the static block.
         * Only the enum field needs it, because its initial value is a constant that may not be
         * ready when the field initializers run.
         */
        private void initFields() {
            compressionType_ = CompressionType.MEDIUM;
        }

        /**
         * Requires only the id bit. A message with the id set to "" counts as initialized, and one
         * whose compression type was never set does too.
         */
        @Override
        public final boolean isInitialized() {
            if (!hasId()) {
                return false;
            }
            return true;
        }

        /**
         * Compares the stored values and ignores the mask. An instance where setUseWebp(false) was
         * called equals a fresh one, even though only the first writes field 3.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof UserInfo)) {
                return false;
            }
            final UserInfo other = (UserInfo) obj;
            // Calls equals on this message's id, so the string must be non-null on this side of
            // the comparison.
            if (!id_.equals(other.id_)) {
                return false;
            }
            // Reference comparison is enough here because every enum value is one of the static
            // constants handed out by valueOf or named directly.
            if (!(compressionType_ == other.compressionType_)) {
                return false;
            }
            if (!(useWebp_ == other.useWebp_)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Begins with the class name's hash times 41, then adds a term only for each field
            // whose bit is set. For example, with only the id "a" set, the result is the
            // class-name hash times 41 plus 97 times 31.
            int hash = getClass().getName().hashCode() * 41;
            if (hasId()) {
                hash += id_.hashCode() * 31;
            }
            if (hasCompressionType()) {
                hash += compressionType_.hashCode() * 37;
            }
            if (hasUseWebp()) {
                // Adds 33 when useWebp is set to true and nothing when it is set to false, so the
                // two states hash apart only through this term.
                hash += (useWebp_ ? 1 : 0) * 33;
            }
            return hash;
        }

        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            if (hasId()) {
                output.writeString(1, getId());
            }
            if (hasCompressionType()) {
                // Writes getValue() from the constant. mergeFrom turns that number back into a
                // constant through CompressionType.valueOf, so the two must agree for a round
                // trip.
                output.writeEnum(2, getCompressionType().getValue());
            }
            if (hasUseWebp()) {
                output.writeBool(3, getUseWebp());
            }
        }

        @Override
        public int getSerializedSize() {
            int size = 0;

            if (hasId()) {
                size += CodedOutputStream.computeStringSize(1, getId());
            }
            if (hasCompressionType()) {
                size += CodedOutputStream.computeEnumSize(2,
                        getCompressionType().getValue());
            }
            if (hasUseWebp()) {
                size += CodedOutputStream.computeBoolSize(3, getUseWebp());
            }
            return size;
        }

        /**
         * Wraps a raw stream and reads until the end of input or an end-group tag. A stream with
         * no bytes yields a new instance that has no fields set.
         */
        public static UserInfo parseFrom(final InputStream input)
                throws IOException {
            return parseFrom(CodedInputStream.newInstance(input));
        }

        /**
         * Builds a fresh instance and merges into it. The result is not checked with
         * isInitialized, so callers that need the id must test hasId themselves.
         */
        public static UserInfo parseFrom(final CodedInputStream input)
                throws IOException {
            final UserInfo info = new UserInfo();
            info.mergeFrom(input);
            return info;
        }

        @Override
		public Message newInstance() {
            return new UserInfo();
        }

        @Override
        public void mergeFrom(final CodedInputStream input)
                throws IOException {
            // Fails before any read if this instance may not be changed, so the input stream is
            // left where it was.
            assertNotReadOnly();
            for (;;) {
                // The tag is the field number shifted left by three, plus the wire type. The
                // protobuf reader returns 0 at the end of input, which is the case that stops the
                // loop.
                final int tag = input.readTag();
                switch (tag) {
                // Reaching end of input ends the merge normally, so a message that is cut off
                // between fields is accepted with whatever was read so far.
                case (0): {
                    return;
                }
                default: {
                    // Hands unrecognized tags to the superclass. When it returns false the merge
                    // stops at once and leaves fields already read in place.
                    if (!parseUnknownField(input, tag)) {
                        return;
                    }
                    break;
                }
                // Tag 10 is field 1 shifted left three, plus wire type 2 (length-delimited). A
                // repeated id replaces the earlier one, so the last id in the stream wins.
                case 10: {
                    setId(input.readString());
                    break;
                }
                case 16: {
                    // Tag 16 is field 2 with wire type 0 (varint). CompressionType.valueOf throws
                    // IllegalArgumentException for any number outside 0 to 5, and that exception
                    // propagates out of mergeFrom.
                    final CompressionType type = CompressionType.valueOf(input
                            .readEnum());
                    if (type != null) {
                        setCompressionType(type);
                    }
                    break;
                }
                // Tag 24 is field 3 with wire type 0. The bool is read as a varint and passed
                // through setUseWebp, which also sets bit 0x4.
                case 24: {
                    setUseWebp(input.readBool());
                    break;
                }
                }
            }
        }

        static {
            // Runs after defaultInstance has been built with the no-init constructor, so this is
            // where the default instance's compression type becomes MEDIUM.
            Config.internalForceInit();
            defaultInstance.initFields();
        }
    }

    /**
     * Carries the full tunnel configuration: local and destination endpoints, a name server, SPDY,
     * compression, WebP and UDP options, URL and header filters, logging, and key strings. It has
     * scalar fields tracked by two bit masks and five repeated lists backed by arrays, each with
     * its own count.
     */
    public static final class Settings extends
            Message {
        /**
         * Used only to build defaultInstance. Its enum fields stay null until the static block at
         * the end of the class calls initFields.
         */
        private Settings(final boolean noInit) {
            super(true);
        }

        /**
         * Builds the instances that parseFrom and newInstance return. initFields gives the five
         * enum fields their defaults, so none of them reads as null afterwards.
         */
        public Settings() {
            super("mato.mtunnel.Settings");
            initFields();
        }

        /**
         * Shared by every caller. Its enum defaults are assigned by the static block after
         * construction, not by the constructor.
         */
        private final static Settings defaultInstance = new Settings(true);

        /**
         * Holds one bit for each scalar field from work mode through special tunnel regex,
         * starting at 0x1 for field 1. The repeated fields take no bit, so compress_headers uses
         * 0x00100000 and use_async_transcoding uses 0x00800000.
         */
        private int set_mask_0_;

        /**
         * Holds the bits for fields 38 and up, starting at 0x1 for spdy_init_window. Bits 0x100
         * and 0x200 stay unused here, and udp_data_interval uses 0x400.
         */
        private int set_mask_1_;

        public final Settings getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final static Settings getDefaultInstance() {
            return defaultInstance;
        }

        // optional WorkMode work_mode = 1 [default =
        // SDK];
        private WorkMode workMode_;

        /**
         * Tests bit 0x1 of the first mask. When it is false the getter still returns SDK, the
         * value from initFields.
         */
        public final boolean hasWorkMode() {
            return (set_mask_0_ & 0x00000001) != 0;
        }

        public final WorkMode getWorkMode() {
            return workMode_;
        }

        /**
         * Turns the bit off and restores SDK, so writeTo drops field 1 while reads keep seeing the
         * default mode.
         */
        public final void clearWorkMode() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000001;
            workMode_ = WorkMode.SDK;
        }

        /**
         * Throws NullPointerException for null before any state changes; the other enum setters in
         * this class follow the same rule.
         */
        public final void setWorkMode(final WorkMode value) {
            assertNotReadOnly();
            if (value == null) {
                throw new java.lang.NullPointerException();
            }
            set_mask_0_ |= 0x00000001;
            workMode_ = value;
        }

        // required string local_ip = 2;
        private String localIp_ = "";

        /**
         * The local IP is one of the five fields isInitialized requires. Setting it to an empty
         * string still satisfies that check.
         */
        public final boolean hasLocalIp() {
            return (set_mask_0_ & 0x00000002) != 0;
        }

        public final String getLocalIp() {
            return localIp_;
        }

        public final void clearLocalIp() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000002;
            localIp_ = "";
        }

        /**
         * Stores the string without a null check. A null local IP would make equals and writeTo
         * fail later rather than here.
         */
        public final void setLocalIp(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000002;
            localIp_ = value;
        }

        // required int32 local_port = 3;
        private int localPort_ = 0;

        public final boolean hasLocalPort() {
            return (set_mask_0_ & 0x00000004) != 0;
        }

        public final int getLocalPort() {
            return localPort_;
        }

        public final void clearLocalPort() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000004;
            localPort_ = 0;
        }

        /**
         * Accepts any int, including negative numbers or values above 65535. Nothing in this class
         * checks the range of port fields.
         */
        public final void setLocalPort(final int value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000004;
            localPort_ = value;
        }

        // required string dest_host = 4;
        private String destHost_ = "";

        public final boolean hasDestHost() {
            return (set_mask_0_ & 0x00000008) != 0;
        }

        public final String getDestHost() {
            return destHost_;
        }

        public final void clearDestHost() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000008;
            destHost_ = "";
        }

        public final void setDestHost(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000008;
            destHost_ = value;
        }

        // required int32 dest_port = 5;
        private int destPort_ = 0;

        public final boolean hasDestPort() {
            return (set_mask_0_ & 0x00000010) != 0;
        }

        public final int getDestPort() {
            return destPort_;
        }

        public final void clearDestPort() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000010;
            destPort_ = 0;
        }

        /**
         * Stores the value and sets bit 0x10. writeTo emits it as an int32 varint under field 5.
         */
        public final void setDestPort(final int value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000010;
            destPort_ = value;
        }

        // optional string ns_ip = 6;
        private String nsIp_ = "";

        public final boolean hasNsIp() {
            return (set_mask_0_ & 0x00000020) != 0;
        }

        public final String getNsIp() {
            return nsIp_;
        }

        public final void clearNsIp() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000020;
            nsIp_ = "";
        }

        /**
         * Sets bit 0x20. This field is optional, so isInitialized does not depend on it.
         */
        public final void setNsIp(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000020;
            nsIp_ = value;
        }

        // optional int32 ns_port = 7;
        private int nsPort_ = 0;

        public final boolean hasNsPort() {
            return (set_mask_0_ & 0x00000040) != 0;
        }

        public final int getNsPort() {
            return nsPort_;
        }

        public final void clearNsPort() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000040;
            nsPort_ = 0;
        }

        public final void setNsPort(final int value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000040;
            nsPort_ = value;
        }

        // required string id = 8;
        private String id_ = "";

        public final boolean hasId() {
            return (set_mask_0_ & 0x00000080) != 0;
        }

        public final String getId() {
            return id_;
        }

        public final void clearId() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000080;
            id_ = "";
        }

        /**
         * Sets bit 0x80. This id is separate from UserInfo's id, and isInitialized requires it.
         */
        public final void setId(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000080;
            id_ = value;
        }

        // optional string app_name = 9;
        private String appName_ = "";

        public final boolean hasAppName() {
            return (set_mask_0_ & 0x00000100) != 0;
        }

        public final String getAppName() {
            return appName_;
        }

        public final void clearAppName() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000100;
            appName_ = "";
        }

        public final void setAppName(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000100;
            appName_ = value;
        }

        // optional bool use_webp = 10 [default = true];
        private boolean useWebp_ = true;

        public final boolean hasUseWebp() {
            return (set_mask_0_ & 0x00000200) != 0;
        }

        public final boolean getUseWebp() {
            return useWebp_;
        }

        /**
         * Restores true rather than false, which keeps the getter consistent with the declared
         * default after a clear.
         */
        public final void clearUseWebp() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000200;
            useWebp_ = true;
        }

        public final void setUseWebp(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000200;
            useWebp_ = value;
        }

        // optional WebPSupportStatus webp_support_status
        // = 11 [default = WEBP_NONE];
        private WebPSupportStatus webpSupportStatus_;

        /**
         * When it returns false the getter still returns WEBP_NONE from initFields; the bit only
         * decides whether field 11 is written.
         */
        public final boolean hasWebpSupportStatus() {
            return (set_mask_0_ & 0x00000400) != 0;
        }

        public final WebPSupportStatus getWebpSupportStatus() {
            return webpSupportStatus_;
        }

        public final void clearWebpSupportStatus() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000400;
            webpSupportStatus_ = WebPSupportStatus.WEBP_NONE;
        }

        public final void setWebpSupportStatus(final WebPSupportStatus value) {
            assertNotReadOnly();
            if (value == null) {
                throw new java.lang.NullPointerException();
            }
            set_mask_0_ |= 0x00000400;
            webpSupportStatus_ = value;
        }

        // optional bool use_spdy = 12 [default = true];
        private boolean useSpdy_ = true;

        /**
         * Bit 0x800 records an explicit set. getUseSpdy already returns true without one, so
         * calling setUseSpdy(true) changes only what writeTo emits.
         */
        public final boolean hasUseSpdy() {
            return (set_mask_0_ & 0x00000800) != 0;
        }

        public final boolean getUseSpdy() {
            return useSpdy_;
        }

        public final void clearUseSpdy() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00000800;
            useSpdy_ = true;
        }

        public final void setUseSpdy(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00000800;
            useSpdy_ = value;
        }

        // optional SpdyVersion spdy_version = 13
        // [default = SPDY3];
        private SpdyVersion spdyVersion_;

        public final boolean hasSpdyVersion() {
            return (set_mask_0_ & 0x00001000) != 0;
        }

        /**
         * Returns SPDY3 until a set call or a parse stores something else, because initFields and
         * clearSpdyVersion both use that constant.
         */
        public final SpdyVersion getSpdyVersion() {
            return spdyVersion_;
        }

        public final void clearSpdyVersion() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00001000;
            spdyVersion_ = SpdyVersion.SPDY3;
        }

        public final void setSpdyVersion(final SpdyVersion value) {
            assertNotReadOnly();
            if (value == null) {
                throw new java.lang.NullPointerException();
            }
            set_mask_0_ |= 0x00001000;
            spdyVersion_ = value;
        }

        // optional int32 num_spdy_tunnels = 14 [default = 1];
        private int numSpdyTunnels_ = 1;

        public final boolean hasNumSpdyTunnels() {
            return (set_mask_0_ & 0x00002000) != 0;
        }

        /**
         * Returns 1 until changed. Values of zero or below are stored as given, with no check.
         */
        public final int getNumSpdyTunnels() {
            return numSpdyTunnels_;
        }

        public final void clearNumSpdyTunnels() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00002000;
            numSpdyTunnels_ = 1;
        }

        public final void setNumSpdyTunnels(final int value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00002000;
            numSpdyTunnels_ = value;
        }

        // optional bool force_gzip = 15 [default = true];
        private boolean forceGzip_ = true;

        public final boolean hasForceGzip() {
            return (set_mask_0_ & 0x00004000) != 0;
        }

        public final boolean getForceGzip() {
            return forceGzip_;
        }

        public final void clearForceGzip() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00004000;
            forceGzip_ = true;
        }

        public final void setForceGzip(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00004000;
            forceGzip_ = value;
        }

        // optional bool bypass_remote_proxy = 16 [default = false];
        private boolean bypassRemoteProxy_ = false;

        public final boolean hasBypassRemoteProxy() {
            return (set_mask_0_ & 0x00008000) != 0;
        }

        public final boolean getBypassRemoteProxy() {
            return bypassRemoteProxy_;
        }

        public final void clearBypassRemoteProxy() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00008000;
            bypassRemoteProxy_ = false;
        }

        public final void setBypassRemoteProxy(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00008000;
            bypassRemoteProxy_ = value;
        }

        // optional CompressionType compression_type =
        // 17 [default = MEDIUM];
        private CompressionType compressionType_;

        public final boolean hasCompressionType() {
            return (set_mask_0_ & 0x00010000) != 0;
        }

        public final CompressionType getCompressionType() {
            return compressionType_;
        }

        /**
         * Resets to MEDIUM, which matches what initFields assigns and what UserInfo uses for its
         * own field of the same name.
         */
        public final void clearCompressionType() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00010000;
            compressionType_ = CompressionType.MEDIUM;
        }

        public final void setCompressionType(final CompressionType value) {
            assertNotReadOnly();
            if (value == null) {
                throw new java.lang.NullPointerException();
            }
            set_mask_0_ |= 0x00010000;
            compressionType_ = value;
        }

        // optional string access_log = 18;
        private String accessLog_ = "";

        public final boolean hasAccessLog() {
            return (set_mask_0_ & 0x00020000) != 0;
        }

        public final String getAccessLog() {
            return accessLog_;
        }

        public final void clearAccessLog() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00020000;
            accessLog_ = "";
        }

        /**
         * Field 18 is the last field before the repeated block. The next scalar bit in the mask is
         * 0x00100000, for compress_headers.
         */
        public final void setAccessLog(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00020000;
            accessLog_ = value;
        }

        // repeated int32 blocked_app_uid = 21;
        private int[] blockedAppUid_ = {};

        /**
         * Counts the live entries in blockedAppUid_ and is always at most the array length. add
         * increments it, and removeLast and clear decrement it.
         */
        private int blockedAppUidCount_ = 0;

        public final int getBlockedAppUidCount() {
            return blockedAppUidCount_;
        }

        /**
         * Checks the index against the array length, not the count. An index past the count but
         * inside the capacity returns a leftover slot instead of throwing.
         */
        public final int getBlockedAppUid(final int index) {
            return blockedAppUid_[index];
        }

        /**
         * Reallocates to exactly n whenever n is at least the current length. For example, growing
         * from empty by single adds gives lengths 1, 2, 3 and so on, with a copy each time;
         * reserving a larger n first avoids those copies.
         */
        public final void reserveBlockedAppUid(final int n) {
            if (n >= blockedAppUid_.length) {
                final int expanded[] = new int[n];
                // Copies only the live count, so slots past the count in the new array start at 0
                // no matter what the old array held there.
                System.arraycopy(blockedAppUid_, 0, expanded, 0, blockedAppUidCount_);
                blockedAppUid_ = expanded;
            }
        }

        /**
         * Overwrites a slot in place without changing the count. The index must already lie inside
         * the backing array, or Java throws ArrayIndexOutOfBoundsException.
         */
        public final void setBlockedAppUid(final int index, final int value) {
            assertNotReadOnly();
            blockedAppUid_[index] = value;
        }

        /**
         * Grows the array to at least count + 1, then writes at the old count and increments it.
         * With a count of 2 and length 2, reserve(3) allocates a length-3 array and the value
         * lands in slot 2.
         */
        public final void addBlockedAppUid(final int value) {
            assertNotReadOnly();
            reserveBlockedAppUid(blockedAppUidCount_ + 1);
            blockedAppUid_[blockedAppUidCount_++] = value;
        }

        /**
         * Swaps two array slots without checking them against the count, so swapping with a slot
         * past the count moves a live entry out of the range that writeTo emits.
         */
        public final void swapBlockedAppUid(final int i, final int j) {
            assertNotReadOnly();
            final int k = blockedAppUid_[i];
            blockedAppUid_[i] = blockedAppUid_[j];
            blockedAppUid_[j] = k;
        }

        /**
         * Does nothing on an empty list. Otherwise it zeroes the last live slot and shrinks the
         * count, and the array keeps its capacity.
         */
        public final void removeLastBlockedAppUid() {
            assertNotReadOnly();
            if (blockedAppUidCount_ > 0) {
                blockedAppUid_[--blockedAppUidCount_] = 0;
            }
        }

        /**
         * Zeroes every live slot from the end down to index 0 and leaves the count at 0. The
         * backing array keeps its length, so later adds reuse it without reallocating.
         */
        public final void clearBlockedAppUid() {
            assertNotReadOnly();
            while (blockedAppUidCount_ > 0) {
                blockedAppUid_[--blockedAppUidCount_] = 0;
            }
        }

        // repeated string custom_http_header = 22;
        private String[] customHttpHeader_ = {};

        /**
         * Counts the live header strings. Capacity slots past this count may hold null after a
         * reserve, or "" after a removal.
         */
        private int customHttpHeaderCount_ = 0;

        public final int getCustomHttpHeaderCount() {
            return customHttpHeaderCount_;
        }

        public final String getCustomHttpHeader(final int index) {
            return customHttpHeader_[index];
        }

        /**
         * Same growth rule as the int lists. The new String array starts with null in every slot
         * past the copied count.
         */
        public final void reserveCustomHttpHeader(final int n) {
            if (n >= customHttpHeader_.length) {
                final String[] expanded = new String[n];
                System.arraycopy(customHttpHeader_, 0, expanded, 0,
                        customHttpHeaderCount_);
                customHttpHeader_ = expanded;
            }
        }

        public final void setCustomHttpHeader(final int index,
                final String value) {
            assertNotReadOnly();
            customHttpHeader_[index] = value;
        }

        /**
         * Appends after the current count, reallocating the array first if it is full. The string
         * is stored without a null check.
         */
        public final void addCustomHttpHeader(final String value) {
            assertNotReadOnly();
            reserveCustomHttpHeader(customHttpHeaderCount_ + 1);
            customHttpHeader_[customHttpHeaderCount_++] = value;
        }

        public final void swapCustomHttpHeader(final int i, final int j) {
            assertNotReadOnly();
            final String s = customHttpHeader_[i];
            customHttpHeader_[i] = customHttpHeader_[j];
            customHttpHeader_[j] = s;
        }

        public final void removeLastCustomHttpHeader() {
            assertNotReadOnly();
            if (customHttpHeaderCount_ > 0) {
                // Shrinks the count and puts "" in the vacated slot, not null.
                customHttpHeader_[--customHttpHeaderCount_] = "";
            }
        }

        public final void clearCustomHttpHeader() {
            assertNotReadOnly();
            while (customHttpHeaderCount_ > 0) {
                customHttpHeader_[--customHttpHeaderCount_] = "";
            }
        }

        // optional bool compress_headers = 25 [default = true];
        private boolean compressHeaders_ = true;

        /**
         * The first mask bit after the five repeated fields. Repeated fields take no mask bit, so
         * this one is 0x00100000 rather than following on from field 18's 0x00020000.
         */
        public final boolean hasCompressHeaders() {
            return (set_mask_0_ & 0x00100000) != 0;
        }

        public final boolean getCompressHeaders() {
            return compressHeaders_;
        }

        public final void clearCompressHeaders() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00100000;
            compressHeaders_ = true;
        }

        public final void setCompressHeaders(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00100000;
            compressHeaders_ = value;
        }

        // optional bool compress_body = 26 [default = false];
        private boolean compressBody_ = false;

        public final boolean hasCompressBody() {
            return (set_mask_0_ & 0x00200000) != 0;
        }

        public final boolean getCompressBody() {
            return compressBody_;
        }

        public final void clearCompressBody() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00200000;
            compressBody_ = false;
        }

        public final void setCompressBody(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00200000;
            compressBody_ = value;
        }

        // optional string filtered_url_regex = 28;
        private String filteredUrlRegex_ = "";

        public final boolean hasFilteredUrlRegex() {
            return (set_mask_0_ & 0x00400000) != 0;
        }

        public final String getFilteredUrlRegex() {
            return filteredUrlRegex_;
        }

        public final void clearFilteredUrlRegex() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00400000;
            filteredUrlRegex_ = "";
        }

        public final void setFilteredUrlRegex(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00400000;
            filteredUrlRegex_ = value;
        }

        // optional bool use_async_transcoding = 29 [default = true];
        private boolean useAsyncTranscoding_ = true;

        public final boolean hasUseAsyncTranscoding() {
            return (set_mask_0_ & 0x00800000) != 0;
        }

        public final boolean getUseAsyncTranscoding() {
            return useAsyncTranscoding_;
        }

        public final void clearUseAsyncTranscoding() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & ~0x00800000;
            useAsyncTranscoding_ = true;
        }

        public final void setUseAsyncTranscoding(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x00800000;
            useAsyncTranscoding_ = value;
        }

        // optional bool use_async_dns_resolver = 30 [default = true];
        private boolean useAsyncDnsResolver_ = true;

        public final boolean hasUseAsyncDnsResolver() {
            return (set_mask_0_ & 0x01000000) != 0;
        }

        public final boolean getUseAsyncDnsResolver() {
            return useAsyncDnsResolver_;
        }

        public final void clearUseAsyncDnsResolver() {
            assertNotReadOnly();
            // 0xfeffffff is the complement of 0x01000000, written out because the bits this high
            // are cleared with literal masks instead of ~ expressions.
            set_mask_0_ = set_mask_0_ & 0xfeffffff;
            useAsyncDnsResolver_ = true;
        }

        public final void setUseAsyncDnsResolver(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x01000000;
            useAsyncDnsResolver_ = value;
        }

        // optional string allowed_url_regex = 31;
        private String allowedUrlRegex_ = "";

        public final boolean hasAllowedUrlRegex() {
            return (set_mask_0_ & 0x02000000) != 0;
        }

        public final String getAllowedUrlRegex() {
            return allowedUrlRegex_;
        }

        public final void clearAllowedUrlRegex() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & 0xfdffffff;
            allowedUrlRegex_ = "";
        }

        public final void setAllowedUrlRegex(final String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x02000000;
            allowedUrlRegex_ = value;
        }

        // optional LogSeverityLevel debug_log_severity_level
        // = 32 [default = LOG_NONE];
        private LogSeverityLevel debugLogSeverityLevel_;

        /**
         * Bit 0x04000000. Until it is set, the getter returns LOG_NONE, the constant with the
         * highest number in LogSeverityLevel.
         */
        public final boolean hasDebugLogSeverityLevel() {
            return (set_mask_0_ & 0x04000000) != 0;
        }

        public final LogSeverityLevel getDebugLogSeverityLevel() {
            return debugLogSeverityLevel_;
        }

        public final void clearDebugLogSeverityLevel() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & 0xfbffffff;
            debugLogSeverityLevel_ = LogSeverityLevel.LOG_NONE;
        }

        public final void setDebugLogSeverityLevel(final LogSeverityLevel value) {
            assertNotReadOnly();
            if (value == null) {
                throw new java.lang.NullPointerException();
            }
            set_mask_0_ |= 0x04000000;
            debugLogSeverityLevel_ = value;
        }

        // optional string debug_log_path = 33;
        private java.lang.String debugLogPath_ = "";

        public final boolean hasDebugLogPath() {
            return (set_mask_0_ & 0x08000000) != 0;
        }

        public final java.lang.String getDebugLogPath() {
            return debugLogPath_;
        }

        public final void clearDebugLogPath() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & 0xf7ffffff;
            debugLogPath_ = "";
        }

        public final void setDebugLogPath(final java.lang.String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x08000000;
            debugLogPath_ = value;
        }

        // repeated string filtered_http_headers = 34;
        private java.lang.String[] filteredHttpHeaders_ = {};

        /**
         * Counts the live filtered header names, separate from the capacity of
         * filteredHttpHeaders_.
         */
        private int filteredHttpHeadersCount_ = 0;

        public final int getFilteredHttpHeadersCount() {
            return filteredHttpHeadersCount_;
        }

        public final java.lang.String getFilteredHttpHeaders(final int index) {
            return filteredHttpHeaders_[index];
        }

        /**
         * Allocates exactly n slots when n is at least the current length and copies only the live
         * entries; the slots after them start as null.
         */
        public final void reserveFilteredHttpHeaders(final int n) {
            if (n >= filteredHttpHeaders_.length) {
                final java.lang.String[] expanded = new java.lang.String[n];
                System.arraycopy(filteredHttpHeaders_, 0, expanded, 0,
                        filteredHttpHeadersCount_);
                filteredHttpHeaders_ = expanded;
            }
        }

        public final void setFilteredHttpHeaders(final int index,
                final java.lang.String value) {
            assertNotReadOnly();
            filteredHttpHeaders_[index] = value;
        }

        public final void addFilteredHttpHeaders(final java.lang.String value) {
            assertNotReadOnly();
            reserveFilteredHttpHeaders(filteredHttpHeadersCount_ + 1);
            filteredHttpHeaders_[filteredHttpHeadersCount_++] = value;
        }

        public final void swapFilteredHttpHeaders(final int i, final int j) {
            assertNotReadOnly();
            final java.lang.String s = filteredHttpHeaders_[i];
            filteredHttpHeaders_[i] = filteredHttpHeaders_[j];
            filteredHttpHeaders_[j] = s;
        }

        public final void removeLastFilteredHttpHeaders() {
            assertNotReadOnly();
            if (filteredHttpHeadersCount_ > 0) {
                filteredHttpHeaders_[--filteredHttpHeadersCount_] = "";
            }
        }

        public final void clearFilteredHttpHeaders() {
            assertNotReadOnly();
            while (filteredHttpHeadersCount_ > 0) {
                filteredHttpHeaders_[--filteredHttpHeadersCount_] = "";
            }
        }

        // optional int32 http_read_timeout = 35;
        private int httpReadTimeout_ = 0;

        /**
         * Bit 0x20000000. Bit 0x10000000 sits between this and debug_log_path's 0x08000000, and no
         * field here uses it.
         */
        public final boolean hasHttpReadTimeout() {
            return (set_mask_0_ & 0x20000000) != 0;
        }

        public final int getHttpReadTimeout() {
            return httpReadTimeout_;
        }

        public final void clearHttpReadTimeout() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & 0xdfffffff;
            httpReadTimeout_ = 0;
        }

        public final void setHttpReadTimeout(final int value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x20000000;
            httpReadTimeout_ = value;
        }

        // optional bool use_udp = 36 [default = false];
        private boolean useUdp_ = false;

        public final boolean hasUseUdp() {
            return (set_mask_0_ & 0x40000000) != 0;
        }

        public final boolean getUseUdp() {
            return useUdp_;
        }

        public final void clearUseUdp() {
            assertNotReadOnly();
            set_mask_0_ = set_mask_0_ & 0xbfffffff;
            useUdp_ = false;
        }

        public final void setUseUdp(final boolean value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x40000000;
            useUdp_ = value;
        }

        // optional string special_tunnel_regex = 37;
        private java.lang.String specialTunnelRegex_ = "";

        public final boolean hasSpecialTunnelRegex() {
            // 0x80000000 is the sign bit of the int. The != 0 test still works for it, because the
            // masked value is negative rather than zero when the bit is set.
            return (set_mask_0_ & 0x80000000) != 0;
        }

        public final java.lang.String getSpecialTunnelRegex() {
            return specialTunnelRegex_;
        }

        public final void clearSpecialTunnelRegex() {
            assertNotReadOnly();
            // 0x7fffffff clears only the sign bit and keeps every other field's bit in the first
            // mask.
            set_mask_0_ = set_mask_0_ & 0x7fffffff;
            specialTunnelRegex_ = "";
        }

        public final void setSpecialTunnelRegex(final java.lang.String value) {
            assertNotReadOnly();
            set_mask_0_ |= 0x80000000;
            specialTunnelRegex_ = value;
        }

        // optional int32 spdy_init_window = 38 [default = 16];
        private int spdyInitWindow_ = 16;

        /**
         * The first field tracked in set_mask_1_, because every bit of set_mask_0_ is already
         * taken.
         */
        public final boolean hasSpdyInitWindow() {
            return (set_mask_1_ & 0x00000001) != 0;
        }

        /**
         * Returns 16 until a set call or a parse changes it.
         */
        public final int getSpdyInitWindow() {
            return spdyInitWindow_;
        }

        public final void clearSpdyInitWindow() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000001;
            spdyInitWindow_ = 16;
        }

        public final void setSpdyInitWindow(final int value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000001;
            spdyInitWindow_ = value;
        }

        // optional string auth_key_string = 39;
        private java.lang.String authKeyString_ = "";

        public final boolean hasAuthKeyString() {
            return (set_mask_1_ & 0x00000002) != 0;
        }

        public final java.lang.String getAuthKeyString() {
            return authKeyString_;
        }

        public final void clearAuthKeyString() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000002;
            authKeyString_ = "";
        }

        public final void setAuthKeyString(final java.lang.String value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000002;
            authKeyString_ = value;
        }

        // optional int32 do_web_html_action = 40 [default = 0];
        private int doWebHtmlAction_ = 0;

        public final boolean hasDoWebHtmlAction() {
            return (set_mask_1_ & 0x00000004) != 0;
        }

        public final int getDoWebHtmlAction() {
            return doWebHtmlAction_;
        }

        public final void clearDoWebHtmlAction() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000004;
            doWebHtmlAction_ = 0;
        }

        public final void setDoWebHtmlAction(final int value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000004;
            doWebHtmlAction_ = value;
        }

        // optional string udp_dest_host = 41;
        private java.lang.String udpDestHost_ = "";

        public final boolean hasUdpDestHost() {
            return (set_mask_1_ & 0x00000008) != 0;
        }

        public final java.lang.String getUdpDestHost() {
            return udpDestHost_;
        }

        public final void clearUdpDestHost() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000008;
            udpDestHost_ = "";
        }

        public final void setUdpDestHost(final java.lang.String value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000008;
            udpDestHost_ = value;
        }

        // optional int32 udp_dest_port = 42 [default = 8081];
        private int udpDestPort_ = 8081;

        /**
         * Defaults to 8081 rather than 0, so a never-set UDP destination port still reads as a
         * non-zero number.
         */
        public final boolean hasUdpDestPort() {
            return (set_mask_1_ & 0x00000010) != 0;
        }

        public final int getUdpDestPort() {
            return udpDestPort_;
        }

        public final void clearUdpDestPort() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000010;
            udpDestPort_ = 8081;
        }

        public final void setUdpDestPort(final int value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000010;
            udpDestPort_ = value;
        }

        // optional int32 use_tm_host = 43 [default = 0];
        private int useTmHost_ = 0;

        public final boolean hasUseTmHost() {
            return (set_mask_1_ & 0x00000020) != 0;
        }

        public final int getUseTmHost() {
            return useTmHost_;
        }

        public final void clearUseTmHost() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000020;
            useTmHost_ = 0;
        }

        public final void setUseTmHost(final int value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000020;
            useTmHost_ = value;
        }

        // optional int32 access_log_enable = 44 [default = 0];
        private int accessLogEnable_ = 0;

        public final boolean hasAccessLogEnable() {
            return (set_mask_1_ & 0x00000040) != 0;
        }

        public final int getAccessLogEnable() {
            return accessLogEnable_;
        }

        public final void clearAccessLogEnable() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000040;
            accessLogEnable_ = 0;
        }

        public final void setAccessLogEnable(final int value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000040;
            accessLogEnable_ = value;
        }

        // optional int32 bypass_gzip = 45 [default = 1];
        private int bypassGzip_ = 1;

        public final boolean hasBypassGzip() {
            return (set_mask_1_ & 0x00000080) != 0;
        }

        /**
         * Defaults to 1, so getBypassGzip returns 1 until changed, even though hasBypassGzip is
         * false.
         */
        public final int getBypassGzip() {
            return bypassGzip_;
        }

        /**
         * Named clearBypassZip, but it clears bit 0x80 and resets bypassGzip_ to its default of 1.
         */
        public final void clearBypassZip() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000080;
            bypassGzip_ = 1;
        }

        public final void setBypassGzip(final int value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000080;
            bypassGzip_ = value;
        }

        // repeated int32 ignored_tcp_ports = 46;
        private int[] ignoredTcpPorts_ = {};

        /**
         * Counts the live ignored TCP ports. The backing array may be longer, for example after a
         * packed parse reserved one slot per byte.
         */
        private int ignoredTcpPortsCount_ = 0;

        public final int getIgnoredTcpPortsCount() {
            return ignoredTcpPortsCount_;
        }

        public final int getIgnoredTcpPorts(final int index) {
            return ignoredTcpPorts_[index];
        }

        /**
         * Capacity is counted in elements. mergeFrom passes it the byte length of a packed run,
         * which is never smaller than the element count, since each varint takes at least one
         * byte.
         */
        public final void reserveIgnoredTcpPorts(final int n) {
            if (n >= ignoredTcpPorts_.length) {
                final int expanded[] = new int[n];
                System.arraycopy(ignoredTcpPorts_, 0, expanded, 0,
                        ignoredTcpPortsCount_);
                ignoredTcpPorts_ = expanded;
            }
        }

        public final void setIgnoredTcpPorts(final int index, final int value) {
            assertNotReadOnly();
            ignoredTcpPorts_[index] = value;
        }

        public final void addIgnoredTcpPorts(final int value) {
            assertNotReadOnly();
            reserveIgnoredTcpPorts(ignoredTcpPortsCount_ + 1);
            ignoredTcpPorts_[ignoredTcpPortsCount_++] = value;
        }

        public final void swapIgnoredTcpPorts(final int i, final int j) {
            assertNotReadOnly();
            final int k = ignoredTcpPorts_[i];
            ignoredTcpPorts_[i] = ignoredTcpPorts_[j];
            ignoredTcpPorts_[j] = k;
        }

        public final void removeLastIgnoredTcpPort() {
            assertNotReadOnly();
            if (ignoredTcpPortsCount_ > 0) {
                ignoredTcpPorts_[--ignoredTcpPortsCount_] = 0;
            }
        }

        /**
         * Zeroes the live ports from the end and sets the count to 0. The array keeps its
         * capacity.
         */
        public final void clearIgnoredTcpPort() {
            assertNotReadOnly();
            while (ignoredTcpPortsCount_ > 0) {
                ignoredTcpPorts_[--ignoredTcpPortsCount_] = 0;
            }
        }

        // repeated int32 ignored_udp_ports = 47;
        private int[] ignoredUdpPorts_ = {};

        private int ignoredUdpPortsCount_ = 0;

        public final int getIgnoredUdpPortsCount() {
            return ignoredUdpPortsCount_;
        }

        public final int getIgnoredUdpPorts(final int index) {
            return ignoredUdpPorts_[index];
        }

        /**
         * Same growth rule as reserveIgnoredTcpPorts, applied to the UDP list.
         */
        public final void reserveIgnoredUdpPorts(final int n) {
            if (n >= ignoredUdpPorts_.length) {
                final int expanded[] = new int[n];
                System.arraycopy(ignoredUdpPorts_, 0, expanded, 0,
                        ignoredUdpPortsCount_);
                ignoredUdpPorts_ = expanded;
            }
        }

        public final void setIgnoredUdpPorts(final int index, final int value) {
            assertNotReadOnly();
            ignoredUdpPorts_[index] = value;
        }

        public final void addIgnoredUdpPorts(final int value) {
            assertNotReadOnly();
            reserveIgnoredUdpPorts(ignoredUdpPortsCount_ + 1);
            ignoredUdpPorts_[ignoredUdpPortsCount_++] = value;
        }

        public final void swapIgnoredUdpPorts(final int i, final int j) {
            assertNotReadOnly();
            final int k = ignoredUdpPorts_[i];
            ignoredUdpPorts_[i] = ignoredUdpPorts_[j];
            ignoredUdpPorts_[j] = k;
        }

        public final void removeLastIgnoredUdpPort() {
            assertNotReadOnly();
            if (ignoredUdpPortsCount_ > 0) {
                ignoredUdpPorts_[--ignoredUdpPortsCount_] = 0;
            }
        }

        public final void clearIgnoredUdpPort() {
            assertNotReadOnly();
            while (ignoredUdpPortsCount_ > 0) {
                ignoredUdpPorts_[--ignoredUdpPortsCount_] = 0;
            }
        }

        // optional int32 udp_data_interval = 48 [default = 300];
        private int udpDataInterval_ = 300;

        /**
         * Uses bit 0x400 of the second mask. Bits 0x100 and 0x200 go to no field, because the two
         * repeated port lists between field 45 and field 48 take no bit.
         */
        public final boolean hasUdpDataInterval() {
            return (set_mask_1_ & 0x00000400) != 0;
        }

        public final int getUdpDataInterval() {
            return udpDataInterval_;
        }

        public final void clearUdpDataInterval() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000400;
            udpDataInterval_ = 300;
        }

        public final void setUdpDataInterval(final int value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000400;
            udpDataInterval_ = value;
        }

        // optional string access_key_string = 49;
        private java.lang.String accessKeyString_ = "";

        public final boolean hasAccessKeyString() {
            return (set_mask_1_ & 0x00000800) != 0;
        }

        public final java.lang.String getAccessKeyString() {
            return accessKeyString_;
        }

        public final void clearAccessKeyString() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00000800;
            accessKeyString_ = "";
        }

        public final void setAccessKeyString(final java.lang.String value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00000800;
            accessKeyString_ = value;
        }

        // optional string access_secret_string = 50;
        private java.lang.String accessSecretString_ = "";

        public final boolean hasAccessSecretString() {
            return (set_mask_1_ & 0x00001000) != 0;
        }

        public final java.lang.String getAccessSecretString() {
            return accessSecretString_;
        }

        public final void clearAccessSecretString() {
            assertNotReadOnly();
            set_mask_1_ = set_mask_1_ & ~0x00001000;
            accessSecretString_ = "";
        }

        public final void setAccessSecretString(final java.lang.String value) {
            assertNotReadOnly();
            set_mask_1_ |= 0x00001000;
            accessSecretString_ = value;
        }

        /**
         * Gives the five enum fields their defaults. Every other default comes from a field
         * initializer, which the constructors do not need to repeat.
         */
        private void initFields() {
            workMode_ = WorkMode.SDK;
            webpSupportStatus_ = WebPSupportStatus.WEBP_NONE;
            spdyVersion_ = SpdyVersion.SPDY3;
            compressionType_ = CompressionType.MEDIUM;
            debugLogSeverityLevel_ = LogSeverityLevel.LOG_NONE;
        }

        /**
         * Requires local IP, local port, destination host, destination port and id. Fields not
         * listed here can be left unset, and the object still counts as initialized.
         */
        @Override
        public final boolean isInitialized() {
            if (!hasLocalIp()) {
                return false;
            }
            if (!hasLocalPort()) {
                return false;
            }
            if (!hasDestHost()) {
                return false;
            }
            if (!hasDestPort()) {
                return false;
            }
            if (!hasId()) {
                return false;
            }
            return true;
        }

        /**
         * Compares stored values and ignores the masks. An explicitly set default, such as
         * setUseSpdy(true), still equals an instance where that field was never touched.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Settings)) {
                return false;
            }
            final Settings other = (Settings) obj;
            if (!(workMode_ == other.workMode_)) {
                return false;
            }
            if (!localIp_.equals(other.localIp_)) {
                return false;
            }
            if (!(localPort_ == other.localPort_)) {
                return false;
            }
            if (!destHost_.equals(other.destHost_)) {
                return false;
            }
            if (!(destPort_ == other.destPort_)) {
                return false;
            }
            if (!nsIp_.equals(other.nsIp_)) {
                return false;
            }
            if (!(nsPort_ == other.nsPort_)) {
                return false;
            }
            if (!id_.equals(other.id_)) {
                return false;
            }
            if (!appName_.equals(other.appName_)) {
                return false;
            }
            if (!(useWebp_ == other.useWebp_)) {
                return false;
            }
            if (!(webpSupportStatus_ == other.webpSupportStatus_)) {
                return false;
            }
            if (!(useSpdy_ == other.useSpdy_)) {
                return false;
            }
            if (!(spdyVersion_ == other.spdyVersion_)) {
                return false;
            }
            if (!(numSpdyTunnels_ == other.numSpdyTunnels_)) {
                return false;
            }
            if (!(forceGzip_ == other.forceGzip_)) {
                return false;
            }
            if (!(bypassRemoteProxy_ == other.bypassRemoteProxy_)) {
                return false;
            }
            if (!(compressionType_ == other.compressionType_)) {
                return false;
            }
            if (!accessLog_.equals(other.accessLog_)) {
                return false;
            }
            // Checks the counts first and then only the first count entries, so different leftover
            // capacity does not make two lists unequal.
            if (!(blockedAppUidCount_ == other.blockedAppUidCount_)) {
                return false;
            }
            for (int i = 0; i < blockedAppUidCount_; i++) {
                if (!(blockedAppUid_[i] == other.blockedAppUid_[i])) {
                    return false;
                }
            }
            if (!(customHttpHeaderCount_ == other.customHttpHeaderCount_)) {
                return false;
            }
            for (int i = 0; i < customHttpHeaderCount_; i++) {
                // Calls equals on this side's string, so every live header string on this side
                // must be non-null.
                if (!customHttpHeader_[i].equals(other.customHttpHeader_[i])) {
                    return false;
                }
            }
            if (!(compressHeaders_ == other.compressHeaders_)) {
                return false;
            }
            if (!(compressBody_ == other.compressBody_)) {
                return false;
            }
            if (!filteredUrlRegex_.equals(other.filteredUrlRegex_)) {
                return false;
            }
            if (!(useAsyncTranscoding_ == other.useAsyncTranscoding_)) {
                return false;
            }
            if (!(useAsyncDnsResolver_ == other.useAsyncDnsResolver_)) {
                return false;
            }
            if (!allowedUrlRegex_.equals(other.allowedUrlRegex_)) {
                return false;
            }
            if (!(debugLogSeverityLevel_ == other.debugLogSeverityLevel_)) {
                return false;
            }
            if (!debugLogPath_.equals(other.debugLogPath_)) {
                return false;
            }
            if (!(filteredHttpHeadersCount_ == other.filteredHttpHeadersCount_)) {
                return false;
            }
            for (int i = 0; i < filteredHttpHeadersCount_; i++) {
                if (!filteredHttpHeaders_[i].equals(other.filteredHttpHeaders_[i])) {
                    return false;
                }
            }
            if (!(httpReadTimeout_ == other.httpReadTimeout_)) {
                return false;
            }
            if (!(useUdp_ == other.useUdp_)) {
                return false;
            }
            if (!specialTunnelRegex_.equals(other.specialTunnelRegex_)) {
                return false;
            }
            if (!(spdyInitWindow_ == other.spdyInitWindow_)) {
                return false;
            }
            if (!authKeyString_.equals(other.authKeyString_)) {
                return false;
            }
            if (!accessKeyString_.equals(other.accessKeyString_)) {
                return false;
            }
            if (!accessSecretString_.equals(other.accessSecretString_)) {
                return false;
            }
            if (!(doWebHtmlAction_ == other.doWebHtmlAction_)) {
                return false;
            }
            if (!udpDestHost_.equals(other.udpDestHost_)) {
                return false;
            }
            if (!(udpDestPort_ == other.udpDestPort_)) {
                return false;
            }
            if (!(useTmHost_ == other.useTmHost_)) {
                return false;
            }
            if (!(accessLogEnable_ == other.accessLogEnable_)) {
                return false;
            }
            if (!(bypassGzip_ == other.bypassGzip_)) {
                return false;
            }
            if (!(ignoredTcpPortsCount_ == other.ignoredTcpPortsCount_)) {
                return false;
            }
            for (int i = 0; i < ignoredTcpPortsCount_; i++) {
                if (!(ignoredTcpPorts_[i] == other.ignoredTcpPorts_[i])) {
                    return false;
                }
            }
            if (!(ignoredUdpPortsCount_ == other.ignoredUdpPortsCount_)) {
                return false;
            }
            for (int i = 0; i < ignoredUdpPortsCount_; i++) {
                if (!(ignoredUdpPorts_[i] == other.ignoredUdpPorts_[i])) {
                    return false;
                }
            }
            if (!(udpDataInterval_ == other.udpDataInterval_)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Starts from the class name's hash times 41 and adds terms only for fields whose bit
            // is set. The exceptions are useWebp, which is tested by its value, and the repeated
            // lists, which always contribute.
            int hash = getClass().getName().hashCode() * 41;
            if (hasWorkMode()) {
                hash += workMode_.hashCode() * 37;
            }
            if (hasLocalIp()) {
                hash += localIp_.hashCode() * 31;
            }
            if (hasLocalPort()) {
                hash += localPort_ * 33;
            }
            if (hasDestHost()) {
                hash += destHost_.hashCode() * 31;
            }
            if (hasDestPort()) {
                hash += destPort_ * 33;
            }
            if (hasNsIp()) {
                hash += nsIp_.hashCode() * 31;
            }
            if (hasNsPort()) {
                hash += nsPort_ * 33;
            }
            if (hasId()) {
                hash += id_.hashCode() * 31;
            }
            if (hasAppName()) {
                hash += appName_.hashCode() * 31;
            }
            // Tests the field's value rather than hasUseWebp(). A fresh instance, whose useWebp_
            // is true, adds 33 here even though the field was never set.
            if (useWebp_) {
                hash += (useWebp_ ? 1 : 0) * 33;
            }
            if (hasWebpSupportStatus()) {
                hash += webpSupportStatus_.hashCode() * 37;
            }
            if (hasUseSpdy()) {
                hash += (useSpdy_ ? 1 : 0) * 33;
            }
            if (hasSpdyVersion()) {
                hash += spdyVersion_.hashCode() * 37;
            }
            if (hasNumSpdyTunnels()) {
                hash += numSpdyTunnels_ * 33;
            }
            if (hasForceGzip()) {
                hash += (forceGzip_ ? 1 : 0) * 33;
            }
            if (hasBypassRemoteProxy()) {
                hash += (bypassRemoteProxy_ ? 1 : 0) * 33;
            }
            if (hasCompressionType()) {
                hash += compressionType_.hashCode() * 37;
            }
            if (hasAccessLog()) {
                hash += accessLog_.hashCode() * 31;
            }
            // Walks the full backing array, not just the live count. Cleared slots hold 0 and add
            // nothing, because 0 times 19 is 0.
            for (int i = 0; i < blockedAppUid_.length; i++) {
                hash += blockedAppUid_[i] * 19;
            }
            // Also walks the full array length, so every slot, including capacity slots past the
            // count, must hold a non-null string when this runs.
            for (int i = 0; i < customHttpHeader_.length; i++) {
                hash += customHttpHeader_[i].hashCode() * 19;
            }
            if (hasCompressHeaders()) {
                hash += (compressHeaders_ ? 1 : 0) * 33;
            }
            if (hasCompressBody()) {
                hash += (compressBody_ ? 1 : 0) * 33;
            }
            if (hasFilteredUrlRegex()) {
                hash += filteredUrlRegex_.hashCode() * 31;
            }
            if (hasUseAsyncTranscoding()) {
                hash += (useAsyncTranscoding_ ? 1 : 0) * 33;
            }
            if (hasUseAsyncDnsResolver()) {
                hash += (useAsyncDnsResolver_ ? 1 : 0) * 33;
            }
            if (hasAllowedUrlRegex()) {
                hash += allowedUrlRegex_.hashCode() * 31;
            }
            if (hasDebugLogSeverityLevel()) {
                hash += debugLogSeverityLevel_.hashCode() * 37;
            }
            if (hasDebugLogPath()) {
                hash += debugLogPath_.hashCode() * 31;
            }
            for (int i = 0; i < filteredHttpHeaders_.length; i++) {
                hash += filteredHttpHeaders_[i].hashCode() * 19;
            }
            if (hasHttpReadTimeout()) {
                hash += httpReadTimeout_ * 33;
            }
            if (hasUseUdp()) {
                hash += (useUdp_ ? 1 : 0) * 33;
            }
            if (hasSpecialTunnelRegex()) {
                hash += specialTunnelRegex_.hashCode() * 31;
            }
            if (hasSpdyInitWindow()) {
                hash += spdyInitWindow_ * 33;
            }
            if (hasAuthKeyString()) {
                hash += authKeyString_.hashCode() * 31;
            }
            if (hasDoWebHtmlAction()) {
                hash += doWebHtmlAction_ * 33;
            }
            if (hasUdpDestHost()) {
                hash += udpDestHost_.hashCode() * 31;
            }
            if (hasUdpDestPort()) {
                hash += udpDestPort_ * 33;
            }
            if (hasUseTmHost()) {
                hash += useTmHost_ * 33;
            }
            if (hasAccessLogEnable()) {
                hash += accessLogEnable_ * 33;
            }
            if (hasBypassGzip()) {
                hash += bypassGzip_ * 33;
            }
            // Adds 19 times each port in the backing array. For example, live ports 80 and 443 add
            // 1520 and 8417 to the hash.
            for (int i = 0; i < ignoredTcpPorts_.length; i++) {
                hash += ignoredTcpPorts_[i] * 19;
            }
            for (int i = 0; i < ignoredUdpPorts_.length; i++) {
                hash += ignoredUdpPorts_[i] * 19;
            }
            if (hasUdpDataInterval()) {
                hash += udpDataInterval_ * 33;
            }
            if (hasAccessKeyString()) {
                hash += accessKeyString_.hashCode() * 31;
            }
            return hash;
        }

        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            if (hasWorkMode()) {
                output.writeEnum(1, getWorkMode().getValue());
            }
            if (hasLocalIp()) {
                output.writeString(2, getLocalIp());
            }
            if (hasLocalPort()) {
                output.writeInt32(3, getLocalPort());
            }
            if (hasDestHost()) {
                output.writeString(4, getDestHost());
            }
            if (hasDestPort()) {
                output.writeInt32(5, getDestPort());
            }
            if (hasNsIp()) {
                output.writeString(6, getNsIp());
            }
            if (hasNsPort()) {
                output.writeInt32(7, getNsPort());
            }
            if (hasId()) {
                output.writeString(8, getId());
            }
            if (hasAppName()) {
                output.writeString(9, getAppName());
            }
            if (hasUseWebp()) {
                output.writeBool(10, getUseWebp());
            }
            if (hasWebpSupportStatus()) {
                output.writeEnum(11, getWebpSupportStatus().getValue());
            }
            if (hasUseSpdy()) {
                output.writeBool(12, getUseSpdy());
            }
            if (hasSpdyVersion()) {
                output.writeEnum(13, getSpdyVersion().getValue());
            }
            if (hasNumSpdyTunnels()) {
                output.writeInt32(14, getNumSpdyTunnels());
            }
            if (hasForceGzip()) {
                output.writeBool(15, getForceGzip());
            }
            if (hasBypassRemoteProxy()) {
                output.writeBool(16, getBypassRemoteProxy());
            }
            if (hasCompressionType()) {
                output.writeEnum(17, getCompressionType().getValue());
            }
            if (hasAccessLog()) {
                output.writeString(18, getAccessLog());
            }
            // Repeated ints are written one tag per element, the unpacked form. mergeFrom accepts
            // that form and the packed one.
            for (int i = 0; i < getBlockedAppUidCount(); i++) {
                output.writeInt32(21, getBlockedAppUid(i));
            }
            for (int i = 0; i < getCustomHttpHeaderCount(); i++) {
                output.writeString(22, getCustomHttpHeader(i));
            }
            if (hasCompressHeaders()) {
                output.writeBool(25, getCompressHeaders());
            }
            if (hasCompressBody()) {
                output.writeBool(26, getCompressBody());
            }
            if (hasFilteredUrlRegex()) {
                output.writeString(28, getFilteredUrlRegex());
            }
            if (hasUseAsyncTranscoding()) {
                output.writeBool(29, getUseAsyncTranscoding());
            }
            if (hasUseAsyncDnsResolver()) {
                output.writeBool(30, getUseAsyncDnsResolver());
            }
            if (hasAllowedUrlRegex()) {
                output.writeString(31, getAllowedUrlRegex());
            }
            if (hasDebugLogSeverityLevel()) {
                output.writeEnum(32, getDebugLogSeverityLevel().getValue());
            }
            if (hasDebugLogPath()) {
                output.writeString(33, getDebugLogPath());
            }
            // Writes each live header string as its own field 34 record. An empty list writes
            // nothing.
            for (int i = 0; i < getFilteredHttpHeadersCount(); i++) {
                output.writeString(34, getFilteredHttpHeaders(i));
            }
            if (hasHttpReadTimeout()) {
                output.writeInt32(35, getHttpReadTimeout());
            }
            if (hasUseUdp()) {
                output.writeBool(36, getUseUdp());
            }
            if (hasSpecialTunnelRegex()) {
                output.writeString(37, getSpecialTunnelRegex());
            }
            if (hasSpdyInitWindow()) {
                output.writeInt32(38, getSpdyInitWindow());
            }
            if (hasAuthKeyString()) {
                output.writeString(39, getAuthKeyString());
            }
            if (hasDoWebHtmlAction()) {
                output.writeInt32(40, getDoWebHtmlAction());
            }
            if (hasUdpDestHost()) {
                output.writeString(41, getUdpDestHost());
            }
            if (hasUdpDestPort()) {
                output.writeInt32(42, getUdpDestPort());
            }
            if (hasUseTmHost()) {
                output.writeInt32(43, getUseTmHost());
            }
            if (hasAccessLogEnable()) {
                output.writeInt32(44, getAccessLogEnable());
            }
            if (hasBypassGzip()) {
                output.writeInt32(45, getBypassGzip());
            }
            // Emits each live port with tag 368, the form handled by the tag 368 branch in
            // mergeFrom, which appends one port per tag.
            for (int i = 0; i < getIgnoredTcpPortsCount(); i++) {
                output.writeInt32(46, getIgnoredTcpPorts(i));
            }
            for (int i = 0; i < getIgnoredUdpPortsCount(); i++) {
                output.writeInt32(47, getIgnoredUdpPorts(i));
            }
            if (hasUdpDataInterval()) {
                output.writeInt32(48, getUdpDataInterval());
            }
            if (hasAccessKeyString()) {
                output.writeString(49, getAccessKeyString());
            }
            // Field 50 comes last. getSerializedSize adds its size under the same has-bit check,
            // so the two methods stay in step.
            if(hasAccessSecretString()){
            	output.writeString(50, getAccessSecretString());
            }
            
        }

        @Override
        public int getSerializedSize() {
            int size = 0;

            if (hasWorkMode()) {
                size += CodedOutputStream.computeEnumSize(1, getWorkMode()
                        .getValue());
            }
            if (hasLocalIp()) {
                size += CodedOutputStream.computeStringSize(2, getLocalIp());
            }
            if (hasLocalPort()) {
                size += CodedOutputStream.computeInt32Size(3, getLocalPort());
            }
            if (hasDestHost()) {
                size += CodedOutputStream.computeStringSize(4, getDestHost());
            }
            if (hasDestPort()) {
                size += CodedOutputStream.computeInt32Size(5, getDestPort());
            }
            if (hasNsIp()) {
                size += CodedOutputStream.computeStringSize(6, getNsIp());
            }
            if (hasNsPort()) {
                size += CodedOutputStream.computeInt32Size(7, getNsPort());
            }
            if (hasId()) {
                size += CodedOutputStream.computeStringSize(8, getId());
            }
            if (hasAppName()) {
                size += CodedOutputStream.computeStringSize(9, getAppName());
            }
            if (hasUseWebp()) {
                size += CodedOutputStream.computeBoolSize(10, getUseWebp());
            }
            if (hasWebpSupportStatus()) {
                size += CodedOutputStream.computeEnumSize(11,
                        getWebpSupportStatus().getValue());
            }
            if (hasUseSpdy()) {
                size += CodedOutputStream.computeBoolSize(12, getUseSpdy());
            }
            if (hasSpdyVersion()) {
                size += CodedOutputStream.computeEnumSize(13, getSpdyVersion()
                        .getValue());
            }
            if (hasNumSpdyTunnels()) {
                size += CodedOutputStream.computeInt32Size(14,
                        getNumSpdyTunnels());
            }
            if (hasForceGzip()) {
                size += CodedOutputStream.computeBoolSize(15, getForceGzip());
            }
            if (hasBypassRemoteProxy()) {
                size += CodedOutputStream.computeBoolSize(16,
                        getBypassRemoteProxy());
            }
            if (hasCompressionType()) {
                size += CodedOutputStream.computeEnumSize(17,
                        getCompressionType().getValue());
            }
            if (hasAccessLog()) {
                size += CodedOutputStream.computeStringSize(18, getAccessLog());
            }
            {
                // The no-tag sizes count only the encoded values. The loop adds their lengths, and
                // the line after it adds the tag bytes.
                int dataSize = 0;
                for (int i = 0; i < getBlockedAppUidCount(); i++) {
                    dataSize += CodedOutputStream
                            .computeInt32SizeNoTag(getBlockedAppUid(i));
                }
                size += dataSize;
                // Every field from 16 up has a tag of at least 128, which is two bytes as a
                // varint. So each unpacked element costs two tag bytes; for example, three UIDs
                // add 6 bytes of tags.
                size += 2 * getBlockedAppUidCount();
            }
            {
                int dataSize = 0;
                for (int i = 0; i < getCustomHttpHeaderCount(); i++) {
                    dataSize += CodedOutputStream
                            .computeStringSizeNoTag(getCustomHttpHeader(i));
                }
                size += dataSize;
                // Header strings are written one tag per element, like the ints, so each element
                // again adds two tag bytes. computeStringSizeNoTag already includes each string's
                // length prefix.
                size += 2 * getCustomHttpHeaderCount();
            }
            if (hasCompressHeaders()) {
                size += CodedOutputStream.computeBoolSize(25,
                        getCompressHeaders());
            }
            if (hasCompressBody()) {
                size += CodedOutputStream.computeBoolSize(26, getCompressBody());
            }
            if (hasFilteredUrlRegex()) {
                size += CodedOutputStream.computeStringSize(28,
                        getFilteredUrlRegex());
            }
            if (hasUseAsyncTranscoding()) {
                size += CodedOutputStream.computeBoolSize(29,
                        getUseAsyncTranscoding());
            }
            if (hasUseAsyncDnsResolver()) {
                size += CodedOutputStream.computeBoolSize(30,
                        getUseAsyncDnsResolver());
            }
            if (hasAllowedUrlRegex()) {
                size += CodedOutputStream.computeStringSize(31,
                        getAllowedUrlRegex());
            }
            if (hasDebugLogSeverityLevel()) {
                size += CodedOutputStream.computeEnumSize(32,
                        getDebugLogSeverityLevel().getValue());
            }
            if (hasDebugLogPath()) {
                size += CodedOutputStream
                        .computeStringSize(33, getDebugLogPath());
            }
            {
                int dataSize = 0;
                for (int i = 0; i < getFilteredHttpHeadersCount(); i++) {
                    dataSize += CodedOutputStream
                            .computeStringSizeNoTag(getFilteredHttpHeaders(i));
                }
                size += dataSize;
                // Field 34's tag is 274, which also takes two varint bytes, so the same
                // two-bytes-per-entry rule applies.
                size += 2 * getFilteredHttpHeadersCount();
            }
            if (hasHttpReadTimeout()) {
                size += CodedOutputStream.computeInt32Size(35,
                        getHttpReadTimeout());
            }
            if (hasUseUdp()) {
                size += CodedOutputStream.computeBoolSize(36, getUseUdp());
            }
            if (hasSpecialTunnelRegex()) {
                size += CodedOutputStream.computeStringSize(37,
                        getSpecialTunnelRegex());
            }
            if (hasSpdyInitWindow()) {
                size += CodedOutputStream.computeInt32Size(38,
                        getSpdyInitWindow());
            }
            if (hasAuthKeyString()) {
                size += CodedOutputStream.computeStringSize(39,
                        getAuthKeyString());
            }
            if (hasDoWebHtmlAction()) {
                size += CodedOutputStream.computeInt32Size(40,
                        getDoWebHtmlAction());
            }
            if (hasUdpDestHost()) {
                size += CodedOutputStream.computeStringSize(41, getUdpDestHost());
            }
            if (hasUdpDestPort()) {
                size += CodedOutputStream.computeInt32Size(42, getUdpDestPort());
            }
            if (hasUseTmHost()) {
                size += CodedOutputStream.computeInt32Size(43, getUseTmHost());
            }
            if (hasAccessLogEnable()) {
                size += CodedOutputStream.computeInt32Size(44,
                        getAccessLogEnable());
            }
            if (hasBypassGzip()) {
                size += CodedOutputStream.computeInt32Size(45, getBypassGzip());
            }
            {
                int dataSize = 0;
                for (int i = 0; i < getIgnoredTcpPortsCount(); i++) {
                    dataSize += CodedOutputStream
                            .computeInt32SizeNoTag(getIgnoredTcpPorts(i));
                }
                size += dataSize;
                // Tag 368, for field 46, also needs two bytes. Four ignored TCP ports therefore
                // add 8 bytes of tags on top of their values.
                size += 2 * getIgnoredTcpPortsCount();
            }
            {
                int dataSize = 0;
                for (int i = 0; i < getIgnoredUdpPortsCount(); i++) {
                    dataSize += CodedOutputStream
                            .computeInt32SizeNoTag(getIgnoredUdpPorts(i));
                }
                size += dataSize;
                size += 2 * getIgnoredUdpPortsCount();
            }
            if (hasUdpDataInterval()) {
                size += CodedOutputStream.computeInt32Size(48,
                        getUdpDataInterval());
            }
            if (hasAccessKeyString()) {
                size += CodedOutputStream.computeStringSize(49,
                        getAccessKeyString());
            }
            if(hasAccessSecretString()){
            	size+= CodedOutputStream.computeStringSize(50, getAccessSecretString());
            }
            
            return size;
        }

        /**
         * Reads a whole Settings from a raw stream. The required fields are not checked, so call
         * isInitialized afterwards if the five required values must be present.
         */
        public static Settings parseFrom(final InputStream input)
                throws IOException {
            return parseFrom(CodedInputStream.newInstance(input));
        }

        public static Settings parseFrom(final CodedInputStream input)
                throws IOException {
            // A fresh instance starts with all defaults, so fields missing from the input keep
            // their declared defaults, and their has-bits stay clear.
            final Settings settings = new Settings();
            settings.mergeFrom(input);
            return settings;
        }

        /**
         * Returns a new empty Settings. The caller can use it to build messages of this type
         * without naming the class.
         */
        @Override
		public Message newInstance() {
            return new Settings();
        }

        @Override
        public void mergeFrom(final CodedInputStream input)
                throws IOException {
            // Merges into the current state instead of replacing it: scalars read from the stream
            // overwrite values already set, and repeated entries are appended.
            assertNotReadOnly();
            for (;;) {
                // Wire type 0 marks varints, and wire type 2 marks strings and packed runs. The
                // tag is the field number times 8 plus the wire type.
                final int tag = input.readTag();
                switch (tag) {
                case (0): {
                    return;
                }
                default: {
                    if (!parseUnknownField(input, tag)) {
                        return;
                    }
                    break;
                }
                // Tag 8 is field 1 with wire type 0. WorkMode.valueOf throws
                // IllegalArgumentException for any number other than 0, 1 or 2, and the exception
                // ends the merge.
                case 8: {
                    final WorkMode mode = WorkMode.valueOf(input.readEnum());
                    if (mode != null) {
                        setWorkMode(mode);
                    }
                    break;
                }
                case 18: {
                    setLocalIp(input.readString());
                    break;
                }
                case 24: {
                    setLocalPort(input.readInt32());
                    break;
                }
                case 34: {
                    setDestHost(input.readString());
                    break;
                }
                case 40: {
                    setDestPort(input.readInt32());
                    break;
                }
                case 50: {
                    setNsIp(input.readString());
                    break;
                }
                case 56: {
                    setNsPort(input.readInt32());
                    break;
                }
                case 66: {
                    setId(input.readString());
                    break;
                }
                case 74: {
                    setAppName(input.readString());
                    break;
                }
                case 80: {
                    setUseWebp(input.readBool());
                    break;
                }
                case 88: {
                    final WebPSupportStatus status = WebPSupportStatus
                            .valueOf(input.readEnum());
                    if (status != null) {
                        setWebpSupportStatus(status);
                    }
                    break;
                }
                case 96: {
                    setUseSpdy(input.readBool());
                    break;
                }
                case 104: {
                    final SpdyVersion version = SpdyVersion.valueOf(input.readEnum());
                    if (version != null) {
                        setSpdyVersion(version);
                    }
                    break;
                }
                case 112: {
                    setNumSpdyTunnels(input.readInt32());
                    break;
                }
                case 120: {
                    setForceGzip(input.readBool());
                    break;
                }
                // Tag 128 is field 16 shifted left three. It is the first tag in this switch that
                // needs two bytes on the wire.
                case 128: {
                    setBypassRemoteProxy(input.readBool());
                    break;
                }
                case 136: {
                    final CompressionType type = CompressionType.valueOf(input
                            .readEnum());
                    if (type != null) {
                        setCompressionType(type);
                    }
                    break;
                }
                case 146: {
                    setAccessLog(input.readString());
                    break;
                }
                // Tag 168 is field 21 with wire type 0: one UID, appended after any UIDs already
                // in the list.
                case 168: {
                    addBlockedAppUid(input.readInt32());
                    break;
                }
                // Tag 170 is field 21 with wire type 2, the packed form. A varint byte length
                // follows, then that many bytes of consecutive varint UIDs.
                case 170: {
                    final int limit = input.readRawVarint32();
                    // pushLimit stops reads at the end of the packed run and returns the outer
                    // limit, which popLimit restores after the loop.
                    final int oldLimit = input.pushLimit(limit);
                    // Reserves one slot per byte of the run. Each varint takes at least one byte,
                    // so later adds in this loop never reallocate, except that reserve copies once
                    // more when the count reaches exactly the byte length.
                    reserveBlockedAppUid(limit);
                    // Reads UIDs until the limit is used up. A run of length 0 adds nothing and
                    // leaves the count as it was.
                    while (input.getBytesUntilLimit() > 0) {
                        addBlockedAppUid(input.readInt32());
                    }
                    input.popLimit(oldLimit);
                    break;
                }
                // Tag 178 is field 22 with wire type 2. Each occurrence appends one header string.
                case 178: {
                    addCustomHttpHeader(input.readString());
                    break;
                }
                case 200: {
                    setCompressHeaders(input.readBool());
                    break;
                }
                case 208: {
                    setCompressBody(input.readBool());
                    break;
                }
                case 226: {
                    setFilteredUrlRegex(input.readString());
                    break;
                }
                case 232: {
                    setUseAsyncTranscoding(input.readBool());
                    break;
                }
                case 240: {
                    setUseAsyncDnsResolver(input.readBool());
                    break;
                }
                case 250: {
                    setAllowedUrlRegex(input.readString());
                    break;
                }
                // Tag 256 is field 32 with wire type 0. Numbers outside 0 to 4 make
                // LogSeverityLevel.valueOf throw, and the exception propagates out of the merge.
                case 256: {
                    final LogSeverityLevel level = LogSeverityLevel.valueOf(input
                            .readEnum());
                    if (level != null) {
                        setDebugLogSeverityLevel(level);
                    }
                    break;
                }
                case 266: {
                    setDebugLogPath(input.readString());
                    break;
                }
                // Tag 274 is field 34 with wire type 2. Filtered header names are appended one per
                // tag.
                case 274: {
                    addFilteredHttpHeaders(input.readString());
                    break;
                }
                case 280: {
                    setHttpReadTimeout(input.readInt32());
                    break;
                }
                case 288: {
                    setUseUdp(input.readBool());
                    break;
                }
                case 298: {
                    setSpecialTunnelRegex(input.readString());
                    break;
                }
                case 304: {
                    setSpdyInitWindow(input.readInt32());
                    break;
                }
                case 314: {
                    setAuthKeyString(input.readString());
                    break;
                }
                case 320: {
                    setDoWebHtmlAction(input.readInt32());
                    break;
                }
                case 330: {
                    setUdpDestHost(input.readString());
                    break;
                }
                case 336: {
                    setUdpDestPort(input.readInt32());
                    break;
                }
                case 344: {
                    setUseTmHost(input.readInt32());
                    break;
                }
                case 352: {
                    setAccessLogEnable(input.readInt32());
                    break;
                }
                case 360: {
                    setBypassGzip(input.readInt32());
                    break;
                }
                // Tag 368 is field 46 with wire type 0: one port per tag.
                case 368: {
                    addIgnoredTcpPorts(input.readInt32());
                    break;
                }
                // Tag 370 is field 46 with wire type 2: a packed run of TCP ports, handled with
                // the same limit-push, reserve and read loop as the blocked UIDs.
                case 370: {
                    final int limit = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(limit);
                    reserveIgnoredTcpPorts(limit);
                    while (input.getBytesUntilLimit() > 0) {
                        addIgnoredTcpPorts(input.readInt32());
                    }
                    input.popLimit(oldLimit);
                    break;
                }
                case 376: {
                    addIgnoredUdpPorts(input.readInt32());
                    break;
                }
                // Tag 378 is field 47 in packed form. The outer limit is restored afterwards, so
                // fields after the run are read normally.
                case 378: {
                    final int limit = input.readRawVarint32();
                    final int oldLimit = input.pushLimit(limit);
                    reserveIgnoredUdpPorts(limit);
                    while (input.getBytesUntilLimit() > 0) {
                        addIgnoredUdpPorts(input.readInt32());
                    }
                    input.popLimit(oldLimit);
                    break;
                }
                case 384: {
                    setUdpDataInterval(input.readInt32());
                    break;
                }
                case 394: {
                    setAccessKeyString(input.readString());
                    break;
                }
                // Tag 402 is field 50 with wire type 2, the last field this switch recognizes.
                // Higher fields go to the unknown-field branch.
                case 402: {
                	setAccessSecretString(input.readString());
                	break;
                }
                }
            }
        }

        static {
            // Forces the outer class to initialize, then gives the default instance its enum
            // defaults, which its no-init constructor left null.
            Config.internalForceInit();
            defaultInstance.initFields();
        }
    }

    /**
     * One constant per mode, each shared. The number passed to the constructor matches what
     * valueOf maps back, and == comparisons on the constants depend on that sharing.
     */
    public static final class WorkMode extends EnumType {
        private WorkMode(final int index, final String name) {
            super(index, name);
        }

        public final static int SDK_VALUE = 0;

        public final static int VPN_VALUE = 1;

        public final static int IPTABLES_VALUE = 2;

        public final static WorkMode SDK = new WorkMode(0, "SDK");
        public final static WorkMode VPN = new WorkMode(1, "VPN");
        public final static WorkMode IPTABLES = new WorkMode(2, "IPTABLES");

        /**
         * Backs values(). The order follows the numbers 0 to 2, so the numbers double as array
         * indexes for this type.
         */
        private static WorkMode[] _VALUES = {SDK, VPN, IPTABLES};

        /**
         * Maps a wire number to its shared constant and throws IllegalArgumentException for any
         * number other than 0, 1 or 2. It never returns null.
         */
        public static WorkMode valueOf(final int value) {
            switch (value) {
            case 0:
                return SDK;
            case 1:
                return VPN;
            case 2:
                return IPTABLES;
            default:
                throw new IllegalArgumentException(Integer.toString(value));
            }
        }

        /**
         * Returns the backing array itself, not a copy. Callers must not write into it, or later
         * calls will see their changes.
         */
        public static WorkMode[] values() {
            return _VALUES;
        }

        /**
         * Lets code that holds only an EnumType resolve a number to a WorkMode constant, with the
         * same exception for unknown numbers.
         */
        @Override
		public EnumType getEnum(final int value) {
            return valueOf(value);
        }
    }

    /**
     * Its numbers start at 2, so unlike WorkMode, a constant's number is not its position in
     * values(). SPDY2 is 2 but sits at index 0.
     */
    public static final class SpdyVersion extends EnumType {
        private SpdyVersion(final int index, final String name) {
            super(index, name);
        }

        public final static int SPDY2_VALUE = 2;

        public final static int SPDY3_VALUE = 3;

        public final static SpdyVersion SPDY2 = new SpdyVersion(2, "SPDY2");
        public final static SpdyVersion SPDY3 = new SpdyVersion(3, "SPDY3");

        private static SpdyVersion[] _VALUES = {SPDY2, SPDY3};

        /**
         * Accepts only 2 and 3. A stream carrying any other number for field 13 makes mergeFrom
         * throw IllegalArgumentException.
         */
        public static SpdyVersion valueOf(final int value) {
            switch (value) {
            case 2:
                return SPDY2;
            case 3:
                return SPDY3;
            default:
                throw new IllegalArgumentException(Integer.toString(value));
            }
        }

        public static SpdyVersion[] values() {
            return _VALUES;
        }

        @Override
		public EnumType getEnum(final int value) {
            return valueOf(value);
        }
    }

    /**
     * Its numbers run 0 to 2 and match the order in values(). WEBP_NONE is the default assigned by
     * initFields and clearWebpSupportStatus.
     */
    public static final class WebPSupportStatus extends EnumType {
        private WebPSupportStatus(final int index, final String name) {
            super(index, name);
        }

        public final static int WEBP_NONE_VALUE = 0;

        public final static int WEBP_NOALPHA_VALUE = 1;

        public final static int WEBP_ALL_VALUE = 2;

        public final static WebPSupportStatus WEBP_NONE = new WebPSupportStatus(
                0, "WEBP_NONE");
        public final static WebPSupportStatus WEBP_NOALPHA = new WebPSupportStatus(
                1, "WEBP_NOALPHA");
        public final static WebPSupportStatus WEBP_ALL = new WebPSupportStatus(
                2, "WEBP_ALL");

        private static WebPSupportStatus[] _VALUES = {WEBP_NONE, WEBP_NOALPHA,
                WEBP_ALL};

        /**
         * Maps 0, 1 and 2 to the shared constants. Any other number throws
         * IllegalArgumentException, which leaves a partly merged Settings behind.
         */
        public static WebPSupportStatus valueOf(final int value) {
            switch (value) {
            case 0:
                return WEBP_NONE;
            case 1:
                return WEBP_NOALPHA;
            case 2:
                return WEBP_ALL;
            default:
                throw new IllegalArgumentException(Integer.toString(value));
            }
        }

        public static WebPSupportStatus[] values() {
            return _VALUES;
        }

        @Override
		public EnumType getEnum(final int value) {
            return valueOf(value);
        }
    }

    /**
     * Its numbers run 0 to 5. MEDIUM, number 2, is the default both messages assign to their
     * compression fields.
     */
    public static final class CompressionType extends EnumType {
        private CompressionType(final int index, final String name) {
            super(index, name);
        }

        public final static int NONE_VALUE = 0;

        public final static int LOW_VALUE = 1;

        public final static int MEDIUM_VALUE = 2;

        public final static int HIGH_VALUE = 3;

        public final static int SMART_VALUE = 4;

        public final static int LOSSLESS_VALUE = 5;

        public final static CompressionType NONE = new CompressionType(0, "NONE");
        public final static CompressionType LOW = new CompressionType(1, "LOW");
        public final static CompressionType MEDIUM = new CompressionType(2,
                "MEDIUM");
        public final static CompressionType HIGH = new CompressionType(3, "HIGH");
        public final static CompressionType SMART = new CompressionType(4,
                "SMART");
        public final static CompressionType LOSSLESS = new CompressionType(5,
                "LOSSLESS");

        private static CompressionType[] _VALUES = {NONE, LOW, MEDIUM, HIGH,
                SMART, LOSSLESS};

        /**
         * Each case returns the static constant, so == comparisons in equals hold for parsed
         * values. Numbers outside 0 to 5 throw.
         */
        public static CompressionType valueOf(final int value) {
            switch (value) {
            case 0:
                return NONE;
            case 1:
                return LOW;
            case 2:
                return MEDIUM;
            case 3:
                return HIGH;
            case 4:
                return SMART;
            case 5:
                return LOSSLESS;
            default:
                throw new IllegalArgumentException(Integer.toString(value));
            }
        }

        /**
         * Returns the shared array, whose order matches the numbers 0 to 5. Callers must not
         * modify it.
         */
        public static CompressionType[] values() {
            return _VALUES;
        }

        @Override
		public EnumType getEnum(final int value) {
            return valueOf(value);
        }
    }

    /**
     * LOG_NONE has the highest number, 4, even though it is the Settings default. The other levels
     * run from LOG_INFO at 0 to LOG_FATAL at 3.
     */
    public static final class LogSeverityLevel extends EnumType {
        private LogSeverityLevel(final int index, final String name) {
            super(index, name);
        }

        public final static int LOG_INFO_VALUE = 0;

        public final static int LOG_WARNING_VALUE = 1;

        public final static int LOG_ERROR_VALUE = 2;

        public final static int LOG_FATAL_VALUE = 3;

        public final static int LOG_NONE_VALUE = 4;

        public final static LogSeverityLevel LOG_INFO = new LogSeverityLevel(0,
                "LOG_INFO");
        public final static LogSeverityLevel LOG_WARNING = new LogSeverityLevel(
                1, "LOG_WARNING");
        public final static LogSeverityLevel LOG_ERROR = new LogSeverityLevel(2,
                "LOG_ERROR");
        public final static LogSeverityLevel LOG_FATAL = new LogSeverityLevel(3,
                "LOG_FATAL");
        public final static LogSeverityLevel LOG_NONE = new LogSeverityLevel(4,
                "LOG_NONE");

        private static LogSeverityLevel[] _VALUES = {LOG_INFO, LOG_WARNING,
                LOG_ERROR, LOG_FATAL, LOG_NONE};

        /**
         * Maps 0 to 4 onto the shared constants and throws IllegalArgumentException for any other
         * number, including negative ones.
         */
        public static LogSeverityLevel valueOf(final int value) {
            switch (value) {
            case 0:
                return LOG_INFO;
            case 1:
                return LOG_WARNING;
            case 2:
                return LOG_ERROR;
            case 3:
                return LOG_FATAL;
            case 4:
                return LOG_NONE;
            default:
                throw new IllegalArgumentException(Integer.toString(value));
            }
        }

        public static LogSeverityLevel[] values() {
            return _VALUES;
        }

        /**
         * Lets code that holds only an EnumType resolve a number to a LogSeverityLevel, with the
         * same exception for numbers that valueOf rejects.
         */
        @Override
		public EnumType getEnum(final int value) {
            return valueOf(value);
        }
    }
}
