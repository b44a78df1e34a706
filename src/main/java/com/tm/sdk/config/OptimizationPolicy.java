/*
 * Holds tunnel, compression and cache settings for one network type, which is fixed at
 * construction; all other fields change through plain setters. MaaConfigParser writes only the two
 * cache ports, useHostSuffix and alwaysBackSource from JSON. The int protocol code drives both
 * getWspTunnelNum and useWsp, and useWsp is true exactly when the tunnel count is nonzero.
 */
package com.tm.sdk.config;

import com.albetor.android.matoid.service.mtunnel.Config;
import com.tm.sdk.utils.MatoConstant;

public class OptimizationPolicy {

    /**
     * 开启HTTP协议
     */
    public static final int PROTOCOL_HTTP = 0;

    /**
     * 开启WSP1.0协议
     */
    public static final int PROTOCOL_WSP1 = 1;

    /**
     * 开启WSP3.0协议
     */
    public static final int PROTOCOL_WSP3 = 2;

    /**
     * 开启WSP5.0协议
     */
    public static final int PROTOCOL_WSP5 = 3;

    /**
     * 智能压缩
     */
    public static final int COMPRESSION_POLICY_SMART = 0;

    /**
     * WSG压缩
     */
    public static final int COMPRESSION_POLICY_WSG = 1;

    /**
     * 一般压缩
     */
    public static final int COMPRESSION_POLICY_NORMAL = 2;

    /**
     * 不进行压缩
     */
    public static final int COMPRESSION_POLICY_NONE = 3;

    // 压缩策略
    private int compressionPolicy = MatoConstant.isGaoDe ? COMPRESSION_POLICY_NONE : COMPRESSION_POLICY_NORMAL;

    /**
     * 当前使用哪个优化协议
     */
    private int protocol = PROTOCOL_HTTP;

    /**
     * 内容压缩类型
     */
    private Config.CompressionType compressType = Config.CompressionType.LOW;

    /**
     * 网络类型
     */
    private final int networkType;

    /**
     * Default TCP cache peer port; the cachePeerPort key in a network's JSON sub-object overrides
     * it.
     */
    private int cachePeerPort = 39900;

    /**
     * Default UDP cache peer port; overridden by the cacheUDPPeerPort key.
     */
    private int cacheUDPPeerPort = 39901;

    /**
     * 强制压缩
     */
    private boolean forceGzip = false;

    /**
     * 强制解压缩
     */
    private boolean forceWsgDecode = false;

    private boolean useHostSuffix = false;

    /**
     * 始终回源
     */
    private boolean alwaysBackSource = false;

    /**
     * Not read from JSON by the parser; it changes only through setUseWmp.
     */
    private boolean useWmp = false;
    /**
     * spdy特有的initialWindowSize控制值
     */
    private int spdyInitWindow = 16;


    /**
     * 构造函数
     *
     * @param networkType 网络类型
     */
    public OptimizationPolicy(int networkType) {
        // networkType is final, so a policy object stays tied to one network for its lifetime.
        this.networkType = networkType;
    }

    public boolean isAlwaysBackSource() {
        return alwaysBackSource;
    }

    public void setAlwaysBackSource(boolean alwaysBackSource) {
        this.alwaysBackSource = alwaysBackSource;
    }


    public boolean isForceWsgDecode() {
        return forceWsgDecode;
    }

    public void setForceWsgDecode(boolean forceWsgDecode) {
        this.forceWsgDecode = forceWsgDecode;
    }

    public int getProtocol() {
        return protocol;
    }

    /**
     * No range check: any int is stored, and an unrecognised code behaves like PROTOCOL_HTTP in
     * getWspTunnelNum and useWsp.
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * 获取WspTunnel个数
     *
     * @return 隧道个数，非WSP协议时为0
     */
    public int getWspTunnelNum() {
        // PROTOCOL_HTTP and any unrecognised code fall to the default and give 0 tunnels.
        switch (getProtocol()) {
            case OptimizationPolicy.PROTOCOL_WSP1:
                return 1;
            case OptimizationPolicy.PROTOCOL_WSP3:
                return 3;
            case OptimizationPolicy.PROTOCOL_WSP5:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * 是否使用WSPX协议
     *
     * @return 是否为WSP协议
     */
    public boolean useWsp() {
        // Lists the same three protocols that getWspTunnelNum maps to nonzero counts, so adding a
        // protocol means updating both switches.
        switch (getProtocol()) {
            case PROTOCOL_WSP1:
            case PROTOCOL_WSP3:
            case PROTOCOL_WSP5:
                return true;
            default:
                return false;
        }
    }

    public Config.CompressionType getCompressType() {
        return compressType;
    }

    public void setCompressType(int compressType) {
        // Converts the int through Config.CompressionType.valueOf and delegates to the enum
        // overload.
        setCompressType(Config.CompressionType.valueOf(compressType));
    }

    public void setCompressType(Config.CompressionType compressType) {
        this.compressType = compressType;
    }

    public int getCachePeerPort() {
        return cachePeerPort;
    }

    public void setCachePeerPort(int cachePeerPort) {
        this.cachePeerPort = cachePeerPort;
    }

    public int getCacheUDPPeerPort() {
        return cacheUDPPeerPort;
    }

    public void setCacheUDPPeerPort(int cacheUDPPeerPort) {
        this.cacheUDPPeerPort = cacheUDPPeerPort;
    }

    /**
     * Getter named without an is prefix; the flag is false until setForceGzip changes it.
     */
    public boolean forceGzip() {
        return forceGzip;
    }

    public void setForceGzip(boolean forceGzip) {
        this.forceGzip = forceGzip;
    }

    /**
     * Initial value depends on MatoConstant.isGaoDe: COMPRESSION_POLICY_NONE when it is true,
     * COMPRESSION_POLICY_NORMAL otherwise.
     */
    public int getCompressionPolicy() {
        return compressionPolicy;
    }

    public void setCompressionPolicy(int compressionPolicy) {
        this.compressionPolicy = compressionPolicy;
    }

    public void setUseHostSuffix(boolean useHostSuffix) {
        this.useHostSuffix = useHostSuffix;
    }

    public boolean isUseHostSuffix() {
        return useHostSuffix;
    }

    public boolean isUseWmp() {
        return useWmp;
    }

    public void setUseWmp(boolean useWmp) {
        this.useWmp = useWmp;
    }

    /**
     * Starts at 16 and is stored and returned unchanged, with no range check.
     */
    public int getSpdyInitWindow() {
        return spdyInitWindow;
    }

    public void setSpdyInitWindow(int spdyInitWindow) {
        this.spdyInitWindow = spdyInitWindow;
    }

    public int getNetworkType() {
        return networkType;
    }

}
