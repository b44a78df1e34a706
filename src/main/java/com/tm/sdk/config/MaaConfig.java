/*
 * Holds settings parsed from JSON, with defaults set in the field initialisers and the
 * constructor. MaaConfigParser fills either a new instance through parseFromJson or this one
 * through reconfiguration. Per-network optimisation policies sit in a SparseArray keyed 1 to 4,
 * and key 3 serves any other key. TCP cache peer hosts form a list walked round-robin by
 * setCurrentCachePeerHost, which advances currentHostIndex. getCurrentHostState and
 * getCachePeerCheckIndex read that index, so they describe the host picked last. UDP peers always
 * use the first list entry. Both kinds fall back to Proxy's default host when their list is null
 * or empty.
 */
package com.tm.sdk.config;

import android.util.SparseArray;

import com.tm.sdk.proxy.Agent;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.SdkMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MaaConfig {

    private static final String TAG = "MaaConfig";

    private long expiredTime = 0;

    private int serviceType = 2;

    private boolean showToast = false;

    private String filteredUrlRegex = "(ias|ds|micro|tds).server.sdkvendor.example";

    private String allowedUrlRegex = "";

    private int bypassGzip = 1;

    private boolean deleteExif = true;

    private String packageSuffix = "";

    private String specialConnectRegex = "";

    private boolean prefetchControl = false;

    private boolean enableSDK = true;

    private boolean compressBody = true;

    private final ProbePolicy probePolicy = new ProbePolicy();

    private String authKey = "";

    private int authInterval = 60;

    private String accessKey = "";

    private String accessSecure = "";

    private String access = "";

    private String accessSecret = "";

    private String accessKeyTimeout = "300";

    private int doWebHtmlAction = 0;

    private int useTmHost = 0;

    private int timeOut = 5;

    private int[] ignoredTcpPorts = new int[0];

    private int[] ignoredUdpPorts = new int[0];

    private List<String> cachePeerList = new ArrayList<>();
    private List<String> cacheUdpPeerList = new ArrayList<>();

    private int currentHostIndex = 0;

    private int enableDebugLog = 0;

    /**
     * Starts at the proxy default until a host list is set.
     */
    private String cachePeerHost = Proxy.getDefaultProxyHost();

    private String cacheUdpPeerHost = Proxy.getDefaultProxyHost();

    private int udpDataInterval = 300;

    private final SparseArray<OptimizationPolicy> optimizationPolicys = new SparseArray<>();

    private int wspxStatus = -1;

    public MaaConfig() {
        // 按网络类型（getSimpleType 的取值）配置优化策略
        optimizationPolicys.put(1, new OptimizationPolicy(1));
        // Type 1 always goes back to source. Types 2 to 4 keep OptimizationPolicy's own setting
        // unless the flag below is set.
        getOptimizationPolicy(1).setAlwaysBackSource(true);
        optimizationPolicys.put(2, new OptimizationPolicy(2));
        optimizationPolicys.put(3, new OptimizationPolicy(3));
        optimizationPolicys.put(4, new OptimizationPolicy(4));

        // When this MatoConstant flag is set, types 2 to 4 are turned off explicitly, so only type
        // 1 goes back to source whatever the policy's own default is.
        if (MatoConstant.isGaoDe) {
            getOptimizationPolicy(2).setAlwaysBackSource(false);
            getOptimizationPolicy(3).setAlwaysBackSource(false);
            getOptimizationPolicy(4).setAlwaysBackSource(false);
        }
    }

    /**
     * Always returns an instance: if the parser reports failure, the instance is still returned
     * and only a debug line is logged.
     */
    public static MaaConfig parseFromJson(String jsonString) {
        MaaConfig config = new MaaConfig();

        if (!MaaConfigParser.execute(config, jsonString)) {
            MatoLog.d(TAG, "parse configuration failed, Use default");
        }

        return config;
    }

    public boolean reconfiguration(String jsonString) {
        // Applies the parser to this existing instance and passes its success flag back.
        return MaaConfigParser.execute(this, jsonString);
    }

    public ProbePolicy getProbePolicy() {
        return probePolicy;
    }


    /**
     * Keys 1 to 4 each have their own entry. Any other key, such as 0 or 5, gets the type 3
     * policy, and nothing in this class removes entries, so the result is not null.
     */
    public OptimizationPolicy getOptimizationPolicy(int ConnectionType) {
        OptimizationPolicy policy = optimizationPolicys.get(ConnectionType);
        return policy == null ? optimizationPolicys.get(3) : policy;
    }

    public OptimizationPolicy getCurrentOptimizationPolicy() {
        // Looks the policy up by the network's current simple type, so the result can change
        // between calls as the network changes.
        return getOptimizationPolicy(Agent.getNetworkType().getSimpleType());
    }


    public void onViaProxyChanged(boolean v) {

    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public String getFilteredUrlRegex() {
        return filteredUrlRegex;
    }

    public void setFilteredUrlRegex(String filteredUrlRegex) {
        this.filteredUrlRegex = filteredUrlRegex;
    }

    public String getAllowedUrlRegex() {
        return allowedUrlRegex;
    }

    public void setAllowedUrlRegex(String allowedUrlRegex) {
        this.allowedUrlRegex = allowedUrlRegex;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through
     * getIgnoredTcpPorts.
     */
    public void setIgnoredTcpPorts(int[] ignoredTcpPorts) {
        this.ignoredTcpPorts = ignoredTcpPorts;
    }

    public int[] getIgnoredTcpPorts() {
        return this.ignoredTcpPorts;
    }

    public void setIgnoredUdpPorts(int[] ignoredUdpPorts) {
        this.ignoredUdpPorts = ignoredUdpPorts;
    }

    public int[] getIgnoredUdpPorts() {
        return this.ignoredUdpPorts;
    }

    public int getBypassGzip() {
        return bypassGzip;
    }

    public void setBypassGzip(int bypassGzip) {
        this.bypassGzip = bypassGzip;
    }

    public boolean isDeleteExif() {
        return deleteExif;
    }

    public void setDeleteExif(boolean deleteExif) {
        this.deleteExif = deleteExif;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getPackageSuffix() {
        return packageSuffix;
    }

    public void setPackageSuffix(String packageSuffix) {
        this.packageSuffix = packageSuffix;
    }

    public String getSpecialConnectRegex() {
        return specialConnectRegex;
    }

    public void setSpecialConnectRegex(String specialConnectRegex) {
        this.specialConnectRegex = specialConnectRegex;
    }

    public boolean isPrefetchControl() {
        return prefetchControl;
    }

    public void setPrefetchControl(boolean prefetchControl) {
        this.prefetchControl = prefetchControl;
    }

    public boolean isEnableSDK() {
        return enableSDK;
    }

    public void setEnableSDK(boolean enableSDK) {
        this.enableSDK = enableSDK;
    }

    public boolean isCompressBody() {
        return compressBody;
    }

    public void setCompressBody(boolean compressBody) {
        this.compressBody = compressBody;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKeyTimeout() {
        return accessKeyTimeout;
    }

    public void setAccessKeyTimeout(String accessKeyTimeout) {
        this.accessKeyTimeout = accessKeyTimeout;
    }

    public int getAuthInterval() {
        return authInterval;
    }

    public void setAuthInterval(int authInterval) {
        // Zero or negative values are ignored and the previous interval (60 at first) stays.
        if (authInterval > 0)
            this.authInterval = authInterval;
    }

    public int getDoWebHtmlAction() {
        return doWebHtmlAction;
    }

    public void setDoWebHtmlAction(int doWebHtmlAction) {
        this.doWebHtmlAction = doWebHtmlAction;
    }

    public int getUseTmHost() {
        return useTmHost;
    }

    public void setUseTmHost(int useTmHost) {
        this.useTmHost = useTmHost;
    }

    public void setTimeOut(int mTimeOut) {
        // Zero or negative falls back to 10, not to the field's initial 5.
        if (mTimeOut > 0) {
            this.timeOut = mTimeOut;
        } else {
            this.timeOut = 10;
        }
    }

    public int getTimeOut() {
        return this.timeOut;
    }

    public void setUdpDataInterval(int udpDataInterval) {
        // Zero or negative falls back to 300, the same as the initial value.
        if (udpDataInterval > 0) {
            this.udpDataInterval = udpDataInterval;
        } else {
            this.udpDataInterval = 300;
        }
    }

    public int getUdpDataInterval() {
        return this.udpDataInterval;
    }

    public void setEnableDebugLog(int enableDebugLog) {
        this.enableDebugLog = enableDebugLog;
    }

    public int getEnableDebugLog() {
        return this.enableDebugLog;
    }

    public void setCachePeerHostList(List<String> cacheHostList) {
        // The index is reset first so a new list starts at its first entry. After a non-empty list
        // the index is 1; after a null or empty one it stays 0 and the default host applies.
        this.currentHostIndex = 0;
        this.cachePeerList = cacheHostList;
        setCurrentCachePeerHost();
    }

    public void setCacheUdpPeerHostList(List<String> cacheUdpPeerList) {
        // No index is kept here, unlike the TCP list.
        this.cacheUdpPeerList = cacheUdpPeerList;
        setCurrentCacheUdpPeerHost();
    }

    public String getCachePeerHost() {
        return this.cachePeerHost;
    }

    public String getCacheUdpPeerHost() {
        return this.cacheUdpPeerHost;
    }

    /**
     * Round-robin pick: take the entry at currentHostIndex, then advance. With three hosts,
     * successive calls give entries 0, 1 and 2, then 0 again, because index 3 is reset before use.
     */
    public void setCurrentCachePeerHost() {
        try {
            if (this.cachePeerList != null && this.cachePeerList.size() > 0) {
                // An index past the end or below zero is reset to 0, which is what makes the walk
                // cyclic.
                if (this.currentHostIndex >= this.cachePeerList.size() || this.currentHostIndex < 0) {
                    this.currentHostIndex = 0;
                }
                cachePeerHost = this.cachePeerList.get(this.currentHostIndex);
                this.currentHostIndex += 1;
            } else {
                this.cachePeerHost = Proxy.getDefaultProxyHost();
            }
        } catch (Exception e) {
            if (cachePeerList != null && cachePeerList.size() > 0) {
                this.cachePeerHost = this.cachePeerList.get(0);
                currentHostIndex = 1;
            } else {
                this.cachePeerHost = Proxy.getDefaultProxyHost();
            }
        }
    }

    private void setCurrentCacheUdpPeerHost() {
        if (this.cacheUdpPeerList != null && this.cacheUdpPeerList.size() > 0) {
            this.cacheUdpPeerHost = this.cacheUdpPeerList.get(0);
        } else {
            this.cacheUdpPeerHost = Proxy.getDefaultProxyHost();
        }
    }

    /*
     * 返回0，检测对应currentHostIndex对应的host
     * 返回1，检测默认的host
     */
    public int getCurrentHostState() {
        try {
            // With two hosts, the first pick leaves the index at 1 and this returns 0. The second
            // pick leaves it at 2, and this returns 1 until the walk wraps.
            return (this.cachePeerList != null && this.cachePeerList.size() > 0 && this.currentHostIndex < this.cachePeerList.size()) ? 0 : 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCachePeerCheckIndex() {
        // Position of the host picked last, scaled by requestCount. With requestCount 3 and the
        // second host in use (index 2), it returns (2 - 1) * 3 = 3. A null or empty list gives 0.
        final int requestCount = BaseConfig.getInstance().getRequestCount();
        try {
            return (this.cachePeerList != null && this.cachePeerList.size() > 0) ? (this.currentHostIndex - 1) * requestCount : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public List<String> getCachePeerList() {
        return this.cachePeerList;
    }

    /**
     * A non-default host array replaces the list. Otherwise, only in SDK mode 1, the general
     * state's default hosts are used, or the list is set to null so the proxy default host
     * applies. In other modes a missing or default array leaves the current list and index as they
     * are.
     */
    public static void parserCachePeerHostPub(JSONArray hostsArray, MaaConfig config) {
        if (config == null) {
            return;
        }

        if (hostsArray != null && hostsArray.length() > 0 && !isDefaultConfigCachePeerHost(hostsArray)) {  // 存在且 非默认的host
            config.setCachePeerHostList(MaaConfigParser.fromJSONArray(hostsArray));
        }
        else if (SdkMode.getMode() == 1) {
            // general中，给出默认配置的host
            JSONArray defaultHostArray = BusinessUtil.getGeneralState().getGeneralDefaultHostArray();
            if (defaultHostArray != null && defaultHostArray.length() > 0) {
                config.setCachePeerHostList(MaaConfigParser.fromJSONArray(defaultHostArray));
            }
            else {
                config.setCachePeerHostList(null);
            }
        }
    }

    /**
     * Null or empty arrays set the UDP list to null, so the proxy default host is used.
     */
    public static void parseCacheUdpPeerHosts(JSONArray hostsArray, MaaConfig config) {
        if (config == null) {
            return;
        }

        if (hostsArray != null && hostsArray.length() > 0) {  // 存在
            config.setCacheUdpPeerHostList(MaaConfigParser.fromJSONArray(hostsArray));
        }else {
            config.setCacheUdpPeerHostList(null);
        }
    }

    private static boolean isDefaultConfigCachePeerHost(JSONArray hostsArray) {
        // A one-element array counts as default when its JSON text contains
        // MatoConstant.DEFAULT_HOST anywhere, so a substring match is enough. Longer arrays never
        // count as default.
        return hostsArray.length() == 1 && hostsArray.toString().contains(MatoConstant.DEFAULT_HOST);
    }

    public int getWspxStatus() {
        return wspxStatus;
    }

    public void setWspxStatus(int wspxStatus) {
        this.wspxStatus = wspxStatus;
    }

    public String getAccessSecure() {
        return accessSecure;
    }

    public void setAccessSecure(String accessSecure) {
        this.accessSecure = accessSecure;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }
}
