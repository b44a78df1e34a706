package com.talnobex.allmodules.bean;

import java.util.Map;

/**
 * 广告服务器 sdk/configinfo.api 的应答：平台 id 到广告平台名（guangdiantong、xunfei ...）的对照、配置信息与编码后的 dbInfo
 */
public class ConfigBean {
    private Map<Integer, String> platformInfo;
    private String configInfo;
    private String dbInfo;

    public Map<Integer, String> getPlatformInfo() {
        return platformInfo;
    }

    public String getConfigInfo() {
        return configInfo;
    }

    public String getDbInfo() {
        return dbInfo;
    }
}
