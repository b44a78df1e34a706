/*
 * Pairs a ClientInfoFetcher with an IMUserInfo, set through a chained Builder whose build() copies
 * both into a new instance. Either may be left null, and both are package-private, readable only
 * within tv.miroro.athena.
 */
package tv.miroro.athena;

import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.im.client.ClientInfoFetcher;

public class CSIMConnectInfo {

    ClientInfoFetcher clientInfoFetcher;
    IMUserInfo userInfo;

    private CSIMConnectInfo(Builder builder) {
        this.clientInfoFetcher = builder.clientInfoFetcher;
        this.userInfo = builder.userInfo;
    }

    public static class Builder {

        ClientInfoFetcher clientInfoFetcher;
        IMUserInfo userInfo;

        public Builder setClientInfoFetcher(ClientInfoFetcher fetcher) {
            this.clientInfoFetcher = fetcher;
            return this;
        }

        public Builder setUserInfo(IMUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public CSIMConnectInfo build() {
            return new CSIMConnectInfo(this);
        }
    }
}
