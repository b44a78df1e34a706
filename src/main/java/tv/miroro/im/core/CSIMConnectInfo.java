/*
 * Carries the values that ChatManager.connect2 needs to open an IM session, built through the
 * nested Builder.
 */
package tv.miroro.im.core;

import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.im.client.ClientInfoFetcher;
import tv.miroro.im.core.toolkit.bridge.NormalChatBridge;
import tv.miroro.im.core.toolkit.bridge.PlayBridge;

public class CSIMConnectInfo {
    /**
     * The fields are package-private so ChatManager reads them directly. Any field not set on the
     * Builder stays null, and connect2 null-checks only the two bridges.
     */
    ClientInfoFetcher clientInfoFetcher;
    IMUserInfo userInfo;

    PlayBridge playBridge;
    NormalChatBridge normalChatBridge;

    /**
     * Copies the builder's fields once, so later setter calls on the same Builder don't change an
     * object already built.
     */
    private CSIMConnectInfo(Builder builder) {
        clientInfoFetcher = builder.clientInfoFetcher;
        userInfo = builder.userInfo;
        playBridge = builder.playBridge;
        normalChatBridge = builder.normalChatBridge;
    }

    public static class Builder {
        ClientInfoFetcher clientInfoFetcher;
        IMUserInfo userInfo;

        PlayBridge playBridge;
        NormalChatBridge normalChatBridge;

        public Builder setClientInfoFetcher(ClientInfoFetcher clientInfoFetcher) {
            this.clientInfoFetcher = clientInfoFetcher;
            return this;
        }

        public Builder setUserInfo(IMUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setPlayBridge(PlayBridge playBridge) {
            this.playBridge = playBridge;
            return this;
        }

        public Builder setNormalChatBridge(NormalChatBridge normalChatBridge) {
            this.normalChatBridge = normalChatBridge;
            return this;
        }

        /**
         * Each call returns a new object, so the Builder can be reused.
         */
        public CSIMConnectInfo build() {
            return new CSIMConnectInfo(this);
        }
    }
}
