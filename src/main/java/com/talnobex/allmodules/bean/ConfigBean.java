package com.talnobex.allmodules.bean;

import java.util.Map;

/**
 * 广告服务器 sdk/configinfo.api 的应答：平台 id 到广告平台名（guangdiantong、xunfei ...）的对照与配置信息
 */
public class ConfigBean {
    private Map<Integer, String> platformInfo;
    private String configInfo;

    public Map<Integer, String> getPlatformInfo() {
        return platformInfo;
    }

    public String getConfigInfo() {
        return configInfo;
    }
}
