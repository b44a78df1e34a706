/*
 * Starts, configures and stops a native-backed HTTP tunnel handler thread, and forwards agent
 * events to it. start() checks that the native library loaded, then pushes one settings blob per
 * network type (0, 2, 3, 4, 1) plus a frigate info string, starts the thread, and polls until a
 * local port is bound. Each blob is built by merging app-wide values (setGlobalSetting) with the
 * network's OptimizationPolicy (setOptimizationPolicySetting) and then serialized by flushSetting.
 * Settings, network and auth events later push fresh settings, headers or bypass flags to the
 * running handler. shutdown() drops the handler reference, so the handler calls need
 * start-to-shutdown order.
 */
package com.tm.sdk.proxy;

import android.text.TextUtils;

import com.albetor.android.matoid.service.mtunnel.Config;
import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.config.OptimizationPolicy;
import com.tm.sdk.model.ApplicationInformation;
import com.tm.sdk.model.Carrier;
import com.tm.sdk.model.GeneralState;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.SdkMode;
import com.tm.sdk.utils.Security;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CoreService
{
    private static final String TAG = "CoreService";
    /**
     * Result codes returned by start(): 0 success, 1 native library not loaded, 2 handler thread
     * died or the first wait was interrupted, 3 no port bound within the polling budget.
     */
    public static final int SERVICE_START_SUCCESS = 0;
    public static final int LOADLIBRARY_FAILED = 1;
    public static final int SERVICE_START_FAILED = 2;
    public static final int SERVICE_START_TIMEOUT = 3;
    /**
     * Timing values in milliseconds. Startup waits 10 ms, then polls in 50 ms slices; shutdown
     * waits up to 5000 ms for the thread to end.
     */
    private static final int START_TIME_TOTAL = 2000;
    private static final int START_TIME_INIT = 10;
    private static final int START_TIME_SLICE = 50;
    private static final int STOP_TIME_TOTAL = 5000;
    /**
     * Handler thread. It is created in the constructor and set to null by shutdown(), so one
     * instance serves a single start/shutdown cycle.
     */
    private HttpHandler httpHandler;

    public CoreService()
    {
        this.httpHandler = new HttpHandler();
    }

    public int start()
    {
        // If the native library did not load, return at once without pushing settings or starting
        // the thread.
        boolean libraryLoaded = HttpHandler.isLoadLibSucceed();
        if (!libraryLoaded)
        {
            return LOADLIBRARY_FAILED;
        }
        else
        {
            long start;
            long end;
            // Settings and frigate info are pushed synchronously (asyncSettings false) before the
            // thread starts. The logged time covers only the wait for the port bind.
            updateSettings(false);
            this.httpHandler.start();
            start = System.currentTimeMillis();
            int errorCode = waitForHttpHandlerStarted();
            end = System.currentTimeMillis();
            MatoLog.d(TAG, "service startup time used: " + (end - start));

            return errorCode;
        }
    }

    public int getPort()
    {
        // Reads the bound port from the native side. waitForHttpHandlerStarted treats a value
        // above 0 as a successful bind.
        return HttpHandler.getBindPortAction();
    }

    public void shutdown()
    {

        if (this.httpHandler != null)
        {
            // terminate() asks the thread to stop, and join waits up to 5000 ms. If the thread is
            // still alive after that, it is interrupted as a last resort. Nulling the field makes
            // later shutdown() and setHookLogState() calls no-ops.
            this.httpHandler.terminate();
            try
            {
                this.httpHandler.join(STOP_TIME_TOTAL);
            }
            catch (InterruptedException e)
            {
                MatoLog.w("CoreService", "httpHandler interrupted when join: " + e.getMessage());
                e.printStackTrace();
            }
            if (this.httpHandler.isAlive())
            {
                MatoLog.w("CoreService", "httpHandler teminate time used > 5000");
                this.httpHandler.interrupt();
            }
            this.httpHandler = null;
        }
    }

    public static void setSignal(int strength)
    {
        HttpHandler.setSignalStrength(strength);
    }

    public static void removeOriginalDestAddr(int socket)
    {
        HttpHandler.removeOriginalDestAddr(socket);
    }

    public static int getNDKVersion()
    {
        return HttpHandler.getNdkVersion();
    }

    public static int getHookVersion()
    {
        return HttpHandler.getWspxHookVersion();
    }

    /**
     * 获取MID
     *
     */
    public String getMatoId(String remoteAddress) {
        // Delegates to the native handler with an empty second argument and 0 as the third. It
        // needs a started, not yet shut down instance.
        return getHttpHandler().getMatoIdAction(remoteAddress, "", 0);
    }

    public String getAuthString(String matoId) {
        return getHttpHandler().getAuthStringAction(matoId);
    }

    protected HttpHandler getHttpHandler()
    {
        return this.httpHandler;
    }

    public void onSettinsChanged()
    {
        MatoLog.d(TAG, "onSettinsChanged");

        // Re-pushes every network's settings asynchronously, then resets tunnels with true.
        // onNetworkChanged resets with false instead.
        updateSettings(true);

        getHttpHandler().resetTunnelAction(true);
    }

    public void setHookLogState(int state)
    {
        if (this.httpHandler != null)
        {
            this.httpHandler.setHookLogState(state);
        }
    }

    public void setViaProxy(boolean viaProxy)
    {
        MatoLog.d(TAG, "setViaProxy: " + viaProxy);

        HttpHandler httpHandler = getHttpHandler();

        // The bypass rule in shouldByPassRemote overrides the caller. When it holds, the remote
        // server is bypassed even if viaProxy is true; otherwise bypass is simply the inverse of
        // viaProxy.
        if (shouldByPassRemote())
        {
            httpHandler.setByPassRemoteServer(true);
        }
        else
        {
            httpHandler.setByPassRemoteServer(!viaProxy);
        }
    }


    public void onAuthResult(int result)
    {
        getHttpHandler().on_auth_response(result);
    }

    public void onNetworkChanged()
    {
        MatoLog.d(TAG, "onNetworkChanged");

        // After a network change the tunnels are reset first. Headers are then rebuilt because
        // MATO-NET carries the current network name, and the via-proxy flag is re-applied, which
        // also re-checks the bypass rule.
        getHttpHandler().resetTunnelAction(false);
        resetCustomHeaders();

        setViaProxy(Agent.isViaProxy());
    }

    private void resetCustomHeaders()
    {
        String networkName = Agent.getNetworkType().getName();
        MaaConfig config = Agent.getMaaConfig();
        String[] customHeaders = getCustomHeaders(config, networkName);
        // The native call takes the array and its length separately. The debug block below only
        // builds a comma-joined string for logging.
        getHttpHandler().resetCustomHeadersAction(customHeaders, customHeaders.length);

        if (MatoConstant.DEBUG)
        {
            String customHeads = "";
            for (String s : customHeaders)
            {
                customHeads += s + ",";
            }

            if (MatoConstant.DEBUG) MatoLog.d(TAG, "resetCustomHeaders: " + customHeads);
        }
    }

    private void updateSettings(boolean asyncSettings)
    {
        MatoLog.d(TAG, "set settings to service, reset: " + asyncSettings);
        // Pushes network types 0, 2, 3, 4, 1 in that order, each as its own blob. A type whose
        // policy is null is logged and skipped without affecting the others.
        setSettingsAction(0, asyncSettings);
        setSettingsAction(2, asyncSettings);
        setSettingsAction(3, asyncSettings);
        setSettingsAction(4, asyncSettings);
        setSettingsAction(1, asyncSettings);

        // set frigate info
        setFrigateInfo();
    }

    /**
     * Builds a fresh Settings object per call. Global fields go in first, then policy fields, so
     * policy values win where both touch a field.
     */
    public void setSettingsAction(int networkType, boolean asyncSettings) {
        MaaConfig config = Agent.getMaaConfig();
        OptimizationPolicy policy = config.getOptimizationPolicy(networkType);
        if (policy == null) {
            MatoLog.e(TAG, "Invalid network type: " + networkType);
            return;
        }

        printSettingBegin(networkType);

        // Builds one settings blob for a network type and sends it through flushSetting.
        Config.Settings settings = new Config.Settings();
        setGlobalSetting(settings, config, networkType);
        setOptimizationPolicySetting(settings, config, policy);

        printSetting(policy, settings);

        flushSetting(settings, networkType, asyncSettings);
    }

    public void setFrigateInfo() {
        // Builds five fields joined by "_": token (max 32 chars), unique sign (max 32), package ID
        // (max 16), package name (max 64) and cached UDP peer host (max 64). Any empty or
        // unavailable field becomes "-". For example, in mode 0 with token "abc", no unique sign,
        // package "com.a" and no UDP host, the result is "abc_-_-_com.a_-".
        StringBuffer sb = new StringBuffer();

        // token
        String userToken = "";
        // The token source depends on the SDK mode: mode 0 reads the agent's user token, and any
        // other mode reads the proxy's token.
        if (SdkMode.getMode() == 0) {
            userToken = Agent.getUserToken();
        } else {
            userToken = Proxy.getWspxToken();
        }
        if (!TextUtils.isEmpty(userToken)) {
            if (userToken.length() > 32) {
                sb.append(userToken.substring(0, 32));
            } else {
                sb.append(userToken);
            }
        } else {
            sb.append("-");
        }

        sb.append("_");

        // UUID
        String uuid = Agent.getUniqueSign();
        if (!TextUtils.isEmpty(uuid)) {
            if (uuid.length() > 32) {
                sb.append(uuid.substring(0, 32));
            } else {
                sb.append(uuid);
            }
        } else {
            sb.append("-");
        }

        sb.append("_");

        // User Package ID
        String userPackageId = "";
        // Mode 0 always writes "-" for the package ID. Other modes write it only when a general
        // state exists and its ID is not -1.
        if (SdkMode.getMode() == 0) {
            sb.append("-");
        } else {
            GeneralState state = BusinessUtil.getGeneralState();
            if (state != null) {
                long packageID = state.getGeneralPackageID();
                if (packageID != -1) {
                    userPackageId = String.valueOf(packageID);
                    if (userPackageId.length() > 16) {
                        sb.append(userPackageId.substring(0, 16));
                    } else {
                        sb.append(userPackageId);
                    }
                } else {
                    sb.append("-");
                }
            } else {
                sb.append("-");
            }
        }

        sb.append("_");

        // appID
        String appID = Agent.getApplicationInformation().getPackageName();
        if (!TextUtils.isEmpty(appID)) {
            if (appID.length() > 64) {
                sb.append(appID.substring(0, 64));
            } else {
                sb.append(appID);
            }
        } else {
            sb.append("-");
        }

        sb.append("_");

        // Proxy ip
        String proxyIp = Agent.getMaaConfig().getCacheUdpPeerHost();
        if (TextUtils.isEmpty(proxyIp)) {
            sb.append("-");
        } else {
            if (proxyIp.length() > 64) {
                sb.append(proxyIp.substring(0, 64));
            } else {
                sb.append(proxyIp);
            }
        }

        getHttpHandler().setFrigateInfoAction(sb.toString());
    }

    private void flushSetting(Config.Settings settEngs, int networkType, boolean asyncSettings) {
        byte[] settings = null;
        try {
            // Serialization failures are caught as Throwable and logged. That network type then
            // gets no settings pushed, while the others still do.
            settings = settEngs.toByteString().toByteArray();
        } catch (Throwable e) {
            MatoLog.e(TAG, "Catch throwable when settingBuilder.toByteString: " + e.getMessage());
            return;
        }
        // Uses the field directly rather than getHttpHandler(), so it relies on a handler that has
        // not been shut down.
        httpHandler.setSettingsAction(settings, networkType, asyncSettings);
    }


    /**
     * Logging only. It returns at once unless DEBUG is set, so it never changes the settings.
     */
    private void printSetting(OptimizationPolicy policy, Config.Settings settings) {
        if (!MatoConstant.DEBUG) {
            return;
        }
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set workMode: " + settings.getWorkMode());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set appName: " + settings.getAppName());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set id: " + settings.getId());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set localIp: " + settings.getLocalIp());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set localPort: " + settings.getLocalPort());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set accesslog: " + settings.getAccessLog());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set httpReadTimeout: " + settings.getHttpReadTimeout());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set accessLogEnable: " + settings.getAccessLogEnable());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set useTmHost: " + settings.getUseTmHost());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set filteredUrlRegex: " + settings.getFilteredUrlRegex());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set allowedUrlRegex: " + settings.getAllowedUrlRegex());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set specialConnectRegex: " + settings.getSpecialTunnelRegex());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set compressBody: " + settings.getCompressBody());
        String customHeadersStr = "";
        for (int i = 0, len = settings.getCustomHttpHeaderCount(); i < len; ++i) {
            customHeadersStr += ", " + settings.getCustomHttpHeader(i);
        }
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set custom headers: " + customHeadersStr);
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set destHost: " + settings.getDestHost());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set destPort: " + settings.getDestPort());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set UDPHost: " + settings.getUdpDestHost());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set UDPPort: " + settings.getUdpDestPort());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set compressionType: " + settings.getCompressionType());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set bypassRemoteProxy: " + settings.getBypassRemoteProxy());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set forceGzip: " + settings.getForceGzip());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set force wsg decode: " + policy.isForceWsgDecode());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set useUdp: " + settings.getUseUdp());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set udpDataInterval: " + settings.getUdpDataInterval());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set useWsp: " + settings.getUseSpdy());
        if (settings.getUseSpdy()) {
            if (MatoConstant.DEBUG) MatoLog.d(TAG, "use wspVersion: " + settings.getSpdyVersion());
            if (MatoConstant.DEBUG) MatoLog.d(TAG, "use wspTunnelNum: " + settings.getNumSpdyTunnels());
        }

        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set useWebp: " + settings.getUseWebp());
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "set spdyInitWindow: " + settings.getSpdyInitWindow());

        if (MatoConstant.DEBUG) {
            if (MatoConstant.DEBUG) MatoLog.d(TAG, "debug.log enabled");
        }
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "-----------------END]");
        if (MatoConstant.DEBUG) MatoLog.d(TAG, "          ");
    }

    public void setGlobalSetting(Config.Settings setting, MaaConfig config, int networkType) {
        ApplicationInformation appInfo = Agent.getApplicationInformation();
        setting.setWorkMode(Config.WorkMode.SDK);
        setting.setAppName(appInfo.getPackageName());
        setting.setId(Agent.getDeviceInformation().getImei());
        setting.setLocalIp("127.0.0.1");
        setting.setLocalPort(8123);
        setting.setAccessLog(appInfo.getAccessLogPath());
        setting.setHttpReadTimeout(BaseConfig.getInstance().getHttpReadTimeout());
        setting.setAccessLogEnable(BaseConfig.getInstance().getAccessLogEnable());
        setting.setBypassGzip(config.getBypassGzip());
        setting.setFilteredUrlRegex(config.getFilteredUrlRegex());
        setting.setAllowedUrlRegex(config.getAllowedUrlRegex());
        setting.setSpecialTunnelRegex(config.getSpecialConnectRegex());
        setting.setCompressBody(config.isCompressBody());
        setting.setAuthKeyString(config.getAuthKey());
        setting.setAccessKeyString(config.getAccessKey());
        setting.setAccessSecretString(config.getAccessSecret());
        setting.setUseTmHost(config.getUseTmHost());
        setting.setDoWebHtmlAction(config.getDoWebHtmlAction());
        setting.setAccessSecretString(config.getAccessSecure());

        // The same header list that resetCustomHeaders sends on network changes, built for the
        // current network name.
        String[] customHeaders = getCustomHeaders(config, Agent.getNetworkType().getName());
        for (String header : customHeaders) {
            setting.addCustomHttpHeader(header);
        }

        for (int port : config.getIgnoredTcpPorts()) {
            setting.addIgnoredTcpPorts(Integer.valueOf(port));
        }

        for (int port : config.getIgnoredUdpPorts()) {
            setting.addIgnoredUdpPorts(Integer.valueOf(port));
        }

        setting.setUdpDataInterval(config.getUdpDataInterval());

        // Debug builds also enable info-level native logging into debug.log under the app path.
        if (MatoConstant.DEBUG) {
            setting.setDebugLogSeverityLevel(Config.LogSeverityLevel.LOG_INFO);
            setting.setDebugLogPath(appInfo.getAppPath() + File.separator + "debug.log");
        }
        setting.setAccessSecretString(config.getAccess());
    }


    /**
     * Returns header lines in "Name: value" form, in this order: MATO-NET, MATO-VERSION, optional
     * resolution, X-Maa-Alias (CRC32 of the package name's bytes), exif flag, optional prefetch
     * flag, optional package ID (mode 1), optional X-TOKEN, X-UUID and X-UEID (both passed through
     * DesUtil.mapEncryption), MATO-APP-ID, proxy address, and finally any raw header line from
     * BaseConfig.
     */
    private String[] getCustomHeaders(MaaConfig config, String networkName) {
        List<String> customHeaderList = new ArrayList<String>();

        String matoNet = MessageFormat.format("MATO-NET: {0},{1}", Carrier.getCarrier().getCode(), networkName);
        String matoVersion = MessageFormat.format("MATO-VERSION: {0},{1}", Agent.getVersion(), config.getServiceType());
        customHeaderList.add(matoNet);
        customHeaderList.add(matoVersion);

        String maaTerminalResolution = Agent.getDeviceInformation().getResolution();
        if (!TextUtils.isEmpty(maaTerminalResolution)) {
            customHeaderList.add("X-Maa-Terminal-Resolution: " + maaTerminalResolution);
        }
        String app_alias = Agent.getApplicationInformation().getPackageName();

        String maaAlias = Security.getCrc32(app_alias.getBytes());

        customHeaderList.add("X-Maa-Alias: " + maaAlias);

        // Inverts the config flag: deleteExif true sends "no", and false sends "yes".
        String reserveExif = "X-Maa-Reserve-Exif: " + (config.isDeleteExif() ? "no" : "yes");
        customHeaderList.add(reserveExif);

        if (config.isPrefetchControl()) {
            customHeaderList.add("X-Maa-Prefetching: ");
        }
        String token = "";
        // In mode 1 the token and package ID come from the general state; otherwise the token
        // comes from the saved user info. The package ID header is skipped when the ID is -1.
        if (SdkMode.getMode() == 1) {
            GeneralState state = BusinessUtil.getGeneralState();
            long packageId = state.getGeneralPackageID();
            if (packageId != -1) {
                customHeaderList.add("MATO-PACKAGE-ID: " + packageId);
            }
            token = BusinessUtil.getGeneralState().getGeneralToken();
        } else {
            token = Agent.getSavedState().getUserInfoToken();
        }

        if (!TextUtils.isEmpty(token)) {
            customHeaderList.add("X-TOKEN: " + token);
        }

        // 获取UUID
        String uuid = Agent.getUniqueSign();
        customHeaderList.add("X-UUID: " + DesUtil.mapEncryption(uuid));

        String appID = Agent.getApplicationInformation().getPackageName();
        customHeaderList.add("MATO-APP-ID: " + appID);

        // 获取Imei
        String imei = Agent.getDeviceInformation().getImei();
        customHeaderList.add("X-UEID: " + DesUtil.mapEncryption(imei));

        // 获取代理ip
        customHeaderList.add("MATO-PROXY-ADDRESS: " + config.getCachePeerHost());

        String customHearder = BaseConfig.getInstance().getCustomHeader();
        if (!TextUtils.isEmpty(customHearder)) {
            customHeaderList.add(customHearder);
        }
        return customHeaderList.toArray(new String[customHeaderList.size()]);
    }

    private Config.CompressionType getCompressionType(OptimizationPolicy policy) {
        // Compression policy 3 forces NONE. Any other value uses the policy's own compress type,
        // which the webp branch below may still override to NONE.
        if (policy.getCompressionPolicy() == 3) {
            return Config.CompressionType.NONE;
        } else {
            return policy.getCompressType();
        }
    }

    private void setOptimizationPolicySetting(Config.Settings setting, MaaConfig maaConfig, OptimizationPolicy policy) {
        setting.setDestHost(maaConfig.getCachePeerHost());
        setting.setDestPort(policy.getCachePeerPort());

        setting.setCompressionType(getCompressionType(policy));

        // Same bypass rule as setViaProxy. Without it, the policy's always-back-source flag
        // decides.
        if (shouldByPassRemote()) {
            setting.setBypassRemoteProxy(true);
        } else {
            setting.setBypassRemoteProxy(policy.isAlwaysBackSource());
        }

        setting.setForceGzip(policy.forceGzip());
        setting.setUseUdp(policy.isUseWmp());
        setting.setSpdyInitWindow(policy.getSpdyInitWindow());

        // With wsp enabled, SPDY3 is used with the policy's tunnel count; otherwise only
        // useSpdy=false is set.
        if (!policy.useWsp()) {
            setting.setUseSpdy(false);
        } else {
            setting.setUseSpdy(true);
            setting.setSpdyVersion(Config.SpdyVersion.SPDY3);
            setting.setNumSpdyTunnels(policy.getWspTunnelNum());
        }

        setting.setUdpDestHost(maaConfig.getCacheUdpPeerHost());
        setting.setUdpDestPort(policy.getCacheUDPPeerPort());

        // Compression policy 0 enables webp if the agent reports WEBP_ALL, or if the policy's
        // network type is 2. Otherwise webp is off and compression is forced to NONE. An
        // IOException here leaves the webp fields unset.
        if (policy.getCompressionPolicy() == 0) {
            try {
                Config.WebPSupportStatus webpSupportStatus = Agent.getWebpSupportStatus(policy.isForceWsgDecode());
                MatoLog.d(TAG, "webpsupport status is: " + webpSupportStatus.getValue());
                if (webpSupportStatus == Config.WebPSupportStatus.WEBP_ALL) {
                    setting.setUseWebp(true);
                    setting.setWebpSupportStatus(webpSupportStatus);
                } else {
                    if (policy.getNetworkType() == 2) {
                        setting.setUseWebp(true);
                        setting.setWebpSupportStatus(webpSupportStatus);
                    } else {
                        setting.setUseWebp(false);
                        setting.setCompressionType(Config.CompressionType.NONE);
                    }
                }
            } catch (IOException e) {
                MatoLog.e(TAG, "smart get webp support status error: " + e.getMessage());
                e.printStackTrace();
            }
        } else if (policy.getCompressionPolicy() == 1) {
            try {
                Config.WebPSupportStatus webpSupportStatus = Agent.getWebpSupportStatus(policy.isForceWsgDecode());
                setting.setUseWebp(true);
                setting.setWebpSupportStatus(webpSupportStatus);
            } catch (Exception e) {
                MatoLog.e(TAG, "wsg get webp support status error: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            setting.setUseWebp(false);
        }
    }

    private boolean shouldByPassRemote() {
        // Java binds && tighter than ||, so this reads: mode is 1 AND (general service status is 1
        // OR (access key null or empty AND force bypass is 1)). Outside mode 1 it is always false.
        return SdkMode.getMode() == 1
                && (BusinessUtil.getGeneralState().getGeneralServiceStatus() == 1 || (Agent.getMaaConfig().getAccessKey() == null || Agent.getMaaConfig().getAccessKey().length() <= 0) && BaseConfig.getInstance().getForceBypass() == 1);
    }

    private void printSettingBegin(int networkType) {
        // Debug-only section header. Network types 0 to 4 each get a label; other values log
        // nothing.
        if (MatoConstant.DEBUG) {
            switch (networkType) {
                case 0:
                    if (MatoConstant.DEBUG) MatoLog.d(TAG, "[---------NONE:3G SETTING");
                    break;
                case 1:
                    if (MatoConstant.DEBUG) MatoLog.d(TAG, "[---------WIFI SETTING");
                    break;
                case 2:
                    if (MatoConstant.DEBUG) MatoLog.d(TAG, "[---------2G SETTING");
                    break;
                case 3:
                    if (MatoConstant.DEBUG) MatoLog.d(TAG, "[---------3G SETTING");
                    break;
                case 4:
                    if (MatoConstant.DEBUG) MatoLog.d(TAG, "[---------4G SETTING");
            }
        }

    }

    private int waitForHttpHandlerStarted() {
        // The budget is 10 ms plus up to 40 slices of 50 ms, about 2010 ms in total. Each slice
        // uses join, which ends early if the thread dies, so a crash is noticed before the next
        // slice.
        int loopTime = 40;
        try {
            httpHandler.join(START_TIME_INIT);
        } catch (InterruptedException e) {
            MatoLog.getStackTraceString(e, "CoreService");
            // Only an interrupt during the first wait counts as failure. Interrupts inside the
            // loop are printed and polling goes on.
            return SERVICE_START_FAILED;
        }

        // started turns false once the handler thread has died
        boolean started = true;
        boolean available = false;
        for (int i = 0; i < loopTime; i++) {
            // The dead-thread check comes before the port check, so a thread that dies before
            // binding yields SERVICE_START_FAILED rather than a timeout.
            if (!httpHandler.isAlive()) {
                started = false;
                break;
            }

            if (HttpHandler.getBindPortAction() > 0) {
                started = true;
                available = true;
                MatoLog.d(TAG, "bind local port success");
                break;
            }

            try {
                httpHandler.join(START_TIME_SLICE);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // started false means the thread died. started true with available false means all 40
        // slices passed without a bound port.
        if (!started) {
            return SERVICE_START_FAILED;
        } else if (!available) {
            return SERVICE_START_TIMEOUT;
        } else {
            return SERVICE_START_SUCCESS;
        }
    }

    /**
     * 检测是否加载so库
     */
    public boolean isLoadLibSucceed() {
        return HttpHandler.isLoadLibSucceed();
    }
}
