package com.tm.sdk.config;

import android.text.TextUtils;

import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfig {
    private static final String TAG = "BaseConfig";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BaseConfig mSingleton = null;

    private int httpReadTimeout = -1;

    private int protocolTimeOut = -1;

    private String debugLogReportUrl = "";

    private int flowInterval = 0;

    private int accessLogEnable = 0;

    private String crashLogReportUrl = "";

    private int crashClear = -1;

    private int requestCount = 3;

    private int normalTimer = 600;

    private int abnormalTimer = 60;

    private int detectTimeout = 5;

    private String customHeader = "";

    private int compatibleStatus = 0;

    private String dsHost = MatoConstant.BASE_URL;

    private String pmsHost = MatoConstant.PMS_HOST;

    private String authMicroHost = MatoConstant.AUTHMICRO_HOST;

    private int xiaowoAutoAuth = 0;

    private int apSwitch = 0;

    private String apHost = MatoConstant.APMICRO_HOST;

    private int apTimeInterval = 24; // 单位:小时

    private LogPolicy logPolicy = new LogPolicy();

    private int baseInterval = 0; //单位:分钟
    
    /**
     * Unlike the other fields, this goes back to 0 on every merge whose JSON lacks the key.
     */
    private int forceBypass = 0;

    private BaseConfig() {
    }

    /**
     * 获取 {@code BaseConfig} 单实例
     */
    public static BaseConfig getInstance() {
        // The first check skips the lock once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from each building an instance.
        if (mSingleton == null) {
            synchronized (BaseConfig.class) {
                if (mSingleton == null) {
                    mSingleton = new BaseConfig();
                }
            }
        }
        return mSingleton;
    }


    /**
     * 解析得到 {@code BaseConfig}
     */
    public static void parseFromJson(String jsonString) {
        // Failure only logs. The merge returns before writing any field, so current values (the
        // defaults on a first call) stay in place.
        if (!execute(jsonString)) {
            MatoLog.d(TAG, "parse base configuration failed, Use default");
        }
    }

    /**
     * Runs the same merge as parseFromJson but reports the outcome to the caller.
     */
    public boolean reconfiguration(String jsonString) {
        return execute(jsonString);
    }

    /**
     * Only null, empty or unparsable text returns false. Once the text parses as an object, the
     * method returns true even if no key in it is recognised.
     */
    private static boolean execute(String jsonString) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            MatoLog.e(TAG, "failed to create JSONObject: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        BaseConfig config = BaseConfig.getInstance();
        // optInt returns the current value when the key is missing or cannot be read as a number,
        // so each key acts as a separate partial update.
        int httpReadTimeout = jsonObject.optInt("httpReadTimeout", config.getHttpReadTimeout());
        config.setHttpReadTimeout(httpReadTimeout);

        int protocolTimeOut = jsonObject.optInt("protocolTimeOut", config.getProtocolTimeOut());
        config.setProtocolTimeOut(protocolTimeOut);

        String debugLogReportUrl =
                jsonObject.optString("debugLogReportUrl", config.getDebugLogReportUrl());
        config.setDebugLogReportUrl(debugLogReportUrl);

        int flowInterval = jsonObject.optInt("flowInterval", config.getFlowInterval());
        config.setFlowInterval(flowInterval);

        int accessLogEnable = jsonObject.optInt("accessLogEnable", config.getAccessLogEnable());
        config.setAccessLogEnable(accessLogEnable);

        String crashLogReportUrl =
                jsonObject.optString("crashLogReportUrl", config.getCrashLogReportUrl());
        config.setCrashLogReportUrl(crashLogReportUrl);

        int crashClear = jsonObject.optInt("crashClear", config.getCrashClear());
        config.setCrashClear(crashClear);

        int requestCount = jsonObject.optInt("requestCount", config.getRequestCount());
        config.setRequestCount(requestCount);

        int normalTimer = jsonObject.optInt("normalTimer", config.getNormalTimer());
        config.setNormalTimer(normalTimer);

        int abnormalTimer = jsonObject.optInt("abnormalTimer", config.getAbnormalTimer());
        config.setAbnormalTimer(abnormalTimer);

        int detectTimeout = jsonObject.optInt("detectTimeout", config.getDetectTimeout());
        config.setDetectTimeout(detectTimeout);

        String customHeader = jsonObject.optString("customHeader", config.getCustomHeader());
        config.setCustomHeader(customHeader);

        int compatibleStatus = jsonObject.optInt("compatibleStatus", config.getCompatibleStatus());
        config.setCompatibleStatus(compatibleStatus);

        // 默认值取原始的分钟数，而不是换算后的毫秒数
        int baseInterval = jsonObject.optInt("baseInterval", config.baseInterval);
        // Stored as minutes, e.g. 30 here makes getBaseInterval return 1,800,000.
        config.setBaseInterval(baseInterval);
        
        // The fallback is 0 rather than the current value, so a merge without forceBypass turns it
        // off again.
        int xiaowoForceBypass = jsonObject.optInt("forceBypass", 0);
        config.setForceBypass(xiaowoForceBypass);

        String dsHost = jsonObject.optString("dsHost", config.getDsHost());
        if (dsHost.length() > 0 && dsHost.charAt(dsHost.length() - 1) == '/') {
            dsHost = dsHost.substring(0, dsHost.length() - 1);
        }
        if (dsHost.startsWith("http://") || dsHost.startsWith("https://")) {
            config.setDsHost(dsHost);
        }

        // Same trim-one-slash and scheme rule as dsHost.
        String pmsHost = jsonObject.optString("pmsHost", config.getPmsHost());
        if (pmsHost.length() > 0 && pmsHost.charAt(pmsHost.length() - 1) == '/') {
            pmsHost = pmsHost.substring(0, pmsHost.length() - 1);
        }
        if (pmsHost.startsWith("http://") || pmsHost.startsWith("https://")) {
            config.setPmsHost(pmsHost);
        }

        // Same trim-one-slash and scheme rule as dsHost.
        String authHost = jsonObject.optString("authMicroHost", config.getAuthMicroHost());
        if (authHost.length() > 0 && authHost.charAt(authHost.length() - 1) == '/') {
            authHost = authHost.substring(0, authHost.length() - 1);
        }
        if (authHost.startsWith("http://") || authHost.startsWith("https://")) {
            config.setAuthMicroHost(authHost);
        }

        // Merged only when logPolicy is a JSON object. Its three keys update the shared LogPolicy
        // in place, each falling back to its current value.
        JSONObject logPolicyJsonObject = jsonObject.optJSONObject("logPolicy");
        if (logPolicyJsonObject != null) {
            int num = logPolicyJsonObject.optInt("num", config.getLogPolicy().getNum());
            config.getLogPolicy().setNum(num);

            String reportUrl = logPolicyJsonObject.optString("reportUrl",
                    config.getLogPolicy().getReportUrl());
            config.getLogPolicy().setReportUrl(reportUrl);

            int totalNum = logPolicyJsonObject.optInt("totalNum",
                    config.getLogPolicy().getTotalNum());
            config.getLogPolicy().setTotalNum(totalNum);
        }

        int xiaowoSwitch = jsonObject.optInt("xiaowoAutoAuth", config.getXiaowoAutoAuth());
        config.setXiaowoAutoAuth(xiaowoSwitch);

        int apswitch = jsonObject.optInt("apSwitch", config.getApswitch());
        config.setApswitch(apswitch);

        // Unlike the other three hosts, apHost is stored as given, with no slash trimming or
        // scheme check.
        String aphost = jsonObject.optString("apHost", config.getAphost());
        config.setAphost(aphost);

        // 默认值取原始的小时数，而不是换算后的毫秒数
        int aptime = jsonObject.optInt("apTimeInterval", config.apTimeInterval);
        // Stored as hours, e.g. 24 here makes getApTimeInterval return 86,400,000.
        config.setApTimeInterval(aptime);

        return true;
    }

    public int getAbnormalTimer() {
        return abnormalTimer;
    }

    public void setAbnormalTimer(int abnormalTimer) {
        this.abnormalTimer = abnormalTimer;
    }

    public int getDetectTimeout() {
        return detectTimeout;
    }

    public void setDetectTimeout(int detectTimeout) {
        this.detectTimeout = detectTimeout;
    }

    public int getAccessLogEnable() {
        return accessLogEnable;
    }

    public void setAccessLogEnable(int accessLogEnable) {
        this.accessLogEnable = accessLogEnable;
    }

    public int getCompatibleStatus() {
        return compatibleStatus;
    }

    public void setCompatibleStatus(int compatibleStatus) {
        this.compatibleStatus = compatibleStatus;
    }

    public int getCrashClear() {
        return crashClear;
    }

    public void setCrashClear(int crashClear) {
        this.crashClear = crashClear;
    }

    public String getCrashLogReportUrl() {
        return crashLogReportUrl;
    }

    public void setCrashLogReportUrl(String crashLogReportUrl) {
        this.crashLogReportUrl = crashLogReportUrl;
    }

    public String getCustomHeader() {
        return customHeader;
    }

    public void setCustomHeader(String customHeader) {
        this.customHeader = customHeader;
    }

    public String getDebugLogReportUrl() {
        return debugLogReportUrl;
    }

    public void setDebugLogReportUrl(String debugLogReportUrl) {
        this.debugLogReportUrl = debugLogReportUrl;
    }

    public String getDsHost() {
        return dsHost;
    }

    public void setDsHost(String dsHost) {
        this.dsHost = dsHost;
    }

    public int getFlowInterval() {
        return flowInterval;
    }

    public void setFlowInterval(int flowInterval) {
        this.flowInterval = flowInterval;
    }

    public int getHttpReadTimeout() {
        return httpReadTimeout;
    }

    public void setHttpReadTimeout(int httpReadTimeout) {
        this.httpReadTimeout = httpReadTimeout;
    }

    /**
     * Returns the live LogPolicy object, which the merge also changes in place.
     */
    public LogPolicy getLogPolicy() {
        return logPolicy;
    }

    public int getNormalTimer() {
        return normalTimer;
    }

    public void setNormalTimer(int normalTimer) {
        this.normalTimer = normalTimer;
    }

    public String getPmsHost() {
        return pmsHost;
    }

    public void setPmsHost(String pmsHost) {
        this.pmsHost = pmsHost;
    }

    public String getAuthMicroHost() {
        return authMicroHost;
    }

    public void setAuthMicroHost(String authMicroHost) {
        this.authMicroHost = authMicroHost;
    }

    public int getProtocolTimeOut() {
        return protocolTimeOut;
    }

    public void setProtocolTimeOut(int protocolTimeOut) {
        this.protocolTimeOut = protocolTimeOut;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getXiaowoAutoAuth() {
        return xiaowoAutoAuth;
    }

    public void setXiaowoAutoAuth(int xiaowoAutoAuth) {
        this.xiaowoAutoAuth = xiaowoAutoAuth;
    }

    public int getApswitch() {
        return apSwitch;
    }

    public void setApswitch(int apswitch) {
        this.apSwitch = apswitch;
    }

    public String getAphost() {
        return apHost;
    }

    public void setAphost(String aphost) {
        this.apHost = aphost;
    }

    public int getApTimeInterval() {
        // Hours to milliseconds in int arithmetic: 24 gives 86,400,000. Values above 596 exceed
        // Integer.MAX_VALUE and wrap.
        return this.apTimeInterval * 3600 * 1000;
    }

    public void setApTimeInterval(int apTimeInterval) {
        this.apTimeInterval = apTimeInterval;
    }

    public int getBaseInterval() {
        // Minutes to milliseconds in int arithmetic: 10 gives 600,000. Values above 35,791 exceed
        // Integer.MAX_VALUE and wrap.
        return baseInterval * 1000 * 60;
    }

    public void setBaseInterval(int baseInterval) {
        this.baseInterval = baseInterval;
    }

	public int getForceBypass() {
		return forceBypass;
	}

	public void setForceBypass(int forceBypass) {
		this.forceBypass = forceBypass;
	}
}
