/*
 * Mutable settings holder for the IM layer: each setter stores one value and returns the same
 * object so that calls can be chained, and each getter returns what was stored. Nothing is
 * validated or defaulted, so an unset host, key, user id or bridge reads as null and the session
 * type reads as 0.
 */
package tv.miroro.im.core;

import tv.miroro.athena.toolkit.bridge.IMBridge;

public class ImConfig {

    private IMBridge bridge;

    private String userId;
    private int sessionType;

    private String serverHost;
    private String httpHost;
    private String wsHost;
    private String appKey;

    /**
     * Returning this lets a config be built in one expression, e.g. new
     * ImConfig().setUserId(id).setWsHost(host).
     */
    public ImConfig setBridge(IMBridge bridge) {
        this.bridge = bridge;
        return this;
    }

    public ImConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ImConfig setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public ImConfig setServerHost(String serverHost) {
        this.serverHost = serverHost;
        return this;
    }

    public ImConfig setHttpHost(String httpHost) {
        this.httpHost = httpHost;
        return this;
    }

    public ImConfig setWsHost(String wsHost) {
        this.wsHost = wsHost;
        return this;
    }

    public IMBridge getBridge() {
        return bridge;
    }

    public String getUserId() {
        return userId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getHttpHost() {
        return httpHost;
    }

    public String getWsHost() {
        return wsHost;
    }

    public String getAppKey() {
        return appKey;
    }

    public ImConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

}
