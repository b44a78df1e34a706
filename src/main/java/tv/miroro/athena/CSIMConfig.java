/*
 * Holds connection, client identity and service settings, and is created only through the nested
 * Builder, whose setters each store one value and return the builder for chaining. build() copies
 * every builder field into a new config. The HTTP executor and bridge are passed through
 * Utils.checkNotNull, while the other fields are taken as given and may stay null, or 0 for the
 * port.
 */
package tv.miroro.athena;

import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.toolkit.http.IMHttpExecutor;
import tv.miroro.im.client.config.ImMessageSigner;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.zues.utils.Utils;

public class CSIMConfig {

    /**
     * Host, port, token, bridge, logger and signer are package-private, readable only within
     * tv.miroro.athena; the remaining fields are public.
     */
    String serverHost;
    /**
     * Stays 0 if setServerPort is never called.
     */
    int serverPort;
    String accessToken;
    public String deviceId;
    public String appVersion;
    public String channel;
    public String region;
    public String language;
    public IMHttpExecutor httpExecutor;
    IMBridge bridge;
    ImLogger logger;
    ImMessageSigner messageSigner;

    /**
     * Private, so instances come only from Builder.build. Values are copied field by field, so
     * later setter calls on the builder don't change an already built config.
     */
    private CSIMConfig(Builder builder) {
        this.serverHost = builder.serverHost;
        this.serverPort = builder.serverPort;
        this.accessToken = builder.accessToken;
        this.deviceId = builder.deviceId;
        this.appVersion = builder.appVersion;
        this.channel = builder.channel;
        this.region = builder.region;
        this.language = builder.language;
        // Only these two fields go through Utils.checkNotNull, and each is checked in this order,
        // executor before bridge.
        this.httpExecutor = Utils.checkNotNull(builder.httpExecutor);
        this.bridge = Utils.checkNotNull(builder.bridge);
        this.logger = builder.logger;
        this.messageSigner = builder.messageSigner;
    }

    /**
     * build can be called repeatedly; each call makes a new config from the builder's current
     * values.
     */
    public static class Builder {
        private String serverHost;
        private int serverPort;
        private String accessToken;
        private String deviceId;
        private String appVersion;
        private String channel;
        private String region;
        private String language;
        private IMHttpExecutor httpExecutor;
        private IMBridge bridge;
        private ImLogger logger;
        private ImMessageSigner messageSigner;

        public Builder setServerHost(String serverHost) {
            this.serverHost = serverHost;
            return this;
        }

        public Builder setServerPort(int serverPort) {
            this.serverPort = serverPort;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setHttpExecutor(IMHttpExecutor httpExecutor) {
            this.httpExecutor = httpExecutor;
            return this;
        }

        public Builder setBridge(IMBridge bridge) {
            this.bridge = bridge;
            return this;
        }

        public Builder setLogger(ImLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setMessageSigner(ImMessageSigner messageSigner) {
            this.messageSigner = messageSigner;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public CSIMConfig build() {
            return new CSIMConfig(this);
        }
    }

}
